/*
 * Launches ReLoop on a prepared sdcard and lets any demo unpacking it starts run to its end. It
 * then renders the window's decor view into a bitmap and prints each track's sample name and event
 * count.
 */
package Loop.ReLoop;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/** Starts ReLoop as a device would (mvn -q test -Dtest=ReLoopStart): the main screen goes to target/reloop.png. */
@RunWith(RobolectricTestRunner.class)
public class ReLoopStart {
	@Test
	public void start() throws Exception {
		Host.sdcard();
		ReLoop app = Host.launch();
		Host.later(1100);
		// An activity started during the 1.1 s wait is opened as unpackDemo, waited out until it
		// finishes and handed back to the app.
		if (shadowOf(app).peekNextStartedActivity() != null) {
			unpackDemo demo = Host.open(app, unpackDemo.class);
			Host.waitFor(demo::isFinishing);
			Host.handBack(app, demo);
		}
		Host.idle();
		View screen = app.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/reloop.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		trackObj[] tracks = Host.tracks();
		for (int i = 0; i < tracks.length; i++)
			System.out.println("track " + (i + 1) + ": " + tracks[i].sampleshortfilename + ", " + tracks[i].trackEvents.size() + " events");
	}
}
