/*
 * Exercises a city's category screen. openCity passes a city name and an index url and waits for
 * the list. The tests cover the title and rows, the load error, paging with 更多, how the SAX
 * parsers handle text split by an entity, retrying a failed or empty page, opening a category's
 * lawyers, changing city, the exit dialog and the feedback menu item.
 */
package com.zenrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.model.BusinessModel;
import com.zenvolio.model.LawerListModel;
import com.zenvolio.model.MainModel;
import com.zenvolio.utils.LawerLidtSaxParser;
import com.zenvolio.utils.MainSaxParser;
import com.zenvolio.utils.SecSaxParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SecondActivityTest extends Device {

	static SecondActivity openCity(String city, String url) throws Exception {
		SecondActivity screen = open(SecondActivity.class,
				new Intent().putExtra("city", city).putExtra("url", url));
		ListView list = screen.findViewById(R.id.sec_listView);
		waitFor(list::isShown);
		return screen;
	}

	@Test
	public void showsTheCategoriesOfTheCity() throws Exception {
		SecondActivity screen = openCity("上海", "shanghai/index.xml");
		assertEquals("当前城市-上海", ((TextView) screen.findViewById(R.id.main_title_textView)).getText().toString());
		assertEquals("上海", ((TextView) screen.findViewById(R.id.sec_set_city)).getText().toString());
		ListView list = screen.findViewById(R.id.sec_listView);
		// Ten rows, the feed's first page.
		assertEquals(10, rows(list));
		assertEquals("刑事辩护", row(list, 0));
	}

	@Test
	public void failedLoadShowsTheError() throws Exception {
		breakFeed();
		// Opened with no intent extras; once the error text shows, the bar's second child must be
		// hidden.
		SecondActivity screen = open(SecondActivity.class, null);
		LinearLayout bar = screen.findViewById(R.id.sec_loadding);
		waitFor(() -> ((TextView) bar.getChildAt(0)).getText().toString().equals("加载数据出错"));
		assertEquals("加载数据出错", ((TextView) bar.getChildAt(0)).getText().toString());
		assertFalse(bar.getChildAt(1).isShown());
	}

	@Test
	public void moreAppendsTheNextPage() throws Exception {
		ListView list = openCity("北京", "beijing/index.xml").findViewById(R.id.sec_listView);
		// Page 2 adds the last two categories, 12 rows; a screen opened without extras must also
		// reach 12 after one more page.
		tapMore(list);
		assertEquals(12, rows(list));
		assertEquals("涉外法律", row(list, 11));
		ListView beijing = open(SecondActivity.class, null).findViewById(R.id.sec_listView);
		waitFor(beijing::isShown);
		tapMore(beijing);
		assertEquals(12, rows(beijing));
	}

	@Test
	public void textSplitByAnEntityIsKeptWhole() throws Exception {
		// A SAX parser may hand the text around &amp; over in several characters calls; each
		// parser must join them, so A&B and not just B reaches the model. One document feeds all
		// three parsers, and each reads only its own element names.
		String xml = "<r><dict><business>A&amp;B</business><city>C&amp;D</city><lawyername>E&amp;F</lawyername>"
				+ "<lawfirm>G&amp;H</lawfirm><url>a.xml?x=1&amp;y=2</url></dict></r>";
		BusinessModel business = parse(xml, new SecSaxParser()).getMain_Lists().get(0);
		assertEquals("A&B a.xml?x=1&y=2", business.getBusiness() + " " + business.getUrl());
		MainModel city = parse(xml, new MainSaxParser()).getMain_Lists().get(0);
		assertEquals("C&D a.xml?x=1&y=2", city.getCity() + " " + city.getUrl());
		LawerListModel lawyer = parse(xml, new LawerLidtSaxParser()).getMain_Lists().get(0);
		assertEquals("E&F G&H a.xml?x=1&y=2", lawyer.getLawerName() + " " + lawyer.getLawfirm() + " " + lawyer.getUrl());
	}

	@Test
	public void emptyOrFailedPageAsksForTheSamePageAgain() throws Exception {
		SecondActivity screen = openCity("北京", "beijing/index.xml");
		ListView list = screen.findViewById(R.id.sec_listView);
		// With the feed broken, page 2 fails with a toast and nowPage stays 1; after useAsProxy
		// the same tap loads page 2.
		breakFeed();
		tapMore(list);
		assertEquals("加载数据出错", ShadowToast.getTextOfLatestToast());
		assertEquals(1, (int) ReflectionHelpers.getField(screen, "nowPage"));
		feed.useAsProxy();
		tapMore(list);
		assertEquals(12, rows(list));
		tapMore(list);
		// An empty page 3 gives 没有更多数据, worded differently from the lawyer list's 没有更多的数据, and
		// nowPage stays 2.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(2, (int) ReflectionHelpers.getField(screen, "nowPage"));
		assertEquals(12, rows(list));
	}

	@Test
	public void categoryOpensItsLawyers() throws Exception {
		SecondActivity screen = openCity("北京", "beijing/index.xml");
		ListView list = screen.findViewById(R.id.sec_listView);
		// Position 1 is the second category; its url joins the city folder and the category code.
		list.performItemClick(null, 1, 0);
		Intent intent = next(screen);
		assertEquals(LawerList.class.getName(), intent.getComponent().getClassName());
		assertEquals("婚姻家庭", intent.getStringExtra("business"));
		assertEquals("beijing/hunyin.xml", intent.getStringExtra("url"));
	}

	@Test
	public void changeCityButtonOpensChangeCityAndFinishes() throws Exception {
		SecondActivity screen = open(SecondActivity.class, null);
		// Changing city starts ChangeCity and finishes this screen.
		screen.findViewById(R.id.sec_changeBtn).performClick();
		assertEquals(ChangeCity.class.getName(), next(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void exitAsksFirst() throws Exception {
		SecondActivity screen = open(SecondActivity.class, null);
		// Back only asks for confirmation; the negative button closes the dialog and leaves the
		// screen open. The exit menu item asks the same question, and its positive button finishes
		// the screen. The expected message starts with a space.
		screen.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(" 是否确定退出法律咨询？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !dialog.isShowing());
		assertFalse(dialog.isShowing());
		assertFalse(screen.isFinishing());
		shadowOf(screen).clickMenuItem(R.id.exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(screen::isFinishing);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void feedbackOpensTheGuestbook() throws Exception {
		SecondActivity screen = open(SecondActivity.class, null);
		shadowOf(screen).clickMenuItem(R.id.callback);
		Intent intent = next(screen);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The feedback item opens the guestbook page with ACTION_VIEW.
		assertEquals("http://www.lawyer-search.example/guestbook/", intent.getDataString());
	}
}
