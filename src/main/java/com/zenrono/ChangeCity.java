/*
 * Lets the user pick a city. On create it starts two background threads: one looks up the current
 * city from the last known GPS fix, the other downloads the city list. Both threads report to the
 * handler only through message codes, and the handler updates the views on the main thread. Text
 * typed into the search box filters the loaded list into findCitys and swaps the list's click
 * listener so that positions index whichever list is shown. Choosing a city starts SecondActivity
 * with "city" and "url" extras.
 */
package com.zenrono;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.model.CityModel;
import com.zenvolio.model.MainModel;
import com.zenvolio.utils.ChineseCharToEn;
import com.zenvolio.utils.CitySaxPaerser;
import com.zenvolio.utils.CnToSpell;
import com.zenvolio.utils.HttpUtils;
import com.zenvolio.utils.IsChineseOrEnglish;
import com.zenvolio.utils.MainSaxParser;
import com.zenvolio.utils.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 该类为城市切换activity
 * 
 */
public class ChangeCity extends Activity {

	/**
	 * The handler casts child 0 of both loading containers to TextView and child 1 to ProgressBar,
	 * so the layouts must keep that child order.
	 */
	LinearLayout citysLinearlayout,// 城市列表容器
			change_find_city_loadding;
	ListView listView;// 该列表为主要展示城市部分
	EditText findLocationCity;// 城市查找输入框
	CityModel model;// 存放地理位置的model
	LocationManager locationManager;// 管理器
	/**
	 * Written by the location thread before FIND_LOCATION_OK is sent, then read on the main thread
	 * when the located-city label is clicked.
	 */
	String city = "";// 用于存放刷新位置的城市名字

	/**
	 * Null until the download thread assigns it; the search watcher checks for null before
	 * filtering.
	 */
	List<MainModel> citys;// 存放MainModel模型
	/**
	 * One list reused across searches: it is cleared before each text change and refilled after
	 * it, and the adapter holds this same instance while a filter is active.
	 */
	List<MainModel> findCitys;// 存放查找后的结果

	/** 分别为 加载成功，加载失败，GPS未开启，找到位置，获取城市失败，无法获取坐标 **/
	private static final int LOAD_OK = 1, LOAD_ERROR = 2, GPS_close = 3,
			FIND_LOCATION_OK = 4, FIND_LOCATION_ERROR = 5,FIND_LOCATION_NO_COORDINATES=6;

	String myProvider;
	/**
	 * Created only on LOAD_OK, so typing before the list loads changes nothing.
	 */
	MainAdapter mainadapter; // 数据适配器，数据的来源

	/**
	 * Built on the main thread with the activity, so handleMessage runs there; the worker threads
	 * pass data only through the citys and city fields.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 如果加载成功
			case LOAD_OK:
				citysLinearlayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The adapter keeps the citys list itself, which is why setLists(citys) later
				// restores the full list.
				mainadapter = new MainAdapter(ChangeCity.this, citys);
				listView.setAdapter(mainadapter);
				break;
			// 如果加载失败
			case LOAD_ERROR:
				((TextView) citysLinearlayout.getChildAt(0)).setText("加载数据出错");
				((ProgressBar) citysLinearlayout.getChildAt(1))
						.setVisibility(View.GONE);
				break;
			// 如果GPS没有开启
			case GPS_close:
				Toast.makeText(ChangeCity.this, "GPS没开启，无法获取位置", Toast.LENGTH_SHORT).show();
				((TextView) change_find_city_loadding.getChildAt(0))
						.setText("GPS没开启，无法获取位置");
				((ProgressBar) change_find_city_loadding.getChildAt(1))
						.setVisibility(View.GONE);
				break;
			// 如果无法获取坐标
			case FIND_LOCATION_NO_COORDINATES:
				((TextView) change_find_city_loadding.getChildAt(0))
				.setText("无法获取位置坐标");
				((ProgressBar) change_find_city_loadding.getChildAt(1))
							.setVisibility(View.GONE);
				break;
			// 如果找到了位置
			case FIND_LOCATION_OK:
				// Turns the loading label into a clickable row that shows the located city.
				TextView textView = (TextView) change_find_city_loadding
						.getChildAt(0);
				textView.setText(city);
				textView.setBackgroundResource(R.drawable.main_list_selector);
				textView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				textView.setPadding(10, 6, 0, 6);
				// 用于跳转进入切换后的城市
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChangeCity.this,
								SecondActivity.class);
						// The url is built from the pinyin of the name plus "/index.xml", while
						// list entries carry their own url.
						intent.putExtra("url", CnToSpell.toPinYin(city)+"/index.xml");
						intent.putExtra("city", city);
						startActivity(intent);
					}
				});

				((ProgressBar) change_find_city_loadding.getChildAt(1))
						.setVisibility(View.GONE);
				break;
			// 如果找不到位置
			case FIND_LOCATION_ERROR:
				((TextView) change_find_city_loadding.getChildAt(0))
						.setText("获取城市失败");
				((ProgressBar) change_find_city_loadding.getChildAt(1))
						.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i("切换城市", "onCreate函数");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_change);

		// The updates registered below use a minimum time of 60*60*1000 = 3,600,000 ms (one hour)
		// and a minimum distance of 50000 m. Their listener only logs, so the city shown comes
		// from getLoction's last known fix.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// 初始化LocationProviders
		// 如果GPS没开启，则不用对locationManager作处理
		// 用于判断用户是否开启GPS，如果没开启，也无须对locationManger作处理
		boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isOpen) {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 60 * 60 * 1000, 50000,
					locationListener);
			getLoction(); // 获取地理位置
		} else {
			Log.i("切换城市", "GPS没开启");
			// This message is queued and handled only after onCreate returns, by which time
			// initViews has assigned the views it touches.
			handler.sendEmptyMessage(GPS_close);
		}

		initViews();// 初始化view
		getCitys(); // 获取城市列表
		// Assigned after the watcher is attached, but the watcher's callbacks only fire on later
		// user input.
		findCitys = new ArrayList<MainModel>();
	}

	/**
	 * 用于获取位置
	 */
	private void getLoction() {
		// The network request and parsing run off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用getLastKnownLocation(provider)方法获取Location
				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Log.i("切换城市", "GPS开启了");
				// getLastKnownLocation gives null when no fix is cached, which leads to
				// FIND_LOCATION_NO_COORDINATES.
				if (location != null) {
					double latitude = location.getLatitude();// 纬度
					double longitude = location.getLongitude();// 经度
					Log.i("切换城市-获取坐标", latitude + ": " + longitude);
					// 此API请求的格式是http://maps.googleapis.com/maps/api/geocode/xml?latlng=纬度,经度&sensor=true&language=ZH
					String param = "latlng=" + location.getLatitude() + ","
							+ location.getLongitude();
					// 将参数传给getInputStreamFromUrl()
					InputStream is = HttpUtils
							.getInputStreamFromUrl(StringUtil.LOCATION_URL_FIRST
									+ param + StringUtil.LOCATION_URL_SECOND);
					// CitySaxPaerser fills a CityModel. The lookup counts as a success only when
					// the status is "OK" and the name check passes; every other outcome sends
					// FIND_LOCATION_ERROR.
					try {
						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						factory.setNamespaceAware(true);
						SAXParser parser = factory.newSAXParser();
						CitySaxPaerser csp = new CitySaxPaerser();
						parser.parse(is, csp);
						model = csp.getModel();
						Log.i("切换城市", model.getStatus());
						Log.i("切换城市-城市名", model.getCityName());
						if (model.getStatus().equals("OK")) {
							if (model.getCityName() != "未知") {
								Log.i("切换城市", model.getCityName());
								// The field is set before the message is sent, so the handler
								// reads the new name.
								city = model.getCityName();
								handler.sendEmptyMessage(FIND_LOCATION_OK);
							} else
								handler.sendEmptyMessage(FIND_LOCATION_ERROR);
						} else
							handler.sendEmptyMessage(FIND_LOCATION_ERROR);
					} catch (Exception e) {
						// Any exception from the request or the parse ends in FIND_LOCATION_ERROR.
						handler.sendEmptyMessage(FIND_LOCATION_ERROR);
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(FIND_LOCATION_NO_COORDINATES);
				}

			}
		}).start();
	}

	/**
	 * 创建一个监听器
	 */
	LocationListener locationListener = new LocationListener() {
		// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		// Provider被enable时触发此函数，比如GPS被打开
		@Override
		public void onProviderEnabled(String provider) {

		}

		// Provider被disable时触发此函数，比如GPS被关闭
		@Override
		public void onProviderDisabled(String provider) {

		}

		// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
		@Override
		public void onLocationChanged(Location location) {
			// Position changes are only logged; they do not update city or the views.
			Log.i("切换城市- 监听器", location.getLatitude() + "," + location.getLongitude());
		}
	};

	/**
	 * 切换activity 销毁前注销掉位置服务
	 */
	@Override
	protected void onStop() {
		// Stops GPS updates when the activity leaves the screen. Nulling the field makes a later
		// onStop skip this step, and updates are registered only in onCreate, so they are not
		// requested again after a restart.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
		super.onStop();
	}

	/**
	 * 内部类，模型和view的容器，由getTag方法得到
	 * 
	 */
	class ViewHolder {
		/**
		 * Caches the row's text view so recycled rows skip findViewById.
		 */
		TextView tv;
	}

	/**
	 * 内部类adapter ，数据来源是城市列表
	 * 
	 */
	class MainAdapter extends BaseAdapter {
		Context context;// 当前上下文
		List<MainModel> lists;// 城市列表
		LayoutInflater inflater;

		/**
		 * 设置数据来源
		 * 
		 * @param lists
		 */
		public void setLists(List<MainModel> lists) {
			// Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
			this.lists = lists;
		}

		/**
		 * 构造函数 在对象创建即赋值
		 * 
		 * @param context
		 *            上下文
		 * @param lists
		 *            数据来源
		 */
		public MainAdapter(Context context, List<MainModel> lists) {
			this.context = context;
			this.lists = lists;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * 返回适配器数据数量
		 */
		public int getCount() {
			return lists.size();
		}

		/**
		 * 返回具体 item数据
		 */
		public Object getItem(int i) {
			// Items and ids are not exposed; the click listeners look up positions in citys or
			// findCitys directly.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 返回每个item的view，显示城市名
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A row is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.main_list_item, null);
				vh.tv = (TextView) convertView
						.findViewById(R.id.main_list_textView);
				convertView.setTag(vh);
			} else
				vh = (ViewHolder) convertView.getTag();
			// position indexes the list currently set, either the full list or the search results.
			vh.tv.setText(lists.get(position).getCity());
			return convertView;
		}
	}

	/**
	 * 界面部分初始化
	 */
	private void initViews() {
		/** 界面view赋值 **/
		change_find_city_loadding = (LinearLayout) findViewById(R.id.change_find_city_loadding);
		citysLinearlayout = (LinearLayout) findViewById(R.id.main_city_loadding);
		listView = (ListView) findViewById(R.id.main_listView);
		// The list starts with the full-list listener, matching the unfiltered data.
		listView.setOnItemClickListener(onItemClickListener);
		findLocationCity = (EditText) findViewById(R.id.main_find_edit);
		findLocationCity.addTextChangedListener(new TextWatcher() {
			/**
			 * 在数据改变时调用，此时这个方法我们用不到
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			/**
			 * 在输入框里的文字改变前调用，清空上次的查找结果
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Clearing here keeps results from piling up across keystrokes.
				findCitys.clear();//清空里面的数据
			}

			/**
			 * 在输入框里的文字改变以后调用，所有的查找操作都交由此方法执行
			 */
			@Override
			public void afterTextChanged(Editable s) {
				String findCity = s.toString();
				// 判空
				if (citys != null && mainadapter != null) {
					System.out.println(IsChineseOrEnglish
							.isChinese(findCity) + "");
					// 如果s是汉字就进行汉字查找
					if (IsChineseOrEnglish.isChinese(findCity)) {
						// Substring match: input "州" adds every city whose name contains that
						// character.
						for (int i = 0; i < citys.size(); i++) {
							MainModel mm = citys.get(i);
							String city = mm.getCity();
							// 如果查找成功，就将此条数据放入集合
							if (city.indexOf(findCity) != -1)
								findCitys.add(mm);
						}
						mainadapter.setLists(findCitys);
						mainadapter.notifyDataSetChanged();
						listView.setOnItemClickListener(onItemClickListener2);
					}
					// 如果是英文就进行拼音查找
					else {
						// An empty box falls through to the else branch and restores the full
						// list.
						if (findCity.length() != 0) {
							for (int i = 0; i < citys.size(); i++) {
								MainModel mm = citys.get(i);
								String city = ChineseCharToEn.getFirstLetter(mm
										.getCity());
								// 查找成功就将数据存入集合
								if (city.equals(s.toString())) {
									findCitys.add(mm);
								}
							}
							mainadapter.setLists(findCitys);
							mainadapter.notifyDataSetChanged();
							listView.setOnItemClickListener(onItemClickListener2);
						}
						// 如果它什么也没有 就显示原始数据
						else {
							// Restores the full list and the listener that indexes citys, so
							// clicks line up with the rows shown.
							if (citys != null) {
								mainadapter.setLists(citys);
							}
							listView.setOnItemClickListener(onItemClickListener);
							mainadapter.notifyDataSetChanged();
						}
					}
				}		
			}
		});
	}

	/**
	 * 主要部分listview item监听事件 用于跳转到相应界面
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ChangeCity.this, SecondActivity.class);
			// Indexing citys is correct because this listener is set only while the full list is
			// shown.
			intent.putExtra("city", citys.get(position).getCity());
			intent.putExtra("url", citys.get(position).getUrl());
			startActivity(intent);
			// Picking from the full list closes this activity, while picking a search result
			// leaves it on the back stack.
			finish();
		}
	};

	/**
	 * 查找结果listview item监听事件 用于跳转到相应界面
	 */
	AdapterView.OnItemClickListener onItemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ChangeCity.this, SecondActivity.class);
			// Positions here refer to the filtered rows, which is why this listener is swapped in
			// whenever a filter is shown.
			intent.putExtra("url", findCitys.get(position).getUrl());
			intent.putExtra("city", findCitys.get(position).getCity());
			startActivity(intent);
		}
	};

	/**
	 * 从服务器获取城市列表数据
	 */
	private void getCitys() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The city list is downloaded off the main thread.
				InputStream is = HttpUtils
						.getInputStreamFromUrl("http://data.example/xml/city.xml");
				try {
					MainSaxParser myParse = new MainSaxParser();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser paser = factory.newSAXParser();
					paser.parse(is, myParse);
					// The parsed list is published through the field, and the handler builds the
					// adapter on LOAD_OK.
					citys = myParse.getMain_Lists();
					Log.i("main", citys.size() + "");
					// An empty result counts as a failure, so the loading text shows an error and
					// the list stays hidden.
					if (citys == null || citys.size() == 0) {
						handler.sendEmptyMessage(LOAD_ERROR);
					}
					// 数据加载完毕
					else {
						handler.sendEmptyMessage(LOAD_OK);
					}
				} catch (Exception e) {
					// Any exception from the download or the parse shows the load error.
					handler.sendEmptyMessage(LOAD_ERROR);
					e.printStackTrace();
				}
			}
		}).start();
	}

}
