/*
 * Shows a paged list of business entries loaded as XML from a remote server, with a footer row
 * that fetches further pages. Network fetching and SAX parsing run on plain background threads;
 * each thread stores its parsed list in a shared field (models or MoreModels) and then posts a
 * message code to handler. The handler runs on the thread that created the activity, so it updates
 * views and appends pages there. The url field, taken from the starting intent or set to a default
 * path, is the base path for every later page request. Tapping a row opens LawerList, the
 * change-city button opens ChangeCity, and back or the exit menu item asks for confirmation before
 * finishing.
 */
package com.zenrono;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.model.BusinessModel;
import com.zenvolio.model.CityModel;
import com.zenvolio.utils.CitySaxPaerser;
import com.zenvolio.utils.CnToSpell;
import com.zenvolio.utils.HttpUtils;
import com.zenvolio.utils.SecSaxParser;
import com.zenvolio.utils.StringUtil;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SecondActivity extends Activity {

	/**
	 * Path relative to the XML base address; the footer appends "?page=N" to it, so it must stay
	 * set after onCreate for paging to reach the same list.
	 */
	String url;
	ListView listView;
	SecAdapter secAdpter;
	CityModel cityModel;
	String cityName;
	List<BusinessModel> models;// 首个城市业务列表
	LocationManager locationManager;
	LinearLayout LoaddingLinearlayout;// 读取条
	TextView title, changeBtn;
	TextView sec_set_city;
	LinearLayout moreLoaddingLinear;// 更多读取
	/**
	 * Page number of the most recently requested page, starting at 1. It is raised before a
	 * load-more request and lowered again if that request fails or comes back empty.
	 */
	private int nowPage = 1;//当前读取页
	List<BusinessModel> MoreModels;//更多Models
	public static boolean isFirstOpen = true;
	/**
	 * Message codes the worker threads send to handler; each code selects one branch of
	 * handleMessage.
	 */
	private static final int LOAD_OK = 1;
	private static final int LOAD_ERROR = 2;
	private static final int FIND_LOCATION_OK = 3;

	private static final int LOAD_MORE_OK = 4;
	private static final int LOAD_MORE_ERROR = 5;
	private static final int LOAD_NO_MORE_ERROR = 6;

	/**
	 * The handler reads models and MoreModels after a worker thread has assigned them and then
	 * sent the message, so each field must be set before its code is sent.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_OK:
				LoaddingLinearlayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				secAdpter = new SecAdapter(SecondActivity.this);
				listView.setAdapter(secAdpter);
				break;
			// Assumes the loading layout holds a TextView at child 0 and a ProgressBar at child 1;
			// the bar is hidden so the error text stays in its place.
			case LOAD_ERROR:
				((TextView) LoaddingLinearlayout.getChildAt(0))
						.setText("加载数据出错");
				((ProgressBar) LoaddingLinearlayout.getChildAt(1))
						.setVisibility(View.GONE);
				break;
			case FIND_LOCATION_OK:
				String word = CnToSpell.toPinYin("北京");
				sec_set_city.setText(cityName);
				getBusiness("http://3g.mobile-app.example/zenrono/xml/"+word +"/index.xml");
				Log.i("首页", word);
				break;
				
			// The new page is appended to the same models list the adapter counts, so
			// notifyDataSetChanged is enough to show the extra rows without building a new
			// adapter.
			case LOAD_MORE_OK:
				
				((TextView) moreLoaddingLinear.getChildAt(0)).setText("更多");
				((ProgressBar) moreLoaddingLinear.getChildAt(1))
						.setVisibility(View.GONE);
				models.addAll(MoreModels);
				secAdpter.notifyDataSetChanged();
				break;
				
			case LOAD_MORE_ERROR:
				Toast.makeText(SecondActivity.this, "加载数据出错", Toast.LENGTH_SHORT).show();
				((TextView) moreLoaddingLinear.getChildAt(0)).setText("更多");
				((ProgressBar) moreLoaddingLinear.getChildAt(1))
						.setVisibility(View.GONE);
				// Rolls back the increment made on tap, so the next tap asks for the same page
				// again. For example, nowPage goes 1 → 2 on tap, the fetch fails, it returns to 1,
				// and the next tap requests page=2 again.
				if(nowPage>1){
					nowPage = nowPage - 1;
				}
				break;
				
			case LOAD_NO_MORE_ERROR:
				Toast.makeText(SecondActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				((TextView) moreLoaddingLinear.getChildAt(0)).setText("更多");
				((ProgressBar) moreLoaddingLinear.getChildAt(1))
						.setVisibility(View.GONE);
				if(nowPage>1){
					nowPage = nowPage - 1;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("二级页面", "onCreate函数");
		setContentView(R.layout.sec);
		initViews();
		Bundle bundle = getIntent().getExtras();
		// When extras exist but carry no "url", nothing is loaded and the loading bar stays on
		// screen.
		if (bundle != null) {
			url = (String) bundle.get("url");
			String city = (String) bundle.get("city");
			Log.i("首页", url + "");
			if (city != null) {
				sec_set_city.setText(city);
				title.setText("当前城市-"+city);
			}
			if (url != null) {
				getBusiness("http://3g.mobile-app.example/zenrono/xml/"+url);
				Log.i("首页", url);
			}
		}else {
			Log.i("首页", "bundle为空");
			// Kept in url so that the 更多 footer asks for the next page of this same list.
			url = "beijing/index.xml";
			getBusiness("http://3g.mobile-app.example/zenrono/xml/"+url);
		}
	}
	
	/**
	 * Reads the last GPS fix on a background thread and sends the coordinates to the location
	 * service as "latlng=lat,lng". If there is no fix, the status is not "OK", the city is "未知",
	 * or any exception occurs, it opens ChangeCity instead of sending FIND_LOCATION_OK.
	 */
	private void getLoction() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				Log.i("切换城市", "GPS开启了");
				if (location != null) {
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					Log.i("切换城市-获取坐标", latitude + ": " + longitude);
					StringBuilder params = new StringBuilder("latlng=");
					params.append(location.getLatitude())
							.append(',')
							.append(location.getLongitude());
					InputStream is = HttpUtils
							.getInputStreamFromUrl(StringUtil.LOCATION_URL_FIRST
									+ params
									+ StringUtil.LOCATION_URL_SECOND);
					try {
						SAXParser saxparser = SAXParserFactory.newInstance()
								.newSAXParser();
						CitySaxPaerser citySaxPaerser = new CitySaxPaerser();
						saxparser.parse(is, citySaxPaerser);
						cityModel = citySaxPaerser.getModel();
						Log.i("首页", cityModel.getStatus());
						Log.i("首页", cityModel.getCityName());
						// Only an "OK" status with a known city name stores cityName and triggers
						// the page load. Every other outcome hands the choice to the user on the
						// ChangeCity screen.
						if (cityModel.getStatus().equals("OK")) {
							if (!"未知".equals(cityModel.getCityName())) {
								cityName = cityModel.getCityName();
								Log.i("首页", cityName);
								handler.sendEmptyMessage(FIND_LOCATION_OK);
							}else {
								Intent intent = new Intent(SecondActivity.this, ChangeCity.class);
								startActivity(intent);
							}
						}else {
							Intent intent = new Intent(SecondActivity.this, ChangeCity.class);
							startActivity(intent);
						}
					} catch (Exception e) {
						Intent intent = new Intent(SecondActivity.this, ChangeCity.class);
						startActivity(intent);
						e.printStackTrace();
					}
				}else {
					Intent intent = new Intent(SecondActivity.this, ChangeCity.class);
					startActivity(intent);
				}
			}
		}).start();
	}
	

	/**
	 * Wires the title, the change-city button, the list and its load-more footer. It must run
	 * before any fetch, since handler uses these views.
	 */
	private void initViews() {

		title = (TextView) findViewById(R.id.main_title_textView);
		changeBtn = (TextView) findViewById(R.id.sec_changeBtn);
		// Finishes this activity after opening ChangeCity, so the city chosen there replaces this
		// screen instead of stacking on top of it.
		changeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecondActivity.this,
						ChangeCity.class);
				startActivity(intent);
				SecondActivity.this.finish();
			}
		});

		sec_set_city = (TextView) findViewById(R.id.sec_set_city);
		LoaddingLinearlayout = (LinearLayout) findViewById(R.id.sec_loadding);
		listView = (ListView) findViewById(R.id.sec_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits after the last row, so its position equals models.size(). Any
				// position below that is a real entry whose business name and URL are passed on to
				// LawerList.
				if (position < models.size()) {
					Intent intent = new Intent(SecondActivity.this,
							LawerList.class);
					String business = models
							.get(position).getBusiness();
					String businessUrl = models
							.get(position).getUrl();
					intent.putExtra("business", business);
					intent.putExtra("url", businessUrl);
					startActivity(intent);
				}else {
					// A tap while the previous page is still loading is ignored.
					if (moreLoaddingLinear.getChildAt(1).getVisibility() == View.VISIBLE) {
						return;
					}
					((TextView) moreLoaddingLinear.getChildAt(0)).setText("加载中");
					((ProgressBar) moreLoaddingLinear.getChildAt(1))
							.setVisibility(View.VISIBLE);
					// Increments before the request so the query asks for the next page. For
					// example, when nowPage is 1 the request ends in "?page=2".
					nowPage = nowPage + 1;
					getMoreBusiness("http://3g.mobile-app.example/zenrono/xml/"+url+"?page="+nowPage);
				}
			}
		});
		// The footer is added here, before any adapter is set in LOAD_OK. Older Android versions
		// only allow addFooterView before setAdapter.
		moreLoaddingLinear = (LinearLayout) LinearLayout.inflate(this,
				R.layout.more_loadding_linear, null);
		listView.addFooterView(moreLoaddingLinear);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.exit:
			showConfermDialog(this, "退出", " 是否确定退出法律咨询？");
			break;
			
		case R.id.callback:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.lawyer-search.example/guestbook/"));
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		showConfermDialog(this, "退出", " 是否确定退出法律咨询？");
	}

	/**
	 * Finishing happens only through the positive button. The negative button just closes the
	 * dialog and leaves the activity running.
	 */
	public void showConfermDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SecondActivity.this.finish();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Fetches and parses one further page into MoreModels without touching models; the merge is
	 * done later on the handler's thread.
	 */
	private void getMoreBusiness(final String strUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = HttpUtils.getInputStreamFromUrl(strUrl);
				try {
					SecSaxParser myParse = new SecSaxParser();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					parser.parse(is, myParse);
					MoreModels = myParse.getMain_Lists();
					Log.i("main", MoreModels.size() + "");
					// An empty page is reported separately from a failure, so the user sees
					// "没有更多数据" instead of an error, but both cases roll back nowPage.
					if (MoreModels.size() > 0) {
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
	 * Replaces models with the parsed first page. Any exception, including a failed stream or a
	 * parse error, is reported as LOAD_ERROR.
	 */
	private void getBusiness(final String strUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = HttpUtils.getInputStreamFromUrl(strUrl);
				try {
					SecSaxParser myParse = new SecSaxParser();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					parser.parse(is, myParse);
					models = myParse.getMain_Lists();
					Log.i("main", models.size() + "");
					// An empty first page is treated the same as a failure, so the list is never
					// shown with zero rows.
					if (models.size() > 0) {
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("shouye ", "切换方向");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads models directly instead of keeping its own copy, so rows appended by LOAD_MORE_OK
	 * appear after notifyDataSetChanged. getItem and getItemId return fixed values; the click
	 * listener reads models itself.
	 */
	class SecAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		public SecAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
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

		/**
		 * Row views are recycled: a new sec_list_item row is inflated only when convertView is
		 * null, and its TextView is cached in a ViewHolder tag so recycled rows skip findViewById.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sec_list_item, null);
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.sec_list_textView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv.setText(models.get(position).getBusiness());
			return convertView;
		}

	}

	/**
	 * Holds the single TextView of a list row, attached as the row view's tag.
	 */
	class ViewHolder {
		TextView tv;
	}
}
