/*
 * Edits one event of a half-second tone by touch. A long press and a drag move the event, and
 * dropping it on the left panel deletes it. A long press released in place enters a resize mode,
 * where edge drags, the pitch buttons and a volume fader change that event.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditEventsTest {
	@Test
	public void addMoveDeleteResizePitchAndVolume() throws Exception {
		ReLoop app = Host.withTone(0, 100);                      // added by a drag from the folder
		trackObj track = globalSounds.track1;
		// 20 pixels below the folder's touch point, on the first track's events.
		float y = Host.folder(0) + 20;

		assertEquals(1, track.trackEvents.size());
		assertEquals(100, track.trackEvents.get(0).drawx);
		assertEquals(track.defaultwidth, track.trackEvents.get(0).drawwidth);

		Host.longPress(app.loops, Host.x(110), y);               // move
		Host.touch(app.loops, MotionEvent.ACTION_MOVE, Host.x(210), y);
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(210), y);
		// The press at 110 is 10 units into the event, and that offset is kept: dropped at 210,
		// the event starts at 200.
		assertEquals(200, track.trackEvents.get(0).drawx);

		Host.longPress(app.loops, Host.x(210), y);               // delete on the left panel
		Host.touch(app.loops, MotionEvent.ACTION_MOVE, 10, y);
		Host.touch(app.loops, MotionEvent.ACTION_UP, 10, y);
		assertEquals(0, track.trackEvents.size());

		Host.drag(app, 0, 100);
		Host.longPress(app.loops, Host.x(110), y);               // long-press and release: resize mode
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(110), y);
		assertEquals(View.VISIBLE, app.findViewById(R.id.editvolumefader).getVisibility());
		assertTrue(app.pitchupbutton.isEnabled());
		int right = 100 + track.defaultwidth;
		// Pressing 10 units past the right edge grabs that edge; dragged to 260, the width becomes
		// 260 - 100 = 160.
		Host.touch(app.loops, MotionEvent.ACTION_DOWN, Host.x(right + 10), y);
		Host.touch(app.loops, MotionEvent.ACTION_MOVE, Host.x(260), y);
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(260), y);
		assertEquals(160, track.trackEvents.get(0).drawwidth);
		Host.longPress(app.loops, Host.x(110), y);
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(110), y);
		Host.touch(app.loops, MotionEvent.ACTION_DOWN, Host.x(90), y);   // the left arrow
		Host.touch(app.loops, MotionEvent.ACTION_MOVE, Host.x(60), y);
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(60), y);
		assertEquals(60, track.trackEvents.get(0).drawx);
		// The left arrow moves only the start: the right edge stays at 260, so the width is 260 -
		// 60 = 200.
		assertEquals(200, track.trackEvents.get(0).drawwidth);

		Host.longPress(app.loops, Host.x(110), y);
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(110), y);
		app.pitchupbutton.performClick();
		// One step up is a semitone, 100 × 2^(1/12) ≈ 105.9463; after two steps down it reads 100
		// × 2^(-1/12) ≈ 94.3874.
		assertEquals(105.9463f, track.GetEventPitch(1), 0.001f);
		app.pitchdownbutton.performClick();
		app.pitchdownbutton.performClick();
		assertEquals(94.3874f, track.GetEventPitch(1), 0.001f);
		assertEquals("-1", track.trackEvents.get(0).pitchvalstr);

		fadercontrol fader = app.findViewById(R.id.editvolumefader);    // the event's volume fader
		// Drawing places the knob, so newypos is set before the press at the knob's middle.
		Host.draw(fader);
		float knob = fader.newypos + globalSounds.mixerknobsizey / 2f;
		Host.touch(fader, MotionEvent.ACTION_DOWN, 10, knob);
		Host.touch(fader, MotionEvent.ACTION_MOVE, 10, knob + fader.getHeight() / 2f);
		Host.touch(fader, MotionEvent.ACTION_UP, 10, knob + fader.getHeight() / 2f);
		assertEquals(50, track.trackEvents.get(0).volume, 1);
		assertEquals(track.trackEvents.get(0).volume, track.GetSelectedEventVolume());
	}
}
