/*
 * Checks the first start on a card without /sdcard/reloop: after about a second the app opens
 * unpackDemo, which must finish, leave each demo sample as a .wav of over 10000 bytes with no .ogg
 * beside it, write demo.sng, and load that song's first three tracks at 120 BPM.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	@Test
	public void firstStartUnpacksAndLoadsTheDemoSong() {
		Host.delete(new File("/sdcard/reloop"));
		Host.sdcard();
		ReLoop app = Host.launch();
		Host.later(1100);
		unpackDemo demo = Host.open(app, unpackDemo.class);
		Host.waitFor(demo::isFinishing);
		// The demo activity's result has to reach the main activity before the loaded song can be
		// checked.
		Host.handBack(app, demo);

		for (String sample : new String[] { "beat_120_", "bass_120_", "hat" }) {
			assertTrue(new File("/sdcard/reloop/samples/demo/" + sample + ".wav").length() > 10000);
			assertFalse(new File("/sdcard/reloop/samples/demo/" + sample + ".ogg").exists());
		}
		assertTrue(new File("/sdcard/reloop/songs/demo.sng").exists());
		assertEquals("beat_120_.wav", globalSounds.track1.sampleshortfilename);
		assertEquals(4, globalSounds.track1.trackEvents.size());
		assertEquals("bass_120_.wav", globalSounds.track2.sampleshortfilename);
		assertEquals(3, globalSounds.track2.trackEvents.size());
		assertEquals("hat.wav", globalSounds.track3.sampleshortfilename);
		assertEquals(16, globalSounds.track3.trackEvents.size());
		assertEquals(120, globalSounds.bpm, 0);
	}
}
