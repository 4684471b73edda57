/*
 * Exports the song and the loop section as WAV through the export dialog and its progress
 * activity. Each file is read back, its 44-byte stereo, 16-bit, 44.1 kHz header is checked, and
 * sample levels are read at frames placed from view units.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	/** Export.. menu, the name typed (in a folder the browser opened, if any), the export run to its end. */
	static ByteBuffer export(ReLoop app, String menu, String folder, String name) throws Exception {
		Host.menu(app, menu);
		exportwav dialog = Host.open(app, exportwav.class);
		// The browser lists subfolders with a leading slash; picking one puts the file in it, as
		// the path built below expects.
		if (folder != null) Host.pick(dialog.findViewById(R.id.songloadlist), "/" + folder);
		((EditText) dialog.findViewById(R.id.savesettingtext)).setText(name);
		dialog.findViewById(R.id.saveokbutton).performClick();
		Host.handBack(app, dialog);
		exportWavActivity exporting = Host.open(app, exportWavActivity.class);
		Host.waitFor(exporting::isFinishing);
		File wav = new File("/sdcard/reloop/exported/" + (folder != null ? folder + "/" : "") + name + ".wav");
		// WAV fields are little-endian, so the buffer reads them in that order.
		return ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
	}

	static void assertHeader(ByteBuffer wav) {
		assertEquals(0x46464952, wav.getInt(0));                 // RIFF
		// The RIFF size counts every byte after the first 8, and the data size at offset 40 counts
		// every byte after the 44-byte header.
		assertEquals(wav.capacity() - 8, wav.getInt(4));
		assertEquals(0x45564157, wav.getInt(8));                 // WAVE
		assertEquals(1, wav.getShort(20));                       // PCM
		assertEquals(2, wav.getShort(22));                       // stereo
		assertEquals(44100, wav.getInt(24));
		assertEquals(16, wav.getShort(34));
		assertEquals(wav.capacity() - 44, wav.getInt(40));
	}

	@Test
	public void exportsTheSongAndTheLoopAsWav() throws Exception {
		ReLoop app = Host.fresh();
		Host.wav("/sdcard/reloop/samples/click.wav", Host.constant(2205, 10000));
		Host.sample(app, 0, "click.wav");
		Host.drag(app, 0, 20);
		Host.drag(app, 0, 200);
		double spvd = globalSounds.samplesperviewdivision;
		new File("/sdcard/reloop/exported/mixes").mkdirs();

		ByteBuffer song = export(app, "Export WAV (Song)", "mixes", "song");
		assertHeader(song);
		long frames = (song.capacity() - 44) / 4;
		assertEquals((200 + 4 - 20) * spvd, frames, 2 * spvd);  // from the first event to the end of the last, to the view unit
		// Frames are 4 bytes, left channel first: the click's 10000 at 0.5 track volume gives 5000
		// at frame 100, and frame 3000 lies past the click's 2205 frames.
		assertEquals(5000, song.getShort(44 + 4 * 100));
		assertEquals(0, song.getShort(44 + 4 * 3000));
		// The second click starts 180 view units after the first event; the + 2 reads its right
		// channel.
		assertEquals(5000, song.getShort(44 + 4 * (int) (180 * spvd + 100) + 2));

		globalSounds.exportsubfolder = "exported";
		ByteBuffer loop = export(app, "Export WAV (Loop)", null, "loop");
		assertHeader(loop);
		// Only the loop from 160 to 480 is written, so the event at 200 sits 40 units in.
		assertEquals((480 - 160) * spvd, (loop.capacity() - 44) / 4, 2 * spvd);
		assertEquals(5000, loop.getShort(44 + 4 * (int) (40 * spvd + 100)));
		assertFalse(globalSounds.loopison);                     // the loop setting is given back
	}
}
