/*
 * Lets the user browse folders under /sdcard/reloop, starting at "songs", and pick a file whose
 * full path is returned in the "loadpattern" extra with RESULT_OK. ShowPatternFiles lists the
 * folder named by subfolder and marks each directory with a leading "/". Tapping a directory
 * appends it to subfolder and lists again. Tapping a file keeps its name in selectedfilename and
 * shows it. The up button drops the last path segment but stops at "songs", so all three listeners
 * read and write the shared subfolder string.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class loadsettings extends Activity {

	int ScreenWidth;
	int ScreenHeight;
	ListView filelist;
	TextView selectedname;
	String subfolder="songs";
	Button okbutton;
	Button browseupbutton;
	Spinner resolutionspin;
	String selectedfilename;

	AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position,
                long id) {
        	boolean IsFile;
        	selectedfilename = (String)filelist.getItemAtPosition((int)id);
        	IsFile=true;
        	// Removes the "/" marker that ShowPatternFiles put in front of directory names, so
        	// "/drums" becomes "drums" before the path is built.
        	selectedfilename=selectedfilename.replace("/", "");
        	File TestFile=new File("/sdcard/reloop/"+subfolder+"/"+selectedfilename);        	
        	if(TestFile.isDirectory())
        	{
        		IsFile=false;
        	}
        	if(!IsFile)
        	{
        		// Descends one level, so "songs" plus "drums" gives "songs/drums"; clearing the
        		// name keeps OK from returning a directory.
        		subfolder=subfolder+"/"+selectedfilename;
        		selectedfilename=null;
        		ShowPatternFiles();
        	}
        	if(IsFile)
        	{
        	selectedname.setText(selectedfilename);
        	}
        }
};
	
private View.OnClickListener btnOkClick = new View.OnClickListener()
{
	public void onClick(View v)
	{
		   // Stays null until a file is tapped, and is cleared again after going into a folder.
		   if (selectedfilename==null)
		   {
			   Toast.makeText(loadsettings.this, "You must click on or touch a song to select it first", Toast.LENGTH_SHORT).show();
			   return;
		   }
		   Intent i = new Intent();
		   // Builds the absolute path from the current folder, so "beat.wav" in "songs/drums"
		   // gives "/sdcard/reloop/songs/drums/beat.wav".
		   selectedfilename="/sdcard/reloop/"+subfolder+"/"+selectedfilename;
		   i.putExtra("loadpattern",selectedfilename);
		   setResult(RESULT_OK,i);
		   finish();
	}
};

private View.OnClickListener browseupClick = new View.OnClickListener()
{
	public void onClick(View v)
	{
		String folder=subfolder;
		// The case-insensitive root check leaves "songs" in place; otherwise "songs/drums/kick" is
		// cut at its last "/" to "songs/drums".
		if(!folder.toLowerCase().equals("songs"))
		{
			int SlashPos=folder.lastIndexOf("/");
			folder=folder.substring(0, SlashPos);
			subfolder=folder;
			ShowPatternFiles();
		}
	
	}
};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loadsetting);
		filelist = (ListView) findViewById(R.id.patternlist);
		selectedname = (TextView) findViewById(R.id.fileselectedtext);
		okbutton = (Button) findViewById(R.id.bpmokbuttonload);
		okbutton.setOnClickListener(btnOkClick);
	
		browseupbutton = (Button) findViewById(R.id.browseuppatternbutton);
		browseupbutton.setOnClickListener(browseupClick);
		
		// Fills the list for the starting folder "songs" once the views are found.
		ShowPatternFiles();
	}
	
	private void ShowPatternFiles()
	{
		try
		{
			File dir = new File ("/sdcard/reloop/"+subfolder);
			String[] children = dir.list();
			// list() returns null when the folder is missing or is not a directory; the list then
			// keeps whatever adapter it already had.
			if (children != null)
		    {
				for(int count=0;count<children.length;count++)
				{
					File test=new File("/sdcard/reloop/"+subfolder+"/"+children[count]);
					if(test.isDirectory())
					{
						// The leading "/" lets the user and listClick tell folders from files.
						children[count]="/"+children[count];
					}
				}
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
			    		R.layout.file2_row,children);
				filelist.setAdapter(spinnerArrayAdapter);
				filelist.setFocusable(true);
				filelist.setFocusableInTouchMode(true);
				filelist.setItemsCanFocus(true);
				// Registers the same click listener again each time the folder changes.
				filelist.setOnItemClickListener(listClick);
		    }
		}
		catch(Exception e)
		{
			// Any failure while listing only shows a short message, and the list stays as it was.
			Toast temptoast;
			temptoast=Toast.makeText(this, new String("Error loading sample folder filenames\r\n"+e.getMessage()),
			Toast.LENGTH_SHORT);
			temptoast.show();
		}

	}
}
