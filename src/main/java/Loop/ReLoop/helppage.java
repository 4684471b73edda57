/*
 * Shows the bundled help page reloophelp.htm from the app's assets in a WebView; the activity does
 * nothing else.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class helppage extends Activity {

	  // Windows dimensions
	  int ScreenHeight;
	  int ScreenWidth;
	  WebView tempweb;

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.helppage);
	    tempweb = (WebView)findViewById(R.id.webhelp);
	    tempweb.loadUrl("file:///android_asset/reloophelp.htm");

	  }
	  
	  
	}
