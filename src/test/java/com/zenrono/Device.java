package com.zenrono;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.helpers.DefaultHandler;

import standin.FeedServer;

/** The tests' device: the feed stand-in as the JVM's proxy, and the main looper run until a condition holds. */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {
	static FeedServer feed;

	@Before
	public void useFeed() throws Exception {
		if (feed == null) feed = new FeedServer("stubs/directory.txt");
		feed.useAsProxy();
	}

	/** Every request fails from now on: nothing listens on port 1. */
	static void breakFeed() {
		System.setProperty("http.proxyPort", "1");
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Parses xml as the app does, namespace aware, with one of its SAX handlers. */
	static <T extends DefaultHandler> T parse(String xml, T handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The texts of a list row, joined by spaces. */
	static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		if (row instanceof TextView) return ((TextView) row).getText().toString();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < ((LinearLayout) row).getChildCount(); i++) {
			texts.append(((TextView) ((LinearLayout) row).getChildAt(i)).getText()).append(' ');
		}
		return texts.toString().trim();
	}

	/** Taps the 更多 footer and waits for its answer. */
	static void tapMore(ListView list) throws Exception {
		int last = list.getAdapter().getCount() - 1;
		ShadowToast.reset();
		int before = rows(list);
		list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
		waitFor(() -> ShadowToast.getLatestToast() != null || rows(list) > before);
	}

	/** The next activity that a screen started. */
	static Intent next(Activity activity) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
