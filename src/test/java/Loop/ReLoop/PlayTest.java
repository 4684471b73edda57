/*
 * Plays two tracks through the recording AudioTrack shadow and checks the mixed output, first
 * straight through and then with looping on. Output is interleaved stereo, so frame n sits at
 * index 2n (left) and 2n+1 (right).
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	@Test
	public void playMixesTracksAtTheirEventsStopsAndLoops() throws Exception {
		ReLoop app = Host.fresh();
		Host.wav("/sdcard/reloop/samples/kick.wav", Host.constant(4410, 10000));
		Host.wav("/sdcard/reloop/samples/snare.wav", Host.constant(4410, -8000));
		Host.sample(app, 0, "kick.wav");
		Host.sample(app, 1, "snare.wav");
		Host.drag(app, 0, 0);
		Host.drag(app, 1, 80);
		Host.drag(app, 0, 200);
		double spvd = globalSounds.samplesperviewdivision;
		// An event drawn at view position 80 starts at sample 80 times the samples per view
		// division.
		int snare = (int) (80 * spvd);

		Host.play(app, snare + 10000);
		Host.stop(app);
		short[] out = RecordingAudioTrack.all();
		assertEquals(5000, out[2 * 100]);            // the kick at the track's level 0.5
		assertEquals(0, out[2 * 6000]);              // past the kick's 0.1 s
		assertEquals(-4000, out[2 * (snare + 100) + 1]);
		assertFalse(globalSounds.IsPlaying);
		Host.idle();
		assertEquals(out.length, RecordingAudioTrack.all().length);

		Host.stop(app);                              // <<< rewinds
		assertEquals(0, globalSounds.currentsample);
		app.findViewById(R.id.loopbutton).performClick();
		long loopEnd = (long) (480 * spvd), loopStart = (long) (160 * spvd);
		// With the loop running from 160 to 480, the kick at 200 sounds again after the loop end
		// plus the 40 divisions from the loop start to that kick.
		long secondKick = loopEnd + (long) (200 * spvd) - loopStart;
		Host.play(app, secondKick + 1000);
		Host.stop(app);
		out = RecordingAudioTrack.all();
		assertEquals(5000, out[(int) (2 * ((long) (200 * spvd) + 100))]);
		assertEquals(5000, out[(int) (2 * (secondKick + 100))]);   // the loop went back to its start
		// 100 frames past the loop end, playback is 100 frames past the loop start, where no event
		// sounds.
		assertEquals(0, out[(int) (2 * (loopEnd + 100))]);
	}
}
