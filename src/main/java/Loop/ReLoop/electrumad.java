/*
 * Shows a bundled HTML page from the app's assets in a WebView; drumsample opens it when the
 * electrum exported folder is missing.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class electrumad extends Activity {
    int ScreenHeight;
    int ScreenWidth;
    WebView tempweb;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.helppage);
        tempweb=(WebView) this.findViewById(R.id.webhelp);
        tempweb.loadUrl("file:///android_asset/electrumad.htm"); 
    }
    
   
}
