package Loop.ReLoop;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.badlogic.gdx.audio.io.VorbisDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Unpacks the bundled "raw" assets: .ogg files are decoded to .wav in the demo samples folder, and
 * every other file goes to the songs folder. Returns "startup"="yes" only when no error occurred.
 */
public class unpackDemo extends Activity
{
	int ScreenHeight;
	int ScreenWidth;
	boolean WasError = false;
	String ErrMessage = "";
	
	int filecount = 0;
	/**
	 * Placeholder maximum until the worker thread counts the asset list.
	 */
	int filemaxcount = 8;    

	
	AssetManager am;
	
	Handler PostHandler;
	
	
	// Completion Messages..	
	Runnable ShowMsg = new Runnable()
	{
		public void run()
		{
			Toast temptoast = Toast.makeText(unpackDemo.this,"Error importing sample sounds: " + ErrMessage, Toast.LENGTH_LONG);
			temptoast.show();			
		}				
	};	
	
	Runnable DoneMsg = new Runnable()
	{
		public void run()
		{
			// DoneMsg is always posted after ShowMsg, so the error toast is queued before the
			// activity finishes without a result.
			if (WasError)
			{
				finish();	// the error is shown: no demo song to load
				return;
			}
			globalSounds.firsttimestartup = true;
			
			//Creating the intent to return if all is done...
			
			Intent i = new Intent();
			i.putExtra("startup", "yes");
							
			setResult(RESULT_OK,i);			
			
			finish();
			
		}
	};
	
	ProgressBar fileprogress;
	
	Runnable postfileprogress = new Runnable() {
		public void run()
		{
			filecount++;
			fileprogress.setProgress(filecount);
		}
	};

	Runnable resetfileprogress = new Runnable() {
		public void run()
		{
			filecount = 0;
			fileprogress.setProgress(0);
			fileprogress.setMax(filemaxcount);	
		}
	};
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unpackdemo);

    	  
	    //Get the screen size..
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    ScreenWidth = dm.widthPixels;
	    ScreenHeight = dm.heightPixels;
	    
	    getWindow().setLayout(ScreenWidth,ScreenHeight);
	    
		// Created on the UI thread, so runnables posted from the worker thread run on the UI
		// thread and may touch the views.
		PostHandler = new Handler();	    
	    
	    fileprogress = (ProgressBar)findViewById(R.id.unpackprogress);
	    
		am = getAssets();	    
	    
		fileprogress.setProgress(0);
		fileprogress.setMax(filemaxcount);	    	    
	    
	    DoWork();
	      
    }
    
    private void DoWork()
    {
    	WasError = false;
		//Copy the demo files from the assets, creating the demo folder if it doesn't exist yet..
    	try 
    	{
			// mkdir creates only the last folder, so /sdcard/reloop/samples must already exist.
			if (!new File("/sdcard/reloop/samples/demo").exists())
			{
				new File("/sdcard/reloop/samples/demo").mkdir();						
			}
			
			//Do the copy on a background thread..
			CopyAll();
		} 
    	catch (Exception e) 
    	{
			// Only failures before the thread starts land here; errors in the copy itself are
			// reported through ShowMsg.
			Toast temptoast = Toast.makeText(this,"Error importing sample sounds: " + e.getMessage(), Toast.LENGTH_SHORT);
			temptoast.show();	      		
		}
    }

	Runnable CopyDirs = new Runnable()
	{
		public void run()
		{
			CopyFiles();
		}
	};
    
    private void CopyFiles()
    {
	    	try
	    	{
	    		//Create our file list.
				String[] filelist;
				filelist = am.list("raw");
				
				// Put a .nomedia marker into the demo folder
				File nomediafile = new File("/sdcard/reloop/samples/demo",".nomedia");
				nomediafile.createNewFile();
				FileOutputStream nomediaout = new FileOutputStream(nomediafile);
				nomediaout.write(1);
				nomediaout.close();				

								
				filemaxcount = filelist.length;
				
				PostHandler.post(resetfileprogress);
								
		    	for (int count=0;count<filelist.length && !WasError ;count++)
				{
		    		String currfile = filelist[count];
		    		
		    		// If not an ogg file, copy it over as a song..
		    		if(!(currfile.endsWith(".ogg")))
		    		{
		    			// if it's a song, copy the data, otherwise decompress it
		    			AssetFileDescriptor sf = am.openFd("raw/" + currfile);
		    			// openFd works only on assets stored uncompressed in the package; any
		    			// other asset throws, which ends the whole import.
		    			long filesize = sf.getLength();
		    			sf.close();
				    	
		            	InputStream is = am.open("raw/" + currfile, AssetManager.ACCESS_BUFFER);
		            	byte[] tempdata = new byte[(int)filesize];
		            	is.read(tempdata);
		            	is.close();

		            	// rename the .png asset to a .sng file
		            	currfile = currfile.replace(".png", ".sng");
		            	File outfile = new File("/sdcard/reloop/songs",currfile);
		            	outfile.createNewFile();
		            	FileOutputStream fo = new FileOutputStream(outfile);
		            	fo.write(tempdata);		            	
		            	fo.close();
		            						    			
		    			continue;
		    		}		    		
		    		
				    // Info
				    AssetFileDescriptor af = am.openFd("raw/" + currfile);
				    long filesize = af.getLength();
				    af.close();
				    
				    //Create a temporary area to hold the file.
				    
				    //Read in the file..
	            	InputStream is = am.open("raw/" + currfile, AssetManager.ACCESS_BUFFER);
	            	byte[] tempdata = new byte[(int)filesize];
	            	is.read(tempdata);
	            	is.close();
		            		            	
	            	// Make an output file
	            	File outfile = new File("/sdcard/reloop/samples/demo",currfile);
	            	outfile.createNewFile();
	            	
	            	FileOutputStream fo = new FileOutputStream(outfile);
	            	fo.write(tempdata);
	            	fo.close();
	        		            	
	            	// Convert to WAV
	            	String outfilename = "/sdcard/reloop/samples/demo/" + currfile +".wav";
	            	// For example, "kick.ogg" gives "kick.ogg.wav", which becomes "kick.wav".
	            	// Every ".ogg" in the path is removed.
	            	outfilename = outfilename.replace(".ogg", "");
	            	// The decoder reads from a file path, so the asset is copied out first and the
	            	// copy is deleted afterwards.
	            	VorbisDecoder decoder = new VorbisDecoder("/sdcard/reloop/samples/demo/" + currfile,outfilename);
	            	short[] samples = new short[2048];

	            	decoder.createOutputHeader();
					while (decoder.readSamples(samples) > 0);
	            	decoder.closeOutputHeader();									
	            	decoder.dispose();	            	
	            	
	            	//Delete the original ogg file
	            	new File("/sdcard/reloop/samples/demo",currfile).delete();
	            	
					// Progress advances only for decoded .ogg files, not for copied songs.
					PostHandler.post(postfileprogress);
	            	
				}						
			} 
			catch (Exception e) 
			{
				// The first exception stops the remaining files from being processed.
				WasError = true;
				ErrMessage = e.getMessage();      	
	        	PostHandler.post(ShowMsg);		
			}	        			
			//Complete..				
			PostHandler.post(DoneMsg);
			
    		
    }
    
    private void CopyAll()
    {
    		Thread RunThread = new Thread(CopyDirs);
    		RunThread.start();   	
    }         
}
