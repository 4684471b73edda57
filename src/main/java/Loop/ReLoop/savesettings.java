/*
 * Lets the user browse under /sdcard/reloop, starting at globalSounds.songsavesubfolder, and type
 * a song name, which is returned in the "savepatternname" extra with RESULT_OK. ShowPatternFiles
 * lists the current folder and prefixes each directory with "/". Tapping a directory descends into
 * it, and tapping a file copies its name into the edit box. Up drops the last path segment but
 * stops at "songs". The folder is kept in globalSounds rather than in this activity, so it remains
 * after the screen closes, and the result carries only the typed name.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class savesettings extends Activity {

	int ScreenWidth;
	int ScreenHeight;
	ListView savelist;
	EditText patternname;
	TextView filenametext;
	Button okbutton;
	Button upbutton;
	String selectedfilename;

	AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position,
                long id) {
        	boolean IsFile;
        	selectedfilename = (String)savelist.getItemAtPosition((int)id);
        	IsFile=true;
        	// Removes the "/" marker that ShowPatternFiles puts on directory names before testing
        	// the path.
        	selectedfilename=selectedfilename.replace("/", "");
        	File TestFile=new File("/sdcard/reloop/"+globalSounds.songsavesubfolder+"/"+selectedfilename);        	
        	if(TestFile.isDirectory())
        	{
        		IsFile=false;
        	}
        	if(!IsFile)
        	{
        		// Changes the shared global, so the next visit to this screen opens in this
        		// subfolder as well.
        		globalSounds.songsavesubfolder=globalSounds.songsavesubfolder+"/"+selectedfilename;
        		ShowPatternFiles();
        	}
        	if(IsFile)
        	{
        	// Copying a file's name into the edit box lets the user save over that file by
        	// pressing OK.
        	patternname.setText(selectedfilename);
        	}
        }
};
	
private View.OnClickListener btnOkClick = new View.OnClickListener()
{
	public void onClick(View v)
	{
	
		// The text is returned exactly as typed, with no check here for an empty name.
		String SelectedPatternname=patternname.getText().toString();
		
		   Intent i = new Intent();
		   i.putExtra("savepatternname",SelectedPatternname);
		   setResult(RESULT_OK,i);
		   finish();
	}
};

private View.OnClickListener saveupClick = new View.OnClickListener()
{
	public void onClick(View v)
	{
	
		String folder=globalSounds.songsavesubfolder;
		// The case-insensitive check leaves the root "songs" alone; "songs/live" is cut at its
		// last "/" to "songs".
		if(!folder.toLowerCase().equals("songs"))
		{
			int SlashPos=folder.lastIndexOf("/");
			folder=folder.substring(0, SlashPos);
			globalSounds.songsavesubfolder=folder;
			ShowPatternFiles();
		}
	}
};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.savesetting);
		// Keeps the soft keyboard hidden when the screen opens, so the file list is not covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		patternname = (EditText) findViewById(R.id.savesettingtext);
		upbutton = (Button) findViewById(R.id.saveupbutton);
		savelist = (ListView) findViewById(R.id.songloadlist);
		filenametext = (TextView) findViewById(R.id.songfilenametext);
		filenametext.setText("Song Filename");
		
		okbutton=(Button)findViewById(R.id.saveokbutton);
		okbutton.setOnClickListener(btnOkClick);
	
		upbutton=(Button)findViewById(R.id.saveupbutton);
		upbutton.setOnClickListener(saveupClick);
		
		ShowPatternFiles();
	}
	
	private void ShowPatternFiles()
	{
		try
		{
			File dir = new File ("/sdcard/reloop/"+globalSounds.songsavesubfolder);
			String[] children = dir.list();
			// A missing or non-directory folder returns null, and the list then keeps its previous
			// contents.
			if (children != null)
		    {
				for(int count=0;count<children.length;count++)
				{
					File test=new File("/sdcard/reloop/"+globalSounds.songsavesubfolder+"/"+children[count]);
					if(test.isDirectory())
					{
						// The "/" prefix marks a folder for both the user and listClick.
						children[count]="/"+children[count];
					}
				}
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
			    		R.layout.file2_row,children);
				savelist.setAdapter(spinnerArrayAdapter);
				savelist.setFocusable(true);
				savelist.setFocusableInTouchMode(true);
				savelist.setItemsCanFocus(true);
				savelist.setOnItemClickListener(listClick);
		    }
		}
		catch(Exception e)
		{
			// A listing failure only shows a short message and leaves the list unchanged.
			Toast temptoast;
			temptoast=Toast.makeText(this, new String("Error loading sample folder filenames\r\n"+e.getMessage()),
			Toast.LENGTH_SHORT);
			temptoast.show();
		}

}
}
