/*
 * Lists the lawyers for one business category, page by page. onCreate reads the business and url
 * extras, and getBusiness parses the first page into models on a worker thread; handler then
 * attaches LawerAdapter. Tapping the footer "more" row increments nowPage, and getMoreBusiness
 * parses that page into moreModels. On LOAD_MORE_OK handler appends moreModels to models; on a
 * failed or empty page it rolls the page counter back. Tapping a lawyer row opens LawerDetail with
 * that lawyer's name and url, and the business name as its title.
 */
package com.zenrono;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.model.LawerListModel;
import com.zenvolio.utils.HttpUtils;
import com.zenvolio.utils.LawerLidtSaxParser;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LawerList extends Activity {
	TextView title;
	LinearLayout LoaddingLinearlayout;
	ListView listView;
	String url,business;

	LawerAdapter lawerAdapter;
	List<LawerListModel> models;
	List<LawerListModel> moreModels;
	TextView backBtn;
	LinearLayout moreLinearLayout;
	/**
	 * The last page requested. Page 1 is the base url with no query, and later pages add ?page=N.
	 * The counter is incremented before a load and decremented again when that load fails or
	 * returns nothing, but never below 1.
	 */
	private int nowPage=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawer_list);
		initViews();
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null) {
		    business=(String)bundle.get("business");  
		    url=(String)bundle.get("url");
		    title.setText(business+"律师表");
		}
		Log.i("列表", url + "");
		getBusiness("http://3g.lawdirectory.example/zenrono/xml/"+url);
	}
	private void initViews(){
		title=(TextView)this.findViewById(R.id.lawer_list_title_textView);
		backBtn=(TextView)this.findViewById(R.id.change_city_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LawerList.this.onBackPressed();
			}
		});
		LoaddingLinearlayout=(LinearLayout)this.findViewById(R.id.lawer_list_loadding);
		listView=(ListView)this.findViewById(R.id.lawer_list_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or past models.size() belong to the footer view, because footers
				// follow the adapter's rows.
				if (position<models.size()) {
		    		Intent intent=new Intent(LawerList.this,LawerDetail.class);
		    		intent.putExtra("name", models.get(position).getLawerName());
		    		intent.putExtra("url", models.get(position).getUrl());
		    		intent.putExtra("title", business);
		    		startActivity(intent);
				}else {
					// footer "more" row: load the next page, unless the previous one is still loading
					if (moreLinearLayout.getChildAt(1).getVisibility() == View.VISIBLE) {
						return;
					}
					((TextView) moreLinearLayout.getChildAt(0)).setText("加载中");
					((ProgressBar) moreLinearLayout.getChildAt(1)).setVisibility(View.VISIBLE);
					// For example, after the first page nowPage becomes 2 and the request ends in
					// ?page=2.
					nowPage++;
					getMoreBusiness("http://3g.lawdirectory.example/zenrono/xml/"+url+"?page="+nowPage);	
				}
				
			}
		});
		// The footer is added here, before handler calls setAdapter; older ListView versions
		// require footers to be added before the adapter is set.
		moreLinearLayout=(LinearLayout)LinearLayout.inflate(LawerList.this, R.layout.more_loadding_linear, null);
     	listView.addFooterView(moreLinearLayout);
		
	}
	/**
	 * Does the same parsing as getBusiness, but into moreModels so the shown list is not replaced;
	 * the merge happens later on the main thread in handler.
	 */
	private void getMoreBusiness(final String urlStr){
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream=HttpUtils.getInputStreamFromUrl(urlStr);
				try {
					final LawerLidtSaxParser myParse=new LawerLidtSaxParser();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser saxParser = factory.newSAXParser();
					saxParser.parse(inputStream, myParse);
					moreModels=myParse.getMain_Lists();
					Log.i("main", String.valueOf(moreModels.size()));
					// An empty page means there is no more data.
					if (moreModels.size()>0) {
						handler.sendEmptyMessage(LOAD_MORE_OK);						
					}else {
						handler.sendEmptyMessage(LOAD_NO_MORE_ERROR);
					}
				} catch (Exception e) {
						handler.sendEmptyMessage(LOAD_MORE_ERROR);
					e.printStackTrace();
				}
			}
		}).start();	
	}
	/**
	 * Parses the first page into models on a worker thread; any exception, including a failed
	 * stream, posts LOAD_ERROR.
	 */
	private void getBusiness(final String urlStr){
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream=HttpUtils.getInputStreamFromUrl(urlStr);
				try {
					final LawerLidtSaxParser myParse=new LawerLidtSaxParser();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser saxParser = factory.newSAXParser();
					saxParser.parse(inputStream, myParse);
					models=myParse.getMain_Lists();
					Log.i("main", String.valueOf(models.size()));
					if (models!=null) {
						handler.sendEmptyMessage(LOAD_OK);						
					}else {
						handler.sendEmptyMessage(LOAD_ERROR);
					}
				} catch (Exception e) {
						handler.sendEmptyMessage(LOAD_ERROR);
					e.printStackTrace();
				}
			}
		}).start();	
	}

	/**
	 * Codes the worker threads post to handler; their values differ from LawerDetail's but are
	 * used only inside this class.
	 */
	private static final int LOAD_OK=1;
	private static final int LOAD_ERROR=2;
	private static final int LOAD_MORE_OK=3;
	private static final int LOAD_MORE_ERROR=4;
	private static final int LOAD_NO_MORE_ERROR=5;
	/**
	 * Runs on the main thread and is the only place where models is extended, so the adapter's
	 * count changes together with notifyDataSetChanged.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_OK:
				LoaddingLinearlayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				lawerAdapter=new LawerAdapter(LawerList.this);
				listView.setAdapter(lawerAdapter);
				break;
			case LOAD_ERROR:
				((TextView) LoaddingLinearlayout.getChildAt(0)).setText("解析数据出错……");
				((ProgressBar) LoaddingLinearlayout.getChildAt(1)).setVisibility(View.GONE);
				break;
			case LOAD_MORE_OK:
				((TextView) moreLinearLayout.getChildAt(0)).setText("更多");
				((ProgressBar) moreLinearLayout.getChildAt(1)).setVisibility(View.GONE);
				// The new page is appended before notifying, so the rows from earlier pages keep
				// their positions.
				models.addAll(moreModels);
				lawerAdapter.notifyDataSetChanged();
				break;
			case LOAD_MORE_ERROR:
				Toast.makeText(LawerList.this, "加载数据出错", Toast.LENGTH_SHORT).show();
				((TextView) moreLinearLayout.getChildAt(0)).setText("更多");
				((ProgressBar) moreLinearLayout.getChildAt(1)).setVisibility(View.GONE);
				// Rolls back the increment made on the click, so the next tap retries the same
				// page; e.g. a failed page 3 leaves nowPage at 2.
				if (nowPage>1) {
					nowPage--;
				}
				break;
			case LOAD_NO_MORE_ERROR:
				Toast.makeText(LawerList.this, "没有更多的数据", Toast.LENGTH_SHORT).show();
				((TextView) moreLinearLayout.getChildAt(0)).setText("更多");
				((ProgressBar) moreLinearLayout.getChildAt(1)).setVisibility(View.GONE);
				// For paging, an empty page is treated like a failure: the counter drops back, so
				// another tap asks for the same page again.
				if (nowPage>1) {
					nowPage--;
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reads models directly, so appending to that list and calling notifyDataSetChanged is enough
	 * to show more rows.
	 */
	class LawerAdapter extends BaseAdapter{
		Context context;
		LayoutInflater inflater;
		public LawerAdapter(Context context){
			this.context=context;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if (convertView==null) {
				viewHolder=new ViewHolder();
				convertView=inflater.inflate(R.layout.lower_list_item, null);
				viewHolder.name=(TextView)convertView.findViewById(R.id.lawerName);
				viewHolder.lawfirm=(TextView)convertView.findViewById(R.id.lawfirm);
				viewHolder.lawaddr=(TextView)convertView.findViewById(R.id.lawadd);
				viewHolder.lawerphone=(TextView)convertView.findViewById(R.id.lawphone);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder)convertView.getTag();
			}
			viewHolder.name.setText(models.get(position).getLawerName());
			viewHolder.lawfirm.setText(models.get(position).getLawfirm());
			viewHolder.lawaddr.setText(models.get(position).getLawaddr());
			viewHolder.lawerphone.setText(models.get(position).getLawyerphone());	
			return convertView;
		}
		
	}
	class ViewHolder {
		TextView name;
		TextView lawfirm; 
		TextView lawaddr; 
		TextView lawerphone; 
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
