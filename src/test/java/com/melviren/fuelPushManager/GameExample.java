/*
 * Runs MyService under Robolectric as a demonstration rather than a check. Countdowns parsed from
 * the timers property go into the "TimeToNotify" preferences, the service is started, and the main
 * looper is advanced one second at a time until the service stops itself. Each newly posted
 * notification is printed once, with its second, id, title, text and tap target, and the stored
 * counts that remain are printed last.
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An example, not a test: plays the game's part under Robolectric. It stores -Dtimers (key=value,...) in
 * "TimeToNotify", starts MyService, sets MyService.StopService before second -Dstop, and prints each
 * notification as it is posted, then the counts left.
 * mvn -q test -Dtest=GameExample -Dtimers=TimeInMilis=2500,ReminderCallDuration=3 -Dstop=5
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void run() {
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// A pair without exactly one "=" is skipped, so an empty property, which splits to one
		// empty string, stores nothing; a non-numeric value throws NumberFormatException.
		for (String pair : System.getProperty("timers", "").split(",")) {
			String[] keyValue = pair.split("=");
			if (keyValue.length == 2)
				editor.putInt(keyValue[0].trim(), Integer.parseInt(keyValue[1].trim()));
		}
		// commit writes synchronously, so the counts are stored before the service starts.
		editor.commit();
		// With the default 0, the flag is never set, because second starts at 1.
		int stop = Integer.getInteger("stop", 0);

		MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Set<Notification> printed = new HashSet<>();
		// The loop's only exit is the service stopping itself.
		for (int second = 1; !shadowOf(service).isStoppedBySelf(); second++) {
			if (second == stop)
				MyService.StopService = true;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (StatusBarNotification posted : manager.getActiveNotifications()) {
				Notification notification = posted.getNotification();
				// A posted notification stays active over later seconds, so the set keeps each one
				// from being printed again.
				if (printed.add(notification))
					System.out.println("second " + second + ": notification " + posted.getId() + " \""
							+ notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
							+ notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\", tap opens "
							+ shadowOf(notification.contentIntent).getSavedIntent().getComponent().flattenToShortString());
			}
		}
		// The TreeMap sorts the keys so the output order is stable.
		System.out.println("left in TimeToNotify: " + new TreeMap<>(settings.getAll()));
	}
}
