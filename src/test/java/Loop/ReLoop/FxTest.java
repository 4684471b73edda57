/*
 * Tests a track's FX screen: the delay's echoes and distortion on a short click, and a low filter
 * cutoff on a square-wave buzz. Cutoff automation is recorded while a fader is held, saved with a
 * song, loaded back and replayed over the stored cutoff. A second test checks that a jump to an
 * empty place plays no delay tail, and that two song exports match byte for byte.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FxTest {
	static delay openFx(ReLoop app, int track) {
		// A tap on a track's FX panel starts the delay activity, which Host.open then builds.
		Host.touch(app.loops, MotionEvent.ACTION_DOWN, 10, Host.fx(track));
		Host.touch(app.loops, MotionEvent.ACTION_UP, 10, Host.fx(track));
		return Host.open(app, delay.class);
	}

	/** Drags an FX fader's knob to the given level (0..1 of its height). */
	static void setFader(delay screen, int id, float level, boolean release) {
		fadercontrol fader = screen.findViewById(id);
		Host.draw(fader);
		float knob = fader.newypos + globalSounds.mixerknobsizey / 2f;
		// The knob terms cancel, so the pointer ends at height × (1 - level); a quarter level is
		// three quarters of the way down.
		float target = fader.getHeight() * (1 - level) - globalSounds.mixerknobsizey / 2f + (knob - fader.newypos);
		Host.touch(fader, MotionEvent.ACTION_DOWN, 10, knob);
		Host.touch(fader, MotionEvent.ACTION_MOVE, 10, target);
		if (release) Host.touch(fader, MotionEvent.ACTION_UP, 10, target);
	}

	static short[] playFromStart(ReLoop app, long frames) {
		Host.rewind(app);
		Host.play(app, frames);
		Host.stop(app);
		return RecordingAudioTrack.all();
	}

	static int peak(short[] out, long fromFrame, int frames) {
		int peak = 0;
		// Output is interleaved stereo, so frames map to indices 2 × frame, and both channels
		// count toward the peak.
		for (long i = 2 * fromFrame; i < 2 * (fromFrame + frames); i++) peak = Math.max(peak, Math.abs(out[(int) i]));
		return peak;
	}

	@Test
	public void delayFilterDistortionAndSavedCutoffAutomation() throws Exception {
		ReLoop app = Host.fresh();
		Host.wav("/sdcard/reloop/samples/click.wav", Host.constant(2205, 10000));
		short[] buzz = new short[176400];
		// A square wave that flips sign every 8 frames, four seconds long.
		for (int i = 0; i < buzz.length; i++) buzz[i] = (short) ((i / 8) % 2 == 0 ? 10000 : -10000);
		Host.wav("/sdcard/reloop/samples/buzz.wav", buzz);
		Host.sample(app, 0, "click.wav");
		Host.sample(app, 1, "buzz.wav");
		Host.drag(app, 0, 0);
		Host.drag(app, 1, 100);
		long buzzStart = (long) (100 * (double) globalSounds.samplesperviewdivision);

		delay fx = openFx(app, 0);
		fx.findViewById(R.id.delaybypass).performClick();             // delay on: 250 ms, feedback 0.5
		short[] out = playFromStart(app, 25000);
		assertEquals(5000, out[2 * 100]);
		assertEquals(0, out[2 * 5000]);
		// 11025 frames are 250 ms at 44.1 kHz; each echo is the one before it times the 0.5
		// feedback.
		assertEquals(2500, out[2 * (11025 + 100)]);
		assertEquals(1250, out[2 * (22050 + 100)]);
		fx.findViewById(R.id.delaybypass).performClick();
		fx.findViewById(R.id.distortionbypasscheck).performClick();   // clip at 8190, gain 2
		assertEquals(10000, playFromStart(app, 1000)[2 * 100]);
		fx.findViewById(R.id.distortionbypasscheck).performClick();

		fx = openFx(app, 1);
		// The window lies inside the buzz and past the click, so unfiltered the peak is 10000 at
		// 0.5 volume.
		assertEquals(5000, peak(playFromStart(app, buzzStart + 5000), buzzStart + 1000, 2000));
		fx.findViewById(R.id.filterbypass).performClick();
		setFader(fx, R.id.filtercutofffader, 0.25f, true);
		assertEquals(32, globalSounds.track2.getTrackFilterCutoff(), 1);
		assertTrue(peak(playFromStart(app, buzzStart + 5000), buzzStart + 1000, 2000) < 300);

		app.findViewById(R.id.RecordButton).performClick();
		Host.rewind(app);
		Host.play(app, buzzStart + 10000);
		setFader(fx, R.id.filtercutofffader, 0.99f, false);           // recorded while held
		long from = globalSounds.currentsample;
		// The held knob stays at the open cutoff while about 30000 frames play, and recording
		// stores it over that span.
		Host.waitFor(() -> globalSounds.currentsample > from + 30000);
		Host.touch(fx.findViewById(R.id.filtercutofffader), MotionEvent.ACTION_UP, 10, 0);
		long to = globalSounds.currentsample;
		Host.stop(app);
		app.findViewById(R.id.RecordButton).performClick();
		String recorded = globalSounds.track2.getFilterCutoffAutomationData();

		// Saving, starting a new song and loading it back checks that the recorded automation
		// survives the song file.
		Host.menu(app, "Save Song");
		savesettings save = Host.open(app, savesettings.class);
		((EditText) save.findViewById(R.id.savesettingtext)).setText("fx");
		save.findViewById(R.id.saveokbutton).performClick();
		Host.handBack(app, save);
		Host.menu(app, "New");
		newyesnoprompt prompt = Host.open(app, newyesnoprompt.class);
		prompt.findViewById(R.id.overwriteYes).performClick();
		Host.handBack(app, prompt);
		Host.menu(app, "Load Song");
		loadsettings load = Host.open(app, loadsettings.class);
		Host.pick(load.findViewById(R.id.patternlist), "fx.sng");
		load.findViewById(R.id.bpmokbuttonload).performClick();
		Host.handBack(app, load);
		assertTrue(globalSounds.track2.getIsFilterCutoffAutomated());
		assertEquals(recorded, globalSounds.track2.getFilterCutoffAutomationData());
		assertEquals(false, globalSounds.track2.getTrackFilterOnOff());

		fx = openFx(app, 1);
		setFader(fx, R.id.filtercutofffader, 0.25f, true);             // not recording: only the stored cutoff
		out = playFromStart(app, to);
		assertTrue(peak(out, buzzStart + 1000, 2000) < 300);
		// Midway through the recorded span the automation, not the fader at 0.25, sets the cutoff,
		// so the buzz comes through.
		assertTrue(peak(out, (from + to) / 2, 2000) > 3000);            // the recorded open cutoff replayed
	}

	@Test
	public void aJumpStartsTheDelayFromSilence() throws Exception {
		ReLoop app = Host.withTone(0, 0);
		openFx(app, 0).findViewById(R.id.delaybypass).performClick();   // delay on: 250 ms, feedback 0.5
		playFromStart(app, 44100);
		TimelineTest.tapRuler(app, 400);                                 // an empty stretch
		Host.play(app, 22050);
		Host.stop(app);
		// After a jump the delay must start from silence: echoes of the tone played before must
		// not sound at the new place.
		assertEquals(0, peak(RecordingAudioTrack.all(), 0, 22050));

		byte[] first = ExportTest.export(app, "Export WAV (Song)", null, "twice").array();
		byte[] second = ExportTest.export(app, "Export WAV (Song)", null, "twice").array();
		// Equal bytes show that one export leaves no delay state behind for the next.
		assertArrayEquals(first, second);
	}
}
