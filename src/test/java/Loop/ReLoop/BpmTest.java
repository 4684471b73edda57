/*
 * Drives the BPM screen from the main activity. A tempo change must rescale the timeline while a
 * placed loop keeps its one bar, and bad text must be refused with a toast. The step buttons move
 * the tempo by 1 and by 0.1, and two taps 500 ms apart set 120 BPM.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BpmTest {
	/**
	 * Clicks the BPM button, then builds the bpmsettings activity that the click asked for;
	 * Host.open fails the test if any other activity was started.
	 */
	static bpmsettings open(ReLoop app) {
		app.findViewById(R.id.bpmbutton).performClick();
		return Host.open(app, bpmsettings.class);
	}

	@Test
	public void typedStepsTappedAndLoopsKeepTheirBeats() throws Exception {
		ReLoop app = Host.fresh();
		short[] loop = Host.constant(88200, 2000);               // one bar at 120 BPM, its last 1000 frames loud
		for (int i = 87200; i < 88200; i++) loop[i] = 10000;
		Host.wav("/sdcard/reloop/samples/groove_120_.wav", loop);
		Host.sample(app, 0, "groove_120_.wav");
		Host.drag(app, 0, 0);
		assertEquals(160, globalSounds.track1.trackEvents.get(0).drawwidth, 1);

		bpmsettings bpm = open(app);
		((EditText) bpm.findViewById(R.id.bpmsetting)).setText("140");
		bpm.findViewById(R.id.bpmokbutton).performClick();
		assertTrue(bpm.isFinishing());
		assertEquals(140f, globalSounds.bpm, 0);
		// 88200 frames over the 160-unit bar give 551.25 frames per unit at 120 BPM; at 140 BPM
		// that scales by 120/140 to 472.5.
		assertEquals(472.5f, globalSounds.samplesperviewdivision, 0.01f);
		assertEquals(160, globalSounds.track1.defaultwidth, 1);
		int barEnd = (int) (globalSounds.track1.trackEvents.get(0).drawwidth * globalSounds.samplesperviewdivision);
		Host.play(app, barEnd);
		Host.rewind(app);
		// Unstretched, frame barEnd - 300 (75300 here) would still be in the quiet part and read
		// 2000 × 0.5 = 1000; 5000 is the loud 10000 at the track's 0.5 volume, so the audio was
		// fitted to the shorter bar.
		assertEquals(5000, RecordingAudioTrack.all()[2 * (barEnd - 300)]);   // the loop's end still at the bar's end

		bpm = open(app);
		((EditText) bpm.findViewById(R.id.bpmsetting)).setText("fast");
		bpm.findViewById(R.id.bpmokbutton).performClick();
		assertEquals("Invalid character in BPM", ShadowToast.getTextOfLatestToast());
		assertFalse(bpm.isFinishing());
		assertEquals(140f, globalSounds.bpm, 0);
		bpm.findViewById(R.id.bpmup).performClick();
		assertEquals(141f, globalSounds.bpm, 0.001f);
		bpm.findViewById(R.id.bpmdown).performClick();
		bpm.findViewById(R.id.bpmfineup).performClick();
		assertEquals(140.1f, globalSounds.bpm, 0.001f);
		bpm.findViewById(R.id.bpmfinedown).performClick();
		assertEquals("140.0", ((EditText) bpm.findViewById(R.id.bpmsetting)).getText().toString());

		bpm.findViewById(R.id.bpmtapbutton).performClick();
		Host.later(500);
		bpm.findViewById(R.id.bpmtapbutton).performClick();
		// The taps are 500 ms apart on the looper's clock, and 60000 / 500 = 120 beats per minute.
		assertEquals(120f, globalSounds.bpm, 0);
	}
}
