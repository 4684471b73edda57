/*
 * Saves songs into a subfolder and into the songs folder, and checks both answers of the New
 * prompt. It then loads the first song back and expects track 1's tone sample with its event at
 * 40.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SongFilesTest {
	/**
	 * Goes through the Save Song menu dialog; with a null folder nothing is picked, so the song
	 * goes to whatever folder the dialog starts in.
	 */
	static void save(ReLoop app, String folder, String name) {
		Host.menu(app, "Save Song");
		savesettings dialog = Host.open(app, savesettings.class);
		if (folder != null) Host.pick(dialog.findViewById(R.id.songloadlist), "/" + folder);
		((EditText) dialog.findViewById(R.id.savesettingtext)).setText(name);
		dialog.findViewById(R.id.saveokbutton).performClick();
		Host.handBack(app, dialog);
	}

	/**
	 * answer is the id of the button to press, R.id.overwriteNo or R.id.overwriteYes.
	 */
	static void newSong(ReLoop app, int answer) {
		Host.menu(app, "New");
		newyesnoprompt prompt = Host.open(app, newyesnoprompt.class);
		prompt.findViewById(answer).performClick();
		Host.handBack(app, prompt);
	}

	@Test
	public void saveLoadFromAFolderAndNew() throws Exception {
		ReLoop app = Host.withTone(0, 40);
		new File("/sdcard/reloop/songs/live").mkdirs();

		save(app, "live", "set");
		assertTrue(new File("/sdcard/reloop/songs/live/set.sng").exists());
		// With songsavesubfolder set to songs and no folder picked, the song is expected directly
		// under /sdcard/reloop/songs.
		globalSounds.songsavesubfolder = "songs";
		save(app, null, "top");
		assertTrue(new File("/sdcard/reloop/songs/top.sng").exists());

		newSong(app, R.id.overwriteNo);
		assertEquals(1, globalSounds.track1.trackEvents.size());
		newSong(app, R.id.overwriteYes);
		assertEquals(0, globalSounds.track1.trackEvents.size());
		assertEquals("", globalSounds.track1.sampleshortfilename);

		Host.menu(app, "Load Song");
		loadsettings dialog = Host.open(app, loadsettings.class);
		// Picking /live enters that folder, so set.sng can be picked next.
		Host.pick(dialog.findViewById(R.id.patternlist), "/live");
		Host.pick(dialog.findViewById(R.id.patternlist), "set.sng");
		dialog.findViewById(R.id.bpmokbuttonload).performClick();
		Host.handBack(app, dialog);
		assertEquals("tone.wav", globalSounds.track1.sampleshortfilename);
		assertEquals(1, globalSounds.track1.trackEvents.size());
		assertEquals(40, globalSounds.track1.trackEvents.get(0).drawx);
	}
}
