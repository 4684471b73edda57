package Loop.ReLoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;


import com.android.internal.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Plays the Android host's part for the start and the tests: the SD card, the launcher, results handed back. */
class Host {
	/**
	 * Set by open and read by handBack, so each handBack must follow its own open.
	 */
	static Intent request;

	/** /sdcard as a device's mounted SD card, the phone permission granted, free space from the real disk. */
	static void sdcard() {
		File card = new File("/sdcard");
		card.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Gives AudioTrack.getMinBufferSize a positive value for the player to size its buffer
		// with.
		ShadowAudioTrack.setMinBufferSize(8192);
		// Free space counted in 4096-byte blocks, capped because the stats take an int; for
		// example, 100 GB ≈ 24.4 million blocks.
		int blocks = (int) Math.min(Integer.MAX_VALUE, card.getUsableSpace() / 4096);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	/** A new app process on a device whose SD card already has /sdcard/reloop (so no first-run demo). */
	static ReLoop fresh() {
		// Keeping /sdcard/reloop and its folders means the launch does not start the demo.
		delete(new File("/sdcard/reloop"));
		for (String dir : new String[] { "songs", "samples", "exported" })
			new File("/sdcard/reloop/" + dir).mkdirs();
		// globalSounds is static, so every value a new process starts with is set again here.
		// Otherwise one test's changes would reach the next.
		globalSounds.bpm = 128;
		// Runs after bpm is set, so the derived spacing matches 128 BPM.
		loopView.InitBPMSettings();                      // as a new process's first loopView does
		trackObj.InitSampleSettings();
		globalSounds.scale = 1;
		globalSounds.xoffset = globalSounds.yoffset = globalSounds.caretleftpos = 0;
		globalSounds.currentsample = 0;
		globalSounds.loopison = false;
		globalSounds.loopleftpos = 160;
		globalSounds.looprightpos = 480;
		globalSounds.usesnap = true;
		globalSounds.snapamount = globalSounds.xspacing / 4;
		globalSounds.songsavesubfolder = "songs";
		globalSounds.exportsubfolder = "exported";
		globalSounds.subfolder = "samples";
		globalSounds.mainsubfolder = "/sdcard/reloop";
		globalSounds.drawWaves = true;
		globalSounds.usepriority = false;
		globalSounds.buffersize = 2;
		globalSounds.IsOwnActivity = false;
		// Recorded output from earlier tests is dropped.
		RecordingAudioTrack.written.clear();
		sdcard();
		ReLoop app = launch();
		// Runs after launch, on the tracks it created. At volume 0.5, a constant 10000 plays as
		// 5000 in every test.
		trackObj.doRecordAutomation(false);
		for (trackObj track : tracks()) {
			track.SetVolume(0.5f);
			track.setTrackMute(false);
			track.clearVolumeAutomation();
			track.clearFilterCutoffAutomation();
			track.clearFilterResonanceAutomation();
			track.clearDelayTimeAutomation();
			track.clearDelayFeedbackAutomation();
		}
		return app;
	}

	/** A new process with a half-second tone loaded on a track and one event of it placed on the timeline. */
	static ReLoop withTone(int track, int viewpos) throws Exception {
		ReLoop app = fresh();
		// 22050 frames are 0.5 s.
		wav("/sdcard/reloop/samples/tone.wav", constant(22050, 8000));
		sample(app, track, "tone.wav");
		drag(app, track, viewpos);
		return app;
	}

	static trackObj[] tracks() {
		return new trackObj[] { globalSounds.track1, globalSounds.track2, globalSounds.track3, globalSounds.track4,
				globalSounds.track5, globalSounds.track6, globalSounds.track7, globalSounds.track8,
				globalSounds.track9, globalSounds.track10 };
	}

	static void delete(File file) {
		// This is null for a plain file or a missing path, so missing paths pass through without
		// error.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children) delete(child);
		file.delete();
	}

	/** Writes a 44.1 kHz 16-bit mono WAV file. */
	static void wav(String path, short[] samples) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is 36 + data bytes. 88200 = 44100 × 1 channel × 2 bytes per second, with a
		// block align of 2.
		b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
		for (short v : samples) b.putShort(v);
		Files.write(new File(path).toPath(), b.array());
	}

	static short[] constant(int frames, int value) {
		short[] out = new short[frames];
		Arrays.fill(out, (short) value);
		return out;
	}

	/** The timeline's screen position for a view position, and a track's folder (top) and FX (bottom) panels. */
	static float x(int viewpos) {
		// Screen x is padding plus scroll offset plus the view position times the zoom scale.
		return globalSounds.xtrackpadding + globalSounds.xoffset + viewpos * globalSounds.scale;
	}

	static float folder(int track) {
		// 10 px below the top of the track's row.
		return globalSounds.ytrackpadding + globalSounds.yoffset + track * globalSounds.yspacing + 10;
	}

	static float fx(int track) {
		// Three quarters of the way down the row, less 10 px.
		return folder(track) + globalSounds.yspacing * 3 / 4 - 10;
	}

	/** Taps a track's folder and picks a file in /sdcard/reloop/samples with the sample browser. */
	static void sample(ReLoop app, int track, String name) {
		touch(app.loops, MotionEvent.ACTION_DOWN, 10, folder(track));
		touch(app.loops, MotionEvent.ACTION_UP, 10, folder(track));
		drumsample browser = open(app, drumsample.class);
		pick(browser.findViewById(R.id.samplelist), name);
		browser.findViewById(R.id.sampleokbutton).performClick();
		handBack(app, browser);
	}

	static void pick(ListView list, String item) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).equals(item)) {
				list.performItemClick(null, i, i);
				return;
			}
		fail(item + " is not listed");
	}

	/** Drags from a track's folder onto the timeline: a new event there. */
	static void drag(ReLoop app, int track, int viewpos) {
		touch(app.loops, MotionEvent.ACTION_DOWN, 10, folder(track));
		touch(app.loops, MotionEvent.ACTION_MOVE, x(viewpos), folder(track));
		touch(app.loops, MotionEvent.ACTION_UP, x(viewpos), folder(track));
	}

	/** Long-presses at a place: the press is held while the looper's clock moves on. */
	static void longPress(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// 700 ms of looper time pass with the finger still down; no UP is sent.
		later(700);
	}

	/** Presses PLAY and runs until the player has written at least that many frames. */
	static void play(ReLoop app, long frames) {
		// Cleared first, so all() holds only this run's output.
		RecordingAudioTrack.written.clear();
		app.findViewById(R.id.playbutton).performClick();
		// Two shorts per stereo frame.
		waitFor(() -> RecordingAudioTrack.all().length >= frames * 2);
	}

	static void stop(ReLoop app) {
		app.findViewById(R.id.stopbutton).performClick();
	}

	/** STOP, then <<< until the caret is back at the song's start. */
	static void rewind(ReLoop app) {
		while (globalSounds.IsPlaying || globalSounds.currentsample != 0) stop(app);
	}

	/** The view's drawing, as the screen shows it: fader knobs are placed when drawn. */
	static void draw(View view) {
		// Bitmap rejects a zero size, so a view not yet laid out still draws.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
	}

	static ActivityController<ReLoop> controller;

	static ReLoop launch() {
		// setup runs create, start and resume.
		controller = Robolectric.buildActivity(ReLoop.class).setup();
		return controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper while the app's own threads work, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		// A 30 s wall-clock limit. The looper is idled each pass because the app's threads post
		// work to it.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) return;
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
		// This takes the intent off the queue; the assertion fails if the app started a different
		// screen.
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
		// The menu is built fresh on each call, from the activity's current state.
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
			// Submenus are searched depth-first, and the first title that matches wins.
			MenuItem inner = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, with no meta state. The event is recycled once it
		// has been dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
