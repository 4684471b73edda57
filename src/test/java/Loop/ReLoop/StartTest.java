/*
 * Covers starting and leaving the app. When the activity is destroyed, the song is autosaved and
 * the options file is written, and the next launch reads both back. It also checks the exit
 * without an sdcard, stopping playback on an incoming call, and the mute state of a launch with no
 * autosaved song.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void leavingAutosavesAndTheNextStartBringsTheSongBack() throws Exception {
		// withTone(2, 60) puts tone.wav on track 3 with one event at 60, as the later asserts read
		// back.
		ReLoop app = Host.withTone(2, 60);
		globalSounds.track3.SetVolume(0.8f);
		globalSounds.track3.setTrackDelayOnOff(false);
		globalSounds.track3.setTrackDelay(120, 0.3f);
		// Pausing, stopping and destroying the activity is expected to write tempfile.sng and
		// options.dat.
		Host.controller.pause().stop().destroy();
		assertTrue(new File("/sdcard/reloop/tempfile.sng").exists());
		assertTrue(new File("/sdcard/reloop/options.dat").exists());
		// globalSounds is static and survives into the next launch within this test, so the values
		// are set back by hand; only reading the saved files can restore the saved ones.
		globalSounds.track3.SetVolume(0.5f);                     // what a new process starts with
		globalSounds.track3.setTrackDelay(250, 0.5f);

		Host.launch();
		assertEquals("tone.wav", globalSounds.track3.sampleshortfilename);
		assertEquals(60, globalSounds.track3.trackEvents.get(0).drawx);
		assertEquals(0.8f, globalSounds.track3.GetVolume(), 0);
		assertFalse(globalSounds.track3.getTrackDelayOnOff());
		assertEquals(120, globalSounds.track3.getTrackDelayLength());
		// The feedback gets a small tolerance, while the volume must come back exactly.
		assertEquals(0.3f, globalSounds.track3.getTrackDelayFeedback(), 0.0001f);
	}

	@Test
	public void settingsAreKeptInOptionsDat() {
		ReLoop app = Host.fresh();
		Host.menu(app, "Settings");
		options settings = Host.open(app, options.class);
		((CheckBox) settings.findViewById(R.id.drawWavesCheck)).performClick();
		((CheckBox) settings.findViewById(R.id.prioritycheck)).performClick();
		((SeekBar) settings.findViewById(R.id.buffersizebar)).setProgress(4);
		// Each click toggles its checkbox: drawWaves goes from true to false and usepriority from
		// false to true, and progress 4 on the bar is expected to come back as a buffer size of 6.
		assertFalse(globalSounds.drawWaves);
		Host.controller.pause().stop().destroy();
		globalSounds.drawWaves = true;                           // what a new process starts with
		globalSounds.usepriority = false;
		globalSounds.buffersize = 2;

		Host.launch();
		assertFalse(globalSounds.drawWaves);
		assertTrue(globalSounds.usepriority);
		assertEquals(6, globalSounds.buffersize);
	}

	@Test
	public void withTheSdCardRemovedReLoopSaysSoAndFinishes() {
		Host.sdcard();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ReLoop app = Host.launch();
		assertTrue(app.isFinishing());
		assertEquals("Sorry, but you need an sdcard installed to use RELOOP!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRingingPhoneStopsPlayback() throws Exception {
		ReLoop app = Host.withTone(0, 0);
		Host.play(app, 1000);
		assertTrue(globalSounds.IsPlaying);
		TelephonyManager phone = (TelephonyManager) app.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The ringing state is set on the shadowed TelephonyManager, and playback is expected to
		// have stopped once the looper is idled.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		Host.idle();
		assertFalse(globalSounds.IsPlaying);
	}

	@Test
	public void withoutAnAutosavedSongOnlyThePreviewTrackStartsMuted() {
		Host.fresh();                                            // tracks 1-10 unmuted in the engine
		globalSounds.track11.setTrackMute(false);
		// Without tempfile.sng the launch has no song to restore, so track 11 is expected muted
		// even though it was unmuted before the launch.
		assertFalse(new File("/sdcard/reloop/tempfile.sng").exists());
		Host.launch();
		assertFalse(globalSounds.track1.getTrackMute());
		assertTrue(globalSounds.track11.getTrackMute());
	}
}
