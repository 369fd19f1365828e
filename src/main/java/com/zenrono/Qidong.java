/*
 * Startup screen that downloads the city list, hands over to SecondActivity and finishes itself.
 * getCitys parses the list on a worker thread. When the list has at least one city, the first
 * city's name and url are passed on. Otherwise, and on any exception, the fixed all-cities name
 * and index url are passed instead. On every path through getCitys, SecondActivity is started once
 * and this activity is finished.
 */
package com.zenrono;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.zenvolio.model.MainModel;
import com.zenvolio.utils.HttpUtils;
import com.zenvolio.utils.MainSaxParser;

import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class Qidong extends Activity {
	LocationManager locationManager;
	String cityName;
	private MainModel mainModel; 
	List<MainModel> citys;
	private static boolean isFirstOpen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qidong);

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
			}
		}, 0);
		getCitys();
	}

	private void getCitys() {

		// 启动新的线程进行下载
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream = HttpUtils.getInputStreamFromUrl("http://3g.lawdirectory.example/zenrono/xml/city.xml");
				try {
					MainSaxParser myParse = new MainSaxParser();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser saxParser = factory.newSAXParser();
					saxParser.parse(inputStream, myParse);
					citys = myParse.getMain_Lists();
					Log.i("main", String.valueOf(citys.size()));
					// Only the first city is used; the rest of the list is not passed on.
					if (citys != null && citys.size() != 0) {
						Intent intent = new Intent(Qidong.this, SecondActivity.class);
						intent.putExtra("city", citys.get(0).getCity());
						intent.putExtra("url", citys.get(0).getUrl());
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(Qidong.this, SecondActivity.class);
						intent.putExtra("city", "全部");
						intent.putExtra("url", "quanbu/index.xml");
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(Qidong.this, SecondActivity.class);
					intent.putExtra("city", "全部");
					intent.putExtra("url", "quanbu/index.xml");
					startActivity(intent);
					finish();
				}

			}
		}).start();
	}


}
