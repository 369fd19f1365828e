package com.zenrono;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next activity that a screen started. */
	static Intent next(Activity activity) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
