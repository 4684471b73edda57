package Loop.ReLoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;


import com.android.internal.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Plays the Android host's part for the start and the tests: the SD card, the launcher, results handed back. */
class Host {
	static Intent request;

	/** /sdcard as a device's mounted SD card, the phone permission granted, free space from the real disk. */
	static void sdcard() {
		File card = new File("/sdcard");
		card.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		int blocks = (int) Math.min(Integer.MAX_VALUE, card.getUsableSpace() / 4096);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	static ReLoop launch() {
		return Robolectric.buildActivity(ReLoop.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper while the app's own threads work, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) return;
			SystemClock.sleep(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Builds the activity that the app asked for, as Android would. */
	static <T extends Activity> T open(Activity from, Class<T> screen) {
		request = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(screen, request).setup().get();
	}

	/** Hands a finished activity's result back to the one that asked for it. */
	static void handBack(Activity from, Activity screen) {
		shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Picks an options menu item by its title, as the user does from the activity's menu and submenus. */
	static void menu(Activity activity, String title) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = find(menu, title);
		assertNotNull(title, item);
		activity.onOptionsItemSelected(item);
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) return item;
			MenuItem inner = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
