/*
 * Robolectric tests of MyService's countdowns kept in the "TimeToNotify" preferences. start seeds
 * the counts and launches the service, tick advances the main looper in one-second steps, and
 * assertCounts reads every count back, so each test seeds, ticks and then checks. Together they
 * expect TimeInMilis to drop by 1000 and the other counts by 1 per tick, one notification per
 * countdown on the tick it runs out, all counts zeroed when StopService is set, and a self-stop
 * once every count is past its window.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	/**
	 * start and assertCounts map positional arguments onto these keys in this order.
	 */
	static final String[] KEYS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};

	final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);

	// Stores the countdowns in KEYS order, as the game does, then creates and starts the service
	MyService start(int... counts) {
		// Keys beyond counts.length keep their stored values, so start() with no arguments resumes
		// from what the previous service saved.
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < counts.length; i++)
			editor.putInt(KEYS[i], counts[i]);
		editor.commit();
		return Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
	}

	static void tick(int seconds) {
		for (int i = 0; i < seconds; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The 12345 default makes a missing key fail instead of reading as 0; counts needs at least
	 * KEYS.length entries.
	 */
	void assertCounts(int... counts) {
		for (int i = 0; i < KEYS.length; i++)
			assertEquals(KEYS[i], counts[i], prefs.getInt(KEYS[i], 12345));
	}

	@Test
	public void countsDownSavesAndResumesFromTheSavedCounts() {
		MyService killed = start(10000, 10, 20, 30, 40, 50);
		tick(3);
		// Worked: 10000 minus 3 ticks of 1000 is 7000, and each other count drops by 3.
		assertCounts(7000, 7, 17, 27, 37, 47);
		killed.stopTimer();	// the system killed it; START_STICKY makes a new one
		// No counts are passed, so the saved 7000, 7, ... carry over, and two more ticks give
		// 5000, 5, ...
		start();
		tick(2);
		assertCounts(5000, 5, 15, 25, 35, 45);
	}

	@Test
	public void eachCountdownNotifiesOnceOnTheTickItRunsOut() {
		// The counts are staggered so that ticks 1 to 6 each post exactly one notification, listed
		// in byTick as the expected id, title and text.
		MyService service = start(3000, 0, 1, 2, 4, 5);
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager posted = shadowOf(manager);
		String[][] byTick = {
				{"2", "Come Back!", "Come back, get rid of the mafia. World needs you!"},
				{"3", "Your purchase is complete", "Your purchase is complete"},
				{"4", "Your upgrade is complete", "Your upgrade is complete"},
				{"1", "Energy is Full", "Your energy is full. Come back and free the city of mafia!"},
				{"5", "Weekly competition has ended", "Click to Claim Your Rewards"},
				{"6", "Monthly competition has ended", "Click to Claim Your Rewards"}};
		int icon = service.getResources().getIdentifier("app_icon", "drawable", service.PackageName);
		ComponentName game = new ComponentName(service.PackageName, "com.unity3d.player.UnityPlayerActivity");
		for (String[] push : byTick) {
			tick(1);
			assertEquals(push[1], 1, posted.size());
			Notification notification = posted.getNotification(Integer.parseInt(push[0]));
			assertEquals(push[1], notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(push[2], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(icon, notification.icon);
			assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			assertEquals(game, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
			// Clearing means size() == 1 on the next tick counts only that tick's post.
			manager.cancelAll();
		}
		// Three further ticks post nothing, so each countdown notifies only once.
		tick(3);
		assertEquals(0, posted.size());
	}

	@Test
	public void stopRequestZeroesEveryCountAndStops() {
		MyService service = start(10000, 10, 20, 30, 40, 50);
		tick(2);
		MyService.StopService = true;
		tick(1);
		assertCounts(0, 0, 0, 0, 0, 0);
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Two more ticks with the flag cleared show that the stopped service no longer counts.
		MyService.StopService = false;
		tick(2);
		assertCounts(0, 0, 0, 0, 0, 0);
	}

	@Test
	public void keepsTickingUntilEveryCountdownIsPastItsWindow() {
		// Each key is tested alone, with every other count at 0.
		for (int key = 0; key < KEYS.length; key++) {
			int[] counts = new int[KEYS.length];
			counts[key] = key == 0 ? 1000 : 1;	// before its window on tick 1, inside on tick 2, past on tick 3
			MyService service = start(counts);
			tick(2);
			assertFalse(KEYS[key], shadowOf(service).isStoppedBySelf());
			tick(1);
			assertTrue(KEYS[key], shadowOf(service).isStoppedBySelf());
			tick(1);
			// Worked: the service stops on tick 3, so 1000 minus 3000 gives -2000 and 1 minus 3
			// gives -2, and the fourth tick leaves the value unchanged.
			assertEquals(KEYS[key], key == 0 ? -2000 : -2, prefs.getInt(KEYS[key], 0));
		}
	}
}
