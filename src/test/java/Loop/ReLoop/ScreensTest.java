/*
 * Walks through three secondary screens: the help page, the Electrum page reached from the sample
 * browser, and the notice that the edit button opens after a long press selects an event.
 */
package Loop.ReLoop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void helpElectrumPageAndTheEditNotice() throws Exception {
		ReLoop app = Host.withTone(0, 0);
		Host.menu(app, "Help");
		helppage help = Host.open(app, helppage.class);
		assertEquals("file:///android_asset/reloophelp.htm", shadowOf((WebView) help.findViewById(R.id.webhelp)).getLastLoadedUrl());
		// Opening the asset throws if it is not packaged, so this proves the loaded URL names a
		// real file.
		app.getAssets().open("reloophelp.htm").close();

		Host.touch(app.loops, MotionEvent.ACTION_DOWN, 10, Host.folder(0));
		Host.touch(app.loops, MotionEvent.ACTION_UP, 10, Host.folder(0));
		drumsample browser = Host.open(app, drumsample.class);
		browser.findViewById(R.id.electrumselect).performClick();   // no /sdcard/electrum/exported
		electrumad page = Host.open(browser, electrumad.class);
		assertEquals("file:///android_asset/electrumad.htm", shadowOf((WebView) page.findViewById(R.id.webhelp)).getLastLoadedUrl());
		app.getAssets().open("electrumad.htm").close();

		// The long press lands at view position 10 in track 1's row, near the event that
		// withTone(0, 0) placed at 0.
		Host.longPress(app.loops, Host.x(10), Host.folder(0) + 20);
		Host.touch(app.loops, MotionEvent.ACTION_UP, Host.x(10), Host.folder(0) + 20);
		app.editbutton.performClick();
		comingsoon notice = Host.open(app, comingsoon.class);
		ViewGroup content = notice.findViewById(android.R.id.content);
		assertEquals("The event editor is coming soon.", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
