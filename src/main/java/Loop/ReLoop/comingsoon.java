package Loop.ReLoop;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows only the editcomingsoon layout and handles no input or state.
 */
public class comingsoon extends Activity {

	int ScreenWidth, ScreenHeight;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editcomingsoon);
	}

}
