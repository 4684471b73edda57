/*
 * Checks the mixer's first fader and mute button on a four-second constant pad. Volume automation
 * is then recorded while the fader is held during playback. It is replayed after the fader is set
 * back and removed by the mixer's Clear Automation Data menu item.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixerTest {
	/** Drags fader1 from the middle of its knob by dy pixels. */
	static void moveFader(mixer screen, float dy, boolean release) {
		fadercontrol fader = screen.findViewById(R.id.fader1);
		Host.draw(fader);
		float knob = fader.newypos + globalSounds.mixerknobsizey / 2f;
		Host.touch(fader, MotionEvent.ACTION_DOWN, 10, knob);
		Host.touch(fader, MotionEvent.ACTION_MOVE, 10, knob + dy);
		if (release) Host.touch(fader, MotionEvent.ACTION_UP, 10, knob + dy);
	}

	/**
	 * Plays from the song's start to just past the frame and returns the left channel's level
	 * there.
	 */
	static short levelAt(ReLoop app, int frame) {
		Host.rewind(app);
		Host.play(app, frame + 10);
		Host.stop(app);
		return RecordingAudioTrack.all()[2 * frame];
	}

	@Test
	public void fadersMuteAndRecordedAutomation() throws Exception {
		ReLoop app = Host.fresh();
		Host.wav("/sdcard/reloop/samples/pad.wav", Host.constant(176400, 10000));
		Host.sample(app, 0, "pad.wav");
		Host.drag(app, 0, 0);
		// The pad's 10000 at the fresh track volume of 0.5.
		assertEquals(5000, levelAt(app, 100));

		app.findViewById(R.id.mixerbutton).performClick();
		mixer screen = Host.open(app, mixer.class);
		moveFader(screen, 50, true);                     // 0.5 -> 0.25
		assertEquals(0.25f, globalSounds.track1.GetVolume(), 0.01f);
		assertEquals(2500, levelAt(app, 100), 60);
		screen.findViewById(R.id.mutebutton1).performClick();
		assertEquals(0, levelAt(app, 100));
		screen.findViewById(R.id.mutebutton1).performClick();

		app.findViewById(R.id.RecordButton).performClick();
		Host.rewind(app);
		Host.play(app, 20000);
		moveFader(screen, 40, false);                    // 0.25 -> 0.05 while playing and recording
		long from = globalSounds.currentsample;
		// Held down at 0.05, the fader is recorded over about 40000 frames of playback.
		Host.waitFor(() -> globalSounds.currentsample > from + 40000);
		Host.touch(screen.findViewById(R.id.fader1), MotionEvent.ACTION_UP, 10, 0);
		long to = globalSounds.currentsample;
		Host.stop(app);
		app.findViewById(R.id.RecordButton).performClick();
		assertTrue(globalSounds.track1.getIsVolumeAutomated());
		// Set back to 0.25 with recording off, so the replay can tell the fader's level from the
		// automation's.
		moveFader(screen, -40, true);                    // back to 0.25, not recorded
		Host.rewind(app);
		Host.play(app, to);
		Host.stop(app);
		short[] out = RecordingAudioTrack.all();
		assertEquals(2500, out[2 * 100], 60);
		// Halfway through the recorded span the level is 10000 × 0.05 = 500, while frame 100,
		// played before the move, keeps 2500.
		assertEquals(500, out[2 * (int) ((from + to) / 2)], 60);  // the recorded level replayed

		moveFader(screen, 0, true);
		// Host.menu works on the mixer activity's own options menu here.
		Host.menu(screen, "Clear Automation Data");
		assertFalse(globalSounds.track1.getIsVolumeAutomated());
	}
}
