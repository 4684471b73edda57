/*
 * Covers the Edit menu on two tracks. Undo removes a newly placed event, and a box selection is
 * copied and pasted at the caret with the events' spacing kept. A selection is then deleted. On a
 * short landscape screen, holding a selection box at the bottom edge scrolls at a steady pace.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class EditMenuTest {
	/** Edit.. Select, then a box dragged over two tracks between two timeline places. */
	static void select(ReLoop app, int from, int to) {
		Host.menu(app, "Select");
		Host.touch(app.loops, MotionEvent.ACTION_DOWN, Host.x(from), Host.folder(0));
		Host.touch(app.loops, MotionEvent.ACTION_MOVE, Host.x(to), Host.folder(1) + 20);
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(to), Host.folder(1) + 20);
	}

	@Test
	public void undoSelectCopyPasteDelete() throws Exception {
		ReLoop app = Host.withTone(0, 0);
		Host.sample(app, 1, "tone.wav");
		Host.drag(app, 1, 40);
		trackObj one = globalSounds.track1, two = globalSounds.track2;

		Host.drag(app, 0, 200);
		assertEquals(2, one.trackEvents.size());
		// Only the event dragged in at 200 goes; the one at 0 stays.
		Host.menu(app, "Undo");
		assertEquals(1, one.trackEvents.size());
		assertEquals(0, one.trackEvents.get(0).drawx);

		select(app, 10, 60);
		Host.menu(app, "Copy");
		TimelineTest.tapRuler(app, 320);
		Host.menu(app, "Paste");
		assertEquals(320, one.trackEvents.get(1).drawx);
		// The earliest selected event lands on the caret and the other keeps its 40-unit distance
		// from it.
		assertEquals(360, two.trackEvents.get(1).drawx);
		assertEquals(one.trackEvents.get(0).drawwidth, one.trackEvents.get(1).drawwidth);

		select(app, 330, 380);
		Host.menu(app, "Delete");
		assertEquals(1, one.trackEvents.size());
		assertEquals(1, two.trackEvents.size());
		// The box from 330 to 380 takes only the pasted events, so the originals at 0 and 40
		// remain.
		assertEquals(40, two.trackEvents.get(0).drawx);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")                  // a screen that shows only some of the tracks
	public void aSelectionHeldAtTheBottomEdgeScrollsAtOneSteadyPace() {
		ReLoop app = Host.fresh();
		Host.menu(app, "Select");
		float bottom = app.loops.getHeight() - 5;
		Host.touch(app.loops, MotionEvent.ACTION_DOWN, Host.x(100), Host.folder(0));
		for (int i = 0; i < 3; i++)
			Host.touch(app.loops, MotionEvent.ACTION_MOVE, Host.x(100), bottom);
		Host.later(650 + 2 * 110 + 50);                          // the first step, then two repeats
		// Three steps of yspacing / 16 each: the three MOVE events at one place must not add
		// steps.
		assertEquals(-3 * (globalSounds.yspacing / 16), globalSounds.yoffset);
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(100), bottom);
	}
}
