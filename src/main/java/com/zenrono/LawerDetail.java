/*
 * Shows one lawyer's detail page. onCreate reads the name, url and title extras, then getContents
 * parses the remote detail document on a worker thread and stores the result in detailModel. The
 * worker reports through handler, which on the main thread hides the loading panel, fills the list
 * with title/description rows through DetailAdapter and, when pictures exist, fills the gallery
 * through ImageAdapter. The call, consult and forward clicks all read detailModel, so they return
 * early until parsing has succeeded. Tapping a gallery picture opens Pics with the whole picture
 * list.
 */
package com.zenrono;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.model.LawerModel;
import com.zenvolio.utils.AsyncImageLoader;
import com.zenvolio.utils.DetailParser;

import java.util.ArrayList;
import java.util.List;

public class LawerDetail extends Activity {
	TextView detail_name_textView,phone,zixun,zhuanfa,textView,title;
	LinearLayout detail_list_loadding;
	ListView listView;
	String name;
	String url;
	Gallery gallery;
	ImageAdapter imageAdapter;
	/**
	 * Written by the worker thread in getContents and read on the main thread by handler, the
	 * click listener and DetailAdapter; it stays null until parsing succeeds.
	 */
	LawerModel detailModel;
	TextView left,right;
	/**
	 * Message codes posted from getContents to handler; the handler acts on LOAD_OK and LOAD_ERROR
	 * and ignores any other code.
	 */
	private static final int LOAD_OK=0;
	private static final int LOAD_ERROR=1;
	private static final int LOAD_MORE_OK=2;
	private static final int LOAD_MORE_ERROR=3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		initViews();
		// The extras come from the launching activity; LawerList puts name, url and title.
		Bundle bundle=this.getIntent().getExtras();
		if (bundle!=null) {
			detail_name_textView.setText(bundle.getString("name")+" ");
			url=bundle.getString("url");
			textView.setText(bundle.getString("title"));
		}
		// The relative url from the extras is appended to the fixed directory base before parsing.
		getContents("http://3g.lawdirectory.example/zenrono/xml/"+url);
	}
	private void initViews(){
		detail_name_textView=(TextView)this.findViewById(R.id.detail_name_textView);
		textView=(TextView)this.findViewById(R.id.detail_title_textView);
		textView.setOnClickListener(onClickListener);
		phone=(TextView)this.findViewById(R.id.detail_phone);
		zixun=(TextView)this.findViewById(R.id.detail_zixun);
		zhuanfa=(TextView)this.findViewById(R.id.detail_zhuanfa);
		phone.setOnClickListener(onClickListener);
		zixun.setOnClickListener(onClickListener);
		zhuanfa.setOnClickListener(onClickListener);
		listView=(ListView)this.findViewById(R.id.detail_list_listView);
		detail_list_loadding=(LinearLayout)this.findViewById(R.id.detail_list_loadding);
		gallery=(Gallery)this.findViewById(R.id.gallery_pic);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				imageAdapter.notifyDataSetChanged();
				Intent intent=new Intent(LawerDetail.this,Pics.class);
				// Sends the model's full picture list to Pics under this extra key, not the tapped
				// position.
				intent.putExtra("com.android.contacts.action.LIST_ALL_CONTACTS", detailModel.getStrPics());
				startActivity(intent);
				
			}
		});
		left=(TextView)this.findViewById(R.id.detail_previous);
		right=(TextView)this.findViewById(R.id.detail_forword);
		left.setOnClickListener(onClickListener);
		right.setOnClickListener(onClickListener);
		
	}
	/**
	 * Parses on a worker thread and only reports back through handler, because the views may only
	 * be changed on the main thread.
	 */
	private void getContents(final String url){
		new Thread(){
			@Override
			public void run() {
				DetailParser parser = new DetailParser();
				try {
					parser.parse(url);
					// Assigned before LOAD_OK is sent, so the handler finds the model when it
					// processes that message.
					detailModel=parser.getModel();
					handler.sendEmptyMessage(LOAD_OK);
				} catch (Exception e) {
					// Any exception from parse or getModel leaves detailModel null and shows the
					// error text in place of the list.
					handler.sendEmptyMessage(LOAD_ERROR);
					e.printStackTrace();
				}
			}
		}.start();	
	}
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread where the views can be changed.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_OK:
				detail_list_loadding.setVisibility(View.GONE);	
				listView.setVisibility(View.VISIBLE);
				// DetailAdapter reads detailModel directly, with one row per title/description
				// pair.
				listView.setAdapter(new DetailAdapter(LawerDetail.this));
				// A null picture list leaves the gallery as the layout sets it; an empty list
				// shows the gallery with no adapter.
				if (detailModel.getStrPics()!=null) {					
					gallery.setVisibility(View.VISIBLE);
					if(detailModel.getStrPics().size()>0){
						List<ImageAndText>imageAndTexts = new ArrayList<ImageAndText>();
						for (int i = 0; i < detailModel.getStrPics().size(); i++) {
							imageAndTexts.add(new ImageAndText(detailModel.getStrPics().get(i)));
						}
						imageAdapter=new ImageAdapter(LawerDetail.this, imageAndTexts, gallery);
						gallery.setAdapter(imageAdapter);
						// Starts in the middle so there are pictures on both sides, e.g. 5
						// pictures select index 2.
						gallery.setSelection(imageAndTexts.size()/2);
						// Redraws the gallery items on each touch; returning false lets the
						// Gallery still handle the scrolling itself.
						gallery.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								imageAdapter.notifyDataSetChanged();
								return false;
							}
						});
					}
				}					
				break;
			case LOAD_ERROR:
				((TextView) detail_list_loadding.getChildAt(0)).setText("解析数据出错……");
				((ProgressBar) detail_list_loadding.getChildAt(1)).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			// Until the details have loaded there is no number to call, consult or forward.
			if (detailModel==null&&v.getId()!=R.id.detail_title_textView) {
				return;
			}
			switch (v.getId()) {
			case R.id.detail_title_textView:
				LawerDetail.this.onBackPressed();
				break;
			case R.id.detail_phone:
				// The number is compared with the text the data uses for an unknown phone number;
				// any other value is dialled directly with ACTION_CALL.
				if (!detailModel.getLawyerphone().equals("未知")) {
				Uri uri = Uri.parse("tel:"+detailModel.getLawyerphone());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
				}else {
					Toast.makeText(LawerDetail.this, "号码为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.detail_zixun:
				// Consult opens an SMS to the lawyer's number, with the model's consult text as
				// the body.
				if (!detailModel.getLawyerphone().equals("未知")) {
					String phoneStr=detailModel.getLawyerphone();
					Uri uriZixun = Uri.parse("smsto:"+phoneStr);  
					Intent intent = new Intent(Intent.ACTION_SENDTO, uriZixun);  
					intent.putExtra("sms_body",detailModel.getZixun());  
					startActivity(intent);
				}else {
					Toast.makeText(LawerDetail.this, "号码为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.detail_zhuanfa:
				if (!detailModel.getLawyerphone().equals("未知")) {
					// Forward opens an SMS with no recipient, pre-filled with the model's forward
					// text; it is still only offered when the number is known.
					Uri uri = Uri.parse("smsto:");  
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
					intent.putExtra("sms_body",detailModel.getZhuanfa());  
					startActivity(intent);
				}else {
					Toast.makeText(LawerDetail.this, "号码为空", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Rows are built from the position alone, so getItem and getItemId return fixed placeholder
	 * values.
	 */
	class DetailAdapter extends BaseAdapter{
		Context context;
		LayoutInflater inflater;
		public DetailAdapter(Context context){
			this.context=context;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return detailModel.getTitleAndDescriptions().size();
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
			// Rows are recycled through the ViewHolder tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView==null) {
				viewHolder=new ViewHolder();
				convertView=inflater.inflate(R.layout.detail_list_item, null);
				viewHolder.title=(TextView)convertView.findViewById(R.id.title);
				viewHolder.desrciption=(TextView)convertView.findViewById(R.id.desrciption);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// The title is rendered bold and grey before a colon, followed by the description;
			// both go into the HTML unchanged, so any markup inside them is interpreted by
			// Html.fromHtml.
			viewHolder.desrciption.setText(
					Html.fromHtml("<font color=\"#7B827A\"><b>"+detailModel.getTitleAndDescriptions().get(position).getTitle()+" :&nbsp</b></font> "+detailModel.getTitleAndDescriptions().get(position).getDesrciption())
					);	
			return convertView;
		}
		
	}
	class ViewHolder {
		TextView title;
		TextView desrciption; 
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Gallery adapter showing one ImageAndText per cell. It takes the drawable from
	 * AsyncImageLoader when that image is cached, and otherwise shows the app icon until the
	 * callback supplies the image.
	 */
	class ImageAdapter extends ArrayAdapter<ImageAndText> {

		private Gallery gallery;
		private AsyncImageLoader asyncImageLoader;

		public ImageAdapter(Activity activity, List<ImageAndText> imageAndTexts,Gallery gallery) {
			super(activity, 0, imageAndTexts);
			this.gallery = gallery;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			Activity activity = (Activity) getContext();
			// Inflate the views from XML
			View rowView = convertView;
			DetailImageViewCache viewCache;
			if (rowView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.detail_pic_item, null);
				viewCache = new DetailImageViewCache(rowView);
				rowView.setTag(viewCache);
			} else {
				viewCache = (DetailImageViewCache) rowView.getTag();
			}
			ImageAndText imageAndText = getItem(position);
			String imageUrl = imageAndText.getImageUrl();
			ImageView imageView = viewCache.getImageView();
			// Tagging the ImageView with its url lets the callback find the view that still shows
			// that url; a recycled view carries a new tag, so an image that arrives late is not
			// put into the wrong cell.
			imageView.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) gallery
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {	
				// Placeholder shown while the asynchronous load is pending.
				imageView.setImageResource(R.drawable.icon);
				Log.e("Adapter", "null");
				
			} else {
				imageView.setImageDrawable(cachedImage);
			}
			return rowView;
		}

	}
}
