/*
 * Checks the lawyer list of one category. openLawyers opens it with a business name and a category
 * feed url, then waits for the list. The tests check the title and rows, paging through the 更多
 * footer, and the intent that a lawyer row starts.
 */
package com.zenrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LawerListTest extends Device {

	static LawerList openLawyers() throws Exception {
		LawerList screen = open(LawerList.class,
				new Intent().putExtra("business", "刑事辩护").putExtra("url", "beijing/xingshi.xml"));
		ListView list = screen.findViewById(R.id.lawer_list_listView);
		waitFor(list::isShown);
		return screen;
	}

	@Test
	public void showsTheLawyersOfTheCategory() throws Exception {
		LawerList screen = openLawyers();
		assertEquals("刑事辩护律师表", ((TextView) screen.findViewById(R.id.lawer_list_title_textView)).getText().toString());
		ListView list = screen.findViewById(R.id.lawer_list_listView);
		// Ten rows, the feed's page size.
		assertEquals(10, rows(list));
		assertEquals("张伟 京华律师事务所 东城区 东长安街1号 138 0000 0001", row(list, 0));
		// A lawyer with no phone shows 未知 in its row.
		assertEquals("李娜 正义律师事务所 西城区金融街8号 未知", row(list, 2));
		screen.findViewById(R.id.change_city_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pastTheEndOrFailedPageAsksForTheSamePageAgain() throws Exception {
		LawerList screen = openLawyers();
		ListView list = screen.findViewById(R.id.lawer_list_listView);
		// Page 2 brings one more lawyer, 11 rows in all; page 3 is empty, so a toast appears and
		// nowPage stays 2, and the next tap asks for page 3 again. A failed request likewise
		// leaves nowPage and the rows as they were.
		tapMore(list);
		assertEquals(11, rows(list));
		assertEquals("徐丽", row(list, 10).split(" ")[0]);
		tapMore(list);
		assertEquals("没有更多的数据", ShadowToast.getTextOfLatestToast());
		assertEquals(2, (int) ReflectionHelpers.getField(screen, "nowPage"));
		breakFeed();
		tapMore(list);
		assertEquals("加载数据出错", ShadowToast.getTextOfLatestToast());
		assertEquals(2, (int) ReflectionHelpers.getField(screen, "nowPage"));
		assertEquals(11, rows(list));
	}

	@Test
	public void lawyerOpensItsDetail() throws Exception {
		LawerList screen = openLawyers();
		((ListView) screen.findViewById(R.id.lawer_list_listView)).performItemClick(null, 1, 0);
		Intent intent = next(screen);
		assertEquals(LawerDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("王芳", intent.getStringExtra("name"));
		assertEquals("lawyer/2.xml", intent.getStringExtra("url"));
		// The category passed in as business comes back out as title.
		assertEquals("刑事辩护", intent.getStringExtra("title"));
	}
}
