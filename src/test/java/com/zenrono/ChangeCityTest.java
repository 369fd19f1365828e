/*
 * Drives the city picker through Robolectric against the feed server that Device sets up.
 * openCities waits until the city list is shown, and cities reads its rows without footers. The
 * tests cover picking a city, searching by name or pinyin initials, a failed list, typing before
 * the list appears, the GPS locate row and the geocode parser's choice of city.
 */
package com.zenrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.utils.CitySaxPaerser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChangeCityTest extends Device {

	static ChangeCity openCities() throws Exception {
		ChangeCity screen = open(ChangeCity.class, null);
		ListView list = screen.findViewById(R.id.main_listView);
		waitFor(list::isShown);
		return screen;
	}

	/** The locate row once the GPS part has answered. */
	static TextView locate(boolean gpsOn, Location fix) throws Exception {
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Provider state and the last fix go into the shadow LocationManager before openCities
		// creates the screen, so the screen already sees them when it starts.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		if (fix != null) {
			shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		}
		TextView row = (TextView) ((LinearLayout) openCities().findViewById(R.id.change_find_city_loadding)).getChildAt(0);
		// Waits, up to about 5 s through waitFor, until the row's text is no longer 正在定位.
		waitFor(() -> !row.getText().toString().equals("正在定位"));
		return row;
	}

	static Location at(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		return fix;
	}

	static String cities(ListView list) {
		StringBuilder names = new StringBuilder();
		// Footer views are left out of the count, so a search that matches nothing gives an empty
		// string.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.append(row(list, i)).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void pickingACityOpensIt() throws Exception {
		ChangeCity screen = openCities();
		ListView list = screen.findViewById(R.id.main_listView);
		assertEquals("北京 上海 广州 深圳 杭州 南京 天津", cities(list));
		// Position 2 is the third city; the click must start SecondActivity with its name and
		// index url and finish the picker.
		list.performItemClick(null, 2, 0);
		Intent intent = next(screen);
		assertEquals(SecondActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("广州", intent.getStringExtra("city"));
		assertEquals("guangzhou/index.xml", intent.getStringExtra("url"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void failedListShowsTheError() throws Exception {
		breakFeed();
		LinearLayout bar = open(ChangeCity.class, null).findViewById(R.id.main_city_loadding);
		waitFor(() -> ((TextView) bar.getChildAt(0)).getText().toString().equals("加载数据出错"));
		assertEquals("加载数据出错", ((TextView) bar.getChildAt(0)).getText().toString());
	}

	@Test
	public void searchFiltersByNameOrInitials() throws Exception {
		ChangeCity screen = openCities();
		ListView list = screen.findViewById(R.id.main_listView);
		EditText search = screen.findViewById(R.id.main_find_edit);
		// 京 matches two names by their characters and nj matches the initials of 南京, while n alone
		// matches nothing, so a prefix of the initials is not enough.
		search.setText("京");
		assertEquals("北京 南京", cities(list));
		search.setText("nj");
		assertEquals("南京", cities(list));
		search.setText("n");
		assertEquals("", cities(list));
		search.setText("");
		assertEquals("北京 上海 广州 深圳 杭州 南京 天津", cities(list));
		// After filtering to one row, position 0 must open that row's city, so clicks index the
		// filtered list, not the full one.
		search.setText("天");
		list.performItemClick(null, 0, 0);
		Intent intent = next(screen);
		assertEquals("天津", intent.getStringExtra("city"));
		assertEquals("tianjin/index.xml", intent.getStringExtra("url"));
	}

	@Test
	public void typingBeforeTheListIsShownWaitsForIt() throws Exception {
		// The screen is only created, not set up; this loop polls up to 5 s for the city data
		// without idling the main looper.
		ChangeCity screen = Robolectric.buildActivity(ChangeCity.class).create().get();
		for (int i = 0; i < 500 && screen.citys == null; i++) Thread.sleep(10);
		((EditText) screen.findViewById(R.id.main_find_edit)).setText("京");
		ListView list = screen.findViewById(R.id.main_listView);
		waitFor(list::isShown);
		// Once the list is shown it still holds all seven cities, so text typed before it appeared
		// has not filtered it.
		assertEquals("北京 上海 广州 深圳 杭州 南京 天津", cities(list));
	}

	@Test
	public void locatedCityOpensItsIndex() throws Exception {
		// The feed's geocoder must place 31.3, 121.5 in 上海, and clicking the row then opens that
		// city's index.
		TextView row = locate(true, at(31.3, 121.5));
		assertEquals("上海", row.getText().toString());
		row.performClick();
		Intent intent = next((ChangeCity) row.getContext());
		assertEquals("上海", intent.getStringExtra("city"));
		assertEquals("shanghai/index.xml", intent.getStringExtra("url"));
	}

	@Test
	public void locateFailuresShowTheirOwnMessage() throws Exception {
		// Three failures, three texts: GPS off, GPS on with no last fix, and a fix that the
		// geocoder places in no city.
		assertEquals("GPS没开启，无法获取位置", locate(false, null).getText().toString());
		assertEquals("无法获取位置坐标", locate(true, null).getText().toString());
		assertEquals("获取城市失败", locate(true, at(0, 0)).getText().toString());
	}

	@Test
	public void tenthLongNameIsTheCity() throws Exception {
		// Eleven components n1 to n11; the parser must take the tenth long_name, n10. In the
		// feed's geocode answer the street address result has 5 long_names and the route result 4,
		// so the locality's city name is the tenth.
		StringBuilder xml = new StringBuilder("<r><status>OK</status>");
		for (int i = 1; i <= 11; i++) xml.append("<c><long_name>n").append(i).append("</long_name></c>");
		CitySaxPaerser parser = parse(xml.append("</r>").toString(), new CitySaxPaerser());
		assertEquals("OK", parser.getModel().getStatus());
		assertEquals("n10", parser.getModel().getCityName());
	}
}
