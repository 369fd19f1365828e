/*
 * Checks the start screen: it forwards to SecondActivity with the first city of the city feed, and
 * when the feed cannot be reached it still forwards, with 全部 and quanbu/index.xml. The finish is
 * awaited separately, because the activity start and the finish are checked one after the other.
 */
package com.zenrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class QidongTest extends Device {

	@Test
	public void forwardsWithTheFirstCity() throws Exception {
		Qidong qidong = open(Qidong.class, null);
		Intent intent = next(qidong);
		assertEquals(SecondActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("北京", intent.getStringExtra("city"));
		assertEquals("beijing/index.xml", intent.getStringExtra("url"));
		waitFor(qidong::isFinishing);
		assertTrue(qidong.isFinishing());
	}

	@Test
	public void forwardsToAllCitiesWhenTheListFails() throws Exception {
		breakFeed();
		Qidong qidong = open(Qidong.class, null);
		Intent intent = next(qidong);
		assertEquals("全部", intent.getStringExtra("city"));
		assertEquals("quanbu/index.xml", intent.getStringExtra("url"));
		waitFor(qidong::isFinishing);
		assertTrue(qidong.isFinishing());
	}
}
