/*
 * Shows a three-item menu that moves a loop caret in the shared globalSounds state to the position
 * held in caretsetpostemp, then redraws the main view and closes. The left caret moves only if the
 * new position is strictly left of the right caret, and the right caret moves only if it is
 * strictly right of the left one. A move that is refused leaves the menu open. The right caret is
 * also passed to trackObj.SetLoopEndPos while holding lockstring.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class loopcaretselect extends Activity {
	
	ListView caretlist;
	
	AdapterView.OnItemClickListener caretlistClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView parent, View v, int position,
                long id)
		{
			String selecteditem;
			
			// Items are told apart by their exact text, so these strings must match the labels set
			// up in onCreate.
			selecteditem = (String)caretlist.getItemAtPosition((int)id);
			
			if(selecteditem.compareTo("Cancel")==0)
			{
				finish();
			}
			if(selecteditem.compareTo("Set Left Loop Caret")==0)
			{
				// Equal positions are refused as well, so the left caret can never reach the right
				// one.
				if(globalSounds.caretsetpostemp<globalSounds.looprightpos)
				{
					if(globalSounds.looprightpos-globalSounds.caretsetpostemp<globalSounds.xspacing/4)
					{
					}
					globalSounds.loopleftpos=globalSounds.caretsetpostemp;
						
					globalSounds.mainview.invalidate();
					finish();
				}
			}
			if(selecteditem.compareTo("Set Right Loop Caret")==0)
			{
				if(globalSounds.caretsetpostemp>globalSounds.loopleftpos)
				{
					if(globalSounds.caretsetpostemp-globalSounds.loopleftpos<globalSounds.xspacing/4)
					{
					}
					globalSounds.looprightpos=globalSounds.caretsetpostemp;
				
					// Holding lockstring keeps the end-position update from running at the same
					// time as any other code that synchronizes on that object.
					synchronized (globalSounds.lockstring)
					{
						trackObj.SetLoopEndPos(globalSounds.looprightpos);
					}
					globalSounds.mainview.invalidate();
					finish();
				}
			}		
		}
	};
	
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loopcaretview);
		// While this menu is shown, the volume keys change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
		caretlist = (ListView)findViewById(R.id.caretselectlistview);		
		// The order of the labels sets the order of the menu; the click handler compares only the
		// text.
		String[] children={"Set Left Loop Caret","Set Right Loop Caret","Cancel"};
		        
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.file4_row,children);
		caretlist.setAdapter(spinnerArrayAdapter);
		caretlist.setFocusable(true);
		caretlist.setFocusableInTouchMode(true);
		caretlist.setItemsCanFocus(true);
		caretlist.setOnItemClickListener(caretlistClick);
		
	}
}
