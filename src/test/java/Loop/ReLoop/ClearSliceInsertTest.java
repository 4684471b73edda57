/*
 * Slices a track at the caret, inserts a quarter of time across all tracks, then clears one track
 * and then all of them, checking event positions and where playback of a cut-off part resumes.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearSliceInsertTest {
	@Test
	public void sliceAtTheCaretInsertTimeAndClear() throws Exception {
		ReLoop app = Host.fresh();
		short[] ramp = new short[44100];
		// Each frame's level is half its index, so a played level tells which sample frame was
		// heard.
		for (int i = 0; i < ramp.length; i++) ramp[i] = (short) (i / 2);
		Host.wav("/sdcard/reloop/samples/ramp.wav", ramp);
		Host.sample(app, 0, "ramp.wav");
		Host.sample(app, 1, "ramp.wav");
		Host.drag(app, 0, 0);
		Host.drag(app, 1, 0);
		trackObj one = globalSounds.track1, two = globalSounds.track2;
		int width = one.trackEvents.get(0).drawwidth;
		TimelineTest.tapRuler(app, 40);

		Host.menu(app, "Slice Track 1");
		assertEquals(2, one.trackEvents.size());
		assertEquals(40, one.trackEvents.get(0).drawwidth);
		assertEquals(40, one.trackEvents.get(1).drawx);
		assertEquals(width - 40, one.trackEvents.get(1).drawwidth);
		int cut = (int) (40 * globalSounds.samplesperviewdivision);
		assertEquals(cut, one.trackEvents.get(1).sampleStartFrame, 1);
		Host.play(app, 200);                                     // from the caret: the cut-off part goes on where it was cut
		Host.stop(app);
		// Both tracks play the same ramp at 0.5 volume, so frame 100 after the caret sums to 2 ×
		// 0.5 × (cut + 100) / 2.
		assertEquals((cut + 100) / 2, RecordingAudioTrack.all()[2 * 100], 2);

		TimelineTest.tapRuler(app, 40);                          // playing moved the caret on
		Host.menu(app, "Insert 1/4");                            // slices every track at the caret, moves later events
		// The second slice of track 1 moves from 40 to 80, so the insert shifted later events by
		// 40 view units.
		assertEquals(80, one.trackEvents.get(1).drawx);
		assertEquals(2, two.trackEvents.size());
		assertEquals(80, two.trackEvents.get(1).drawx);

		Host.menu(app, "Clear Track 2");
		assertEquals(0, two.trackEvents.size());
		assertEquals(2, one.trackEvents.size());
		Host.menu(app, "Clear All");
		assertEquals(0, one.trackEvents.size());
	}
}
