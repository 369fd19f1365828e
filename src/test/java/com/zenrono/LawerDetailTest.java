/*
 * Opens the lawyer detail screen and the picture screen against the feed server. openLawyer passes
 * a name, a lawyer/<id>.xml url and a title, then waits for the detail list. The tests check the
 * rows and gallery, the parsed model, the error text after a failed load, the call and SMS
 * intents, the toast for a lawyer without a phone, and that tapping a picture passes the url list
 * to Pics, which loads every picture.
 */
package com.zenrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LawerDetailTest extends Device {

	/**
	 * The prefix that the feed writes into each pic element of a lawyer's detail.
	 */
	static final String PICS = "http://3g.lawdirectory.example/zenrono/pic/";

	static LawerDetail openLawyer(String id) throws Exception {
		LawerDetail screen = open(LawerDetail.class, new Intent().putExtra("name", "律师")
				.putExtra("url", "lawyer/" + id + ".xml").putExtra("title", "刑事辩护"));
		ListView list = screen.findViewById(R.id.detail_list_listView);
		waitFor(list::isShown);
		return screen;
	}

	/** True once every picture of the gallery shows its 64 px image instead of the 48 px icon. */
	static boolean imagesShown(Gallery gallery) {
		for (int i = 0; i < gallery.getChildCount(); i++) {
			if (((ImageView) gallery.getChildAt(i)).getDrawable().getIntrinsicWidth() != 64) return false;
		}
		// An empty gallery counts as not shown, so waitFor keeps waiting until children exist.
		return gallery.getChildCount() > 0;
	}

	@Test
	public void showsTheLawyerAndPictures() throws Exception {
		LawerDetail screen = openLawyer("1");
		ListView list = screen.findViewById(R.id.detail_list_listView);
		// Five rows, one for each dict of the feed's wai section.
		assertEquals(5, rows(list));
		assertTrue(row(list, 3), row(list, 3).matches("地址 :\\W*东城区东长安街1号"));
		Gallery gallery = screen.findViewById(R.id.gallery_pic);
		assertTrue(gallery.isShown());
		// Lawyer 1 has three pictures, so the gallery holds three urls.
		assertEquals(3, gallery.getCount());
		waitFor(() -> imagesShown(gallery));
		assertTrue(imagesShown(gallery));
		// The title view works as the back button and finishes the screen.
		screen.findViewById(R.id.detail_title_textView).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void parserFillsTheModel() throws Exception {
		LawerDetail screen = openLawyer("1");
		assertEquals(Arrays.asList(PICS + "1_1.png", PICS + "1_2.png", PICS + "1_3.png"), screen.detailModel.getStrPics());
		assertEquals("13800000001", screen.detailModel.getLawyerphone());
		// Index 4 is the fifth wai entry, the one the feed fills with the lawyer's introduction.
		assertEquals("执业十五年，办理刑事案件三百余件。", screen.detailModel.getTitleAndDescriptions().get(4).getDesrciption());
		assertEquals("张伟律师您好，我想咨询刑事辩护方面的问题。", screen.detailModel.getZixun());
		// The feed writes a space after 律师 and after 电话 in zfcon, and the expected text has
		// neither, so those spaces do not reach the model.
		assertEquals("推荐北京刑事辩护律师张伟，京华律师事务所，电话13800000001", screen.detailModel.getZhuanfa());
	}

	@Test
	public void failedDetailShowsTheError() throws Exception {
		breakFeed();
		LawerDetail screen = open(LawerDetail.class, new Intent().putExtra("url", "lawyer/1.xml"));
		LinearLayout bar = screen.findViewById(R.id.detail_list_loadding);
		waitFor(() -> ((TextView) bar.getChildAt(0)).getText().toString().equals("解析数据出错……"));
		assertEquals("解析数据出错……", ((TextView) bar.getChildAt(0)).getText().toString());
		// With no model loaded, none of the three buttons may start an activity, which a null next
		// started activity proves.
		for (int button : new int[] { R.id.detail_phone, R.id.detail_zixun, R.id.detail_zhuanfa }) {
			screen.findViewById(button).performClick();
		}
		assertEquals(null, org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void callConsultAndForward() throws Exception {
		LawerDetail screen = openLawyer("2");
		screen.findViewById(R.id.detail_phone).performClick();
		Intent call = next(screen);
		// Call by tel:, then an SMS to the lawyer carrying the consult text, then a forward SMS
		// with no recipient, smsto: alone, carrying the recommendation.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		screen.findViewById(R.id.detail_zixun).performClick();
		Intent consult = next(screen);
		assertEquals(Intent.ACTION_SENDTO, consult.getAction());
		assertEquals("smsto:13800000002", consult.getDataString());
		assertEquals(screen.detailModel.getZixun(), consult.getStringExtra("sms_body"));
		screen.findViewById(R.id.detail_zhuanfa).performClick();
		Intent forward = next(screen);
		assertEquals("smsto:", forward.getDataString());
		assertEquals(screen.detailModel.getZhuanfa(), forward.getStringExtra("sms_body"));
	}

	@Test
	public void unknownPhoneSaysSo() throws Exception {
		LawerDetail screen = openLawyer("3");
		// Lawyer 3 has - as phone in the data, so the feed leaves out lawyerphone and the model
		// keeps 未知.
		assertEquals("未知", screen.detailModel.getLawyerphone());
		for (int button : new int[] { R.id.detail_phone, R.id.detail_zixun, R.id.detail_zhuanfa }) {
			// Reset for each button so every toast is checked on its own.
			ShadowToast.reset();
			screen.findViewById(button).performClick();
			assertEquals("号码为空", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void pictureOpensPics() throws Exception {
		LawerDetail screen = openLawyer("3");
		Gallery gallery = screen.findViewById(R.id.gallery_pic);
		// Gallery children exist only after the looper has run a layout, and the click needs one
		// to pass as the item view.
		waitFor(() -> gallery.getChildCount() > 0);
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		Intent intent = next(screen);
		assertEquals(Pics.class.getName(), intent.getComponent().getClassName());
		// Lawyer 3 has two pictures; the list travels under the same extra key that Pics reads.
		assertEquals(Arrays.asList(PICS + "3_1.png", PICS + "3_2.png"),
				intent.getSerializableExtra("com.android.contacts.action.LIST_ALL_CONTACTS"));
	}

	@Test
	public void picsShowsEachPicture() throws Exception {
		// Pics opens here without the detail screen, with two picture urls of lawyer 14.
		Pics pics = open(Pics.class, new Intent().putExtra("com.android.contacts.action.LIST_ALL_CONTACTS",
				new ArrayList<>(Arrays.asList(PICS + "14_1.png", PICS + "14_2.png"))));
		Gallery gallery = pics.findViewById(R.id.pic_gallery);
		waitFor(() -> imagesShown(gallery));
		assertEquals(2, gallery.getChildCount());
		assertTrue(imagesShown(gallery));
		// The back button finishes the screen.
		pics.findViewById(R.id.pic_back).performClick();
		assertTrue(pics.isFinishing());
	}
}
