/*
 * Fills a drums folder with a 1000-frame WAV and a text file, then opens the sample browser for
 * track 2. It checks the refusals for no selection, a directory and a non-WAV file before
 * previewing the WAV and loading it onto track 2.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SampleBrowserTest {
	@Test
	public void browsePreviewAndLoadASampleOntoATrack() throws Exception {
		ReLoop app = Host.fresh();
		new File("/sdcard/reloop/samples/drums").mkdirs();
		Host.wav("/sdcard/reloop/samples/drums/tom.wav", Host.constant(1000, 6000));
		Files.write(new File("/sdcard/reloop/samples/drums/notes.txt").toPath(), "not a sound".getBytes());
		// A tap at x 10 and the y that Host.folder(1) gives opens the browser for the second
		// track, as the final asserts on track2 show.
		Host.touch(app.loops, MotionEvent.ACTION_DOWN, 10, Host.folder(1));
		Host.touch(app.loops, MotionEvent.ACTION_UP, 10, Host.folder(1));
		drumsample browser = Host.open(app, drumsample.class);
		ListView list = browser.findViewById(R.id.samplelist);
		TextView selected = browser.findViewById(R.id.samplefileselectedtext);

		browser.findViewById(R.id.sampleokbutton).performClick();
		assertEquals("You must click on or touch a sample to select it first", ShadowToast.getTextOfLatestToast());
		Host.pick(list, "/drums");
		browser.findViewById(R.id.sampleokbutton).performClick();
		assertEquals("You didn't select a sample file, only a directory!", ShadowToast.getTextOfLatestToast());
		browser.findViewById(R.id.browseupbutton).performClick();
		Host.pick(list, "/drums");
		Host.pick(list, "notes.txt");
		assertEquals("Invalid file: Not a WAV file", selected.getText().toString());

		// Cleared so that only the preview's writes are counted.
		RecordingAudioTrack.written.clear();
		Host.pick(list, "tom.wav");                      // preview, not playing: the sample at pitch 100
		short[] preview = RecordingAudioTrack.all();
		// 1000 frames of two channels give 2000 shorts, and the last one is the WAV's 6000,
		// unchanged.
		assertEquals(2000, preview.length);
		assertEquals(6000, preview[1999]);
		browser.findViewById(R.id.sampleokbutton).performClick();
		Host.handBack(app, browser);
		assertEquals("tom.wav", globalSounds.track2.sampleshortfilename);
		assertEquals("/sdcard/reloop/samples/drums/tom.wav", globalSounds.track2.samplefilename);
	}
}
