/*
 * Lets the user browse folders under /sdcard/reloop and pick or type a name for an exported file,
 * which it returns to the calling activity. ShowPatternFiles lists the folder held in
 * globalSounds.exportsubfolder and marks subfolders with a leading slash. Clicking a folder
 * descends into it, and clicking a file copies its name into the text field. The up button moves
 * to the parent unless the folder is already "exported". OK returns the text field as the
 * "exportpatternname" extra with RESULT_OK, and the folder choice stays in globalSounds after this
 * activity closes.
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

public class exportwav extends Activity {

	TextView filenametext;
	String selectedfilename;
	
	  EditText patternname;
	  Button okbutton;
	  Button upbutton;
	  ListView savelist;
	  
	  // Windows dimensions
	  int ScreenHeight;
	  int ScreenWidth;
	  
	  // Opens a clicked folder or takes a clicked file name as the export name
	  AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is looked up by id, which for an ArrayAdapter equals the position. The
			// slash is then removed so that subfolder entries match their names on disk.
			selectedfilename = (String) savelist.getItemAtPosition((int)id);
			boolean IsFile = true;
			selectedfilename = selectedfilename.replace("/", "");
			File TestFile = new File("/sdcard/reloop/"+globalSounds.exportsubfolder+"/"+selectedfilename);
			if (TestFile.isDirectory()) {
				IsFile = false;
			}	
			
			if (!IsFile) {
				   // Appends the folder to the path, so "exported" becomes "exported/drums", then
				   // relists.
				   globalSounds.exportsubfolder = globalSounds.exportsubfolder+"/"+selectedfilename;
				   //Load the files in the chosen folder
				   ShowPatternFiles();
				}
			if (IsFile) patternname.setText(selectedfilename);
		}
		
		
		
		};
		
		  
	  
	  private View.OnClickListener btnOkClick = new View.OnClickListener() {
		  public void onClick(View v) {
			  String newPatternName = patternname.getText().toString();
			  
			  
			  // Package the results to be sent back
			    Intent i = new Intent();
			    // The text goes back exactly as typed, including an empty string.
			    i.putExtra("exportpatternname", newPatternName); 
			    setResult(RESULT_OK, i);
			    finish();
			  
		  }
		  };
			
		  private View.OnClickListener saveupClick = new View.OnClickListener() {
			  public void onClick(View v) {
				  String folder = globalSounds.exportsubfolder;
		    	// The comparison ignores case. Below the top, the path is cut at the last slash,
		    	// so "exported/drums/kicks" becomes "exported/drums".
		    	if (!folder.toLowerCase().equals("exported") ) {
		    		int SlashPos = folder.lastIndexOf("/");
		    		String parentfolder = folder.substring(0, SlashPos);
		    		globalSounds.exportsubfolder = parentfolder;
		    		ShowPatternFiles();
		    	}
			  }
			  };
			  
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.savesetting);

	    // Keeps the soft keyboard hidden when the activity opens, even though it has a text field.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	     
	    patternname =(EditText)findViewById(R.id.savesettingtext);
	    upbutton = (Button)findViewById(R.id.saveupbutton);
	    savelist = (ListView)findViewById(R.id.songloadlist);
	    filenametext = (TextView)findViewById(R.id.songfilenametext);
	    filenametext.setText("Export filename");
	    okbutton = (Button)findViewById(R.id.saveokbutton);
	    okbutton.setOnClickListener(btnOkClick);
	    upbutton = (Button)findViewById(R.id.saveupbutton);
	    upbutton.setOnClickListener(saveupClick);
	    
	    ShowPatternFiles();
	  }
	  
	  private void ShowPatternFiles() {
	  
		  try
		  {
			  	File dir = new File("/sdcard/reloop/"+globalSounds.exportsubfolder);
		        // list() returns null when the path is not a readable directory; the list view
		        // then keeps its previous contents.
		        String[] children = dir.list();
		        
		        // Refresh list with found files
		        
		        
		        if(children != null)
		        { 
		        	for(int count=0; count< children.length; count++)
		        	{
		        		File test = new File("/sdcard/reloop/"+globalSounds.exportsubfolder+"/"+children[count]);
		        		// A leading "/" marks subfolders in the list; onItemClick strips it again
		        		// before building paths.
		        		if (test.isDirectory()) children[count] = "/"+children[count];
		        	}

		            	// This is the array adapter, it takes the context of the activity as a 
		        	   // first parameter, the type of list view as a second parameter and your 
		        	   // array as a third parameter
		        	   ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
		        	       (
		        	           exportwav.this, 
		        	           R.layout.file2_row,
		        	           children 
		        	       );
		        	   savelist.setAdapter(spinnerArrayAdapter);
		        	   
		        	   savelist.setFocusable(true);
		           savelist.setFocusableInTouchMode(true);
		           savelist.setItemsCanFocus(true);
		           savelist.setOnItemClickListener(listClick);
		           
		              	
		        }
		   }
		   catch(Exception e)
		   {
		        Toast temptoast;
		       		 // Any failure while listing shows a short toast with the exception message
		       		 // instead of closing the activity.
		       		 temptoast = Toast.makeText(this, new String("Error loading sample folder filenames\r\n"+ e.getMessage()), Toast.LENGTH_SHORT);
		       		 temptoast.show();
		        
		       		 
		   }	
	  }
	}
