/*
 * Drives the timeline ruler at y 10 with taps, drags and long presses to set the caret and the
 * loop markers. It then checks the zoom steps and how dragged events snap.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
	static void tapRuler(ReLoop app, int viewpos) {
		Host.touch(app.loops, MotionEvent.ACTION_DOWN, Host.x(viewpos), 10);
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(viewpos), 10);
	}

	static void dragRuler(ReLoop app, int from, int to) {
		Host.touch(app.loops, MotionEvent.ACTION_DOWN, Host.x(from), 10);
		Host.touch(app.loops, MotionEvent.ACTION_MOVE, Host.x(to), 10);
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(to), 10);
	}

	/**
	 * A long press followed by lifting the finger opens the loopcaretselect dialog, where the
	 * choice is picked by its text.
	 */
	static void caretDialog(ReLoop app, int viewpos, String choice) {
		Host.longPress(app.loops, Host.x(viewpos), 10);
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(viewpos), 10);
		loopcaretselect dialog = Host.open(app, loopcaretselect.class);
		Host.pick((ListView) dialog.findViewById(R.id.caretselectlistview), choice);
	}

	@Test
	public void caretLoopMarkersCaretDialogZoomAndSnap() throws Exception {
		ReLoop app = Host.fresh();
		tapRuler(app, 300);
		assertEquals(300, globalSounds.caretleftpos);
		// Setting the caret at 300 also moves playback to sample 300 times the samples per view
		// division.
		assertEquals((long) (300 * globalSounds.samplesperviewdivision), globalSounds.currentsample);

		dragRuler(app, 165, 240);                                // the left loop marker
		assertEquals(240, globalSounds.loopleftpos);
		dragRuler(app, 470, 400);                                // the right loop marker
		assertEquals(400, globalSounds.looprightpos);

		caretDialog(app, 100, "Set Left Loop Caret");
		assertEquals(100, globalSounds.loopleftpos);
		caretDialog(app, 520, "Set Right Loop Caret");
		assertEquals(520, globalSounds.looprightpos);

		View zoomin = app.findViewById(R.id.zoominbutton), zoomout = app.findViewById(R.id.zoomoutbutton);
		// Zoom acts on ACTION_DOWN. From 1.0, one press in gives 2.0, two presses out halve it to
		// 1.0 and then 0.5, and one more press in doubles it back to 1.0.
		Host.touch(zoomin, MotionEvent.ACTION_DOWN, 5, 5);
		Host.touch(zoomin, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(2.0f, globalSounds.scale, 0);
		Host.touch(zoomout, MotionEvent.ACTION_DOWN, 5, 5);
		Host.touch(zoomout, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(0.5f, globalSounds.scale, 0);
		Host.touch(zoomin, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(1.0f, globalSounds.scale, 0);

		Host.wav("/sdcard/reloop/samples/tone.wav", Host.constant(22050, 8000));
		Host.sample(app, 0, "tone.wav");
		Host.menu(app, "1/4");
		// Under 1/4 snap an event dropped at 130 is expected at 120, while with No Snap the drop
		// at 333 stays where it is.
		Host.drag(app, 0, 130);
		assertEquals(120, globalSounds.track1.trackEvents.get(0).drawx);
		Host.menu(app, "No Snap");
		Host.drag(app, 0, 333);
		assertEquals(333, globalSounds.track1.trackEvents.get(1).drawx);
	}
}
