/*
 * Renders the whole song, or only its loop range, into a 16-bit stereo PCM WAV file on a
 * background thread while a progress bar follows it. onCreate picks the sample range, checks free
 * space and starts WriteWavFile on a new thread. WriteWavFile moves playback to the start and
 * forces the loop end to the export end. It then pulls buffers from trackObj and writes them after
 * a 44-byte header whose size fields are patched at the end. The UI thread and the writer share
 * keepworking and canStop: StopExporting clears the first and waits for the writer to set the
 * second, and Handler posts carry progress, errors and completion back to the UI thread.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class exportWavActivity extends Activity {

	  // WAV file header parts
	  static byte[] headerdata = { 'R', 'I', 'F', 'F' };

	  /**
	   * The 32 header bytes that follow the RIFF size field: the WAVE tag, the fmt chunk and the
	   * data tag. With "RIFF" and the two 4-byte size fields this makes a 44-byte header, so the
	   * data size field sits at offset 40.
	   */
	  static byte[] headerdata2 = { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 0x10, 0, 0, 0, // fmt chunk size
	    1, 0, // PCM
	    0x02, 0, // stereo
	    0x44, (byte)0xac, 0, 0, // samplerate
	    0x10, (byte)0xb1, 0x02, 0, // byte rate
	    0x04, 0, // block align
	    0x10, 0, // 16bit
	    'd', 'a', 't', 'a'
	   };

	  String ErrMessage = "";
	  ProgressBar fileprogress;
	  String wavfilename;
	  /**
	   * Loop right marker in view units, saved in onCreate. WriteWavFile overrides the loop end
	   * and loop state, so this value and loopactive are written back after an export has begun.
	   */
	  int oldendsamplepos;
	  boolean loopactive;
	  
	  // Windows dimensions
	  int ScreenHeight;
	  int ScreenWidth;
	  Handler PostHandler;
	  /**
	   * keepworking and canStop are volatile because the writer thread polls keepworking while the
	   * UI thread spins on canStop.
	   */
	  volatile boolean keepworking = false;
	  int filecount = 0;
	  int filemaxcount = 8;
	  Button cancelbutton;
	  int startsamplepos;
	  int stopsamplepos;
	  int buffersize = 1024;
	  /**
	   * Set true as soon as the export starts, and again on error, so DoneMsg and onDestroy always
	   * put back the saved loop settings once writing has begun.
	   */
	  boolean wascanceled = false;
	  /**
	   * Set true by the writer's finally block, or directly when the export never starts, so that
	   * StopExporting can return.
	   */
	  volatile boolean canStop = false;

	  // Stops the export, removes the partial file and closes the activity
	  View.OnClickListener cancellistener = new View.OnClickListener() {

			public void onClick(View v) {
				// The writer is stopped before the file is deleted, so the delete does not happen
				// while the file is still open for writing.
				StopExporting();
			  try {
				  
				  File outfile = new File("/sdcard/reloop/"+globalSounds.exportsubfolder,wavfilename+".wav");
				  if (outfile.exists()) outfile.delete();
			  } catch (Exception e) {}  
			  finish();
			  
			}
	  	
		};
	  	  
	  Runnable ShowMsg = new Runnable() {
		    public void run() {
		    	Toast temptoast;
        		 temptoast = Toast.makeText(exportWavActivity.this, "Error importing sample sounds: "+ErrMessage, Toast.LENGTH_LONG);
        		 temptoast.show();
		    }
		};

		Runnable DoneMsg = new Runnable() {
		    public void run() {
		     if (wascanceled) {
		      trackObj.SetLoopActive(loopactive);
		      trackObj.SetLoopEndPos(oldendsamplepos);
		     }
		     exportWavActivity.this.finish();
		    }
		};

		Runnable WriteWav = new Runnable() {
			  public void run() {
				  
			    WriteWavFile();
		  	}
		};
		Runnable postfileprogress = new Runnable() {
			  public void run() {
				  
			    // Posted once per written buffer. It adds 8 each time against a maximum of
			    // range/1024, so the bar can reach its end before the writing finishes.
			    filecount += 8;
			    fileprogress.setProgress(filecount);
		  	}
		};
	
		Runnable resetfileprogress = new Runnable() {
			  public void run() {
				  
			    filecount = 0;
			    fileprogress.setProgress(filecount);
			    fileprogress.setMax(filemaxcount);
		  	}
		};
		
		
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.exportlayout);
	    DisplayMetrics dm = new DisplayMetrics();
	      this.getWindowManager().getDefaultDisplay().getMetrics(dm);      
	      ScreenWidth = dm.widthPixels;
	      ScreenHeight = dm.heightPixels;

	      loopactive = globalSounds.loopison;
	      cancelbutton = (Button)findViewById(R.id.exportcancel);
		  cancelbutton.setOnClickListener(cancellistener);
	      
	      getWindow().setLayout(ScreenWidth, ScreenHeight);
	     PostHandler = new Handler();
	    
	    Bundle extras = getIntent().getExtras();

		  // get the export file name from the Intent
		  if (extras != null) {
	    wavfilename = extras.getString("exportname");
		  }

		  fileprogress = (ProgressBar) findViewById(R.id.exportprogress);
		  oldendsamplepos = globalSounds.looprightpos;

		  
		  if (!globalSounds.exportloop) {
			  // Converts view positions to sample positions. For example, loop markers 160 and 480
			  // at 275 samples per division give 44000 and 132000, a range of 88000 frames.
			  startsamplepos = (int)(trackObj.FindStartOfAllEvents()*globalSounds.samplesperviewdivision);
			  stopsamplepos = (int)(trackObj.FindEndOfAllEvents()*globalSounds.samplesperviewdivision);
		  }
		  else 
		  {
			  startsamplepos = (int)(globalSounds.loopleftpos*globalSounds.samplesperviewdivision); 
			  stopsamplepos = (int)(globalSounds.looprightpos*globalSounds.samplesperviewdivision); 
		  }	
		  
		  // With the same example, 88000 / 1024 gives a maximum of 85 by integer division.
		  filemaxcount = (stopsamplepos-startsamplepos)/buffersize;
		  fileprogress.setProgress(0);
		  fileprogress.setMax(filemaxcount);
		  
		  StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		  long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
		  // Each stereo frame takes 4 bytes, so 88000 frames need 352000 bytes. The 44 header
		  // bytes are not counted.
		  if (bytesAvailable < ((stopsamplepos-startsamplepos) * 4)) { // 2 bytes each channel
		   Toast temptoast;
		   temptoast = Toast.makeText(this, "Sorry, you do not have enough free space on your SDCARD to export this song.", Toast.LENGTH_LONG);
		   temptoast.show();
		   canStop = true; // don't attempt to stop in destructor
		   finish();
		  }
		  else {
		   wascanceled = true;
		   keepworking = true;
		   canStop = false;
		   DoWork();
		  }
	  }
	  
	  @Override
	  public void onDestroy() {
		  super.onDestroy();
		  StopExporting();
		  if (wascanceled) {
		   trackObj.SetLoopActive(loopactive);
		   trackObj.SetLoopEndPos(oldendsamplepos);
		  }
	  
	  }
	  
	  public void StopExporting() {
		  keepworking = false;
		  
		  // Busy-waits in 20 ms sleeps on the calling thread until the writer's finally block sets
		  // canStop. It returns at once if the writer has already ended or never started.
		  while (!canStop) {
			try {
			Thread.sleep(20);
			} catch (Exception e) {}
		  }
	  }
	  
	  private void DoWork() {
		  
		  Thread RunThread = new Thread(WriteWav);
		  RunThread.start();
	  }
	  
	  private void WriteWavFile() {
	   // dump buffer to WAV file
	   int counter;
	   short[] outdata;
	   int samplesplayed;
	   int currentsample;

	   // The playback position is saved here and restored after the loop, because the export
	   // drives playback through globalSounds.currentsample.
	   long oldcurrentsample = globalSounds.currentsample;
	   RandomAccessFile of = null;
	   
	   try {
		   
	   outdata = new short[16384];
	   samplesplayed = 0;
	   int totalbytesize = 0;

	   currentsample = startsamplepos;

	   // move playback to the export start position
	   globalSounds.currentsample = currentsample; 
	   trackObj.SetPlayingEventToCaret();
	   trackObj.SetLoopActive(true);
	   // The loop end is set back in view units so the end-loop trigger fires at the export end;
	   // for example, 132000 / 275 = 480.
	   trackObj.SetLoopEndPos((int)(stopsamplepos / globalSounds.samplesperviewdivision));
	 
	   // Strips any ".wav", so "song.wav" and "song" both end up as song.wav.
	   wavfilename = wavfilename.replace(".wav", "");

	   File outfile = new File("/sdcard/reloop/"+globalSounds.exportsubfolder,wavfilename+".wav");
	   if (outfile.exists()) outfile.delete();

	   outfile.createNewFile();

	   // In "rws" mode each write reaches storage synchronously, together with the file metadata.
	   of = new RandomAccessFile(outfile.getPath(), "rws");

	   ByteBuffer TempBuff;
	   TempBuff = ByteBuffer.allocate(outdata.length * 2);
	   TempBuff.order(ByteOrder.LITTLE_ENDIAN);

	   ByteBuffer datasizebuff;
	   ByteBuffer filesizebuff;
	   datasizebuff = ByteBuffer.allocate(4); // 32bit size
	   filesizebuff = ByteBuffer.allocate(4); // 32bit size
	   datasizebuff.order(ByteOrder.LITTLE_ENDIAN);
	   filesizebuff.order(ByteOrder.LITTLE_ENDIAN);
	   // Placeholder sizes: zero data bytes, and 0x24 as the RIFF size of a file with an empty
	   // data chunk. Both are rewritten after the loop.
	   datasizebuff.putInt(totalbytesize);
	   filesizebuff.putInt(0x24);

	   // write the WAV header, sizes are filled in afterwards
	   of.write(headerdata);
	   of.write(filesizebuff.array()); // file size

	   of.write(headerdata2);
	   of.write(datasizebuff.array()); // data size

	   // write actual data
	   while (keepworking) {
	    if (keepworking) {

	     // samplesplayed counts frames. The whole of outdata is copied into TempBuff, but only
	     // samplesplayed*4 bytes are written; for example, 1000 frames write 4000 of the 32768
	     // buffered bytes.
	     samplesplayed = trackObj.GetBuffer(currentsample, outdata) / 2;
	     currentsample += samplesplayed;

	     if (trackObj.IsEndLoopTriggered()) {
	     }		   
	     
	    
	     TempBuff.clear();
	     for (counter = 0; counter < outdata.length; counter++) {
	      TempBuff.putShort(outdata[counter]);
	     }

	     totalbytesize += samplesplayed * 4;

	     of.write(TempBuff.array(), 0, samplesplayed * 4);

	    
	     // Writing ends on the loop-end trigger, on reaching stopsamplepos, or when keepworking is
	     // cleared. The current buffer is always written before these checks.
	     if (trackObj.IsEndLoopTriggered()) {
	      break;
	     }

	     if (currentsample >= stopsamplepos) break;

	     PostHandler.post(postfileprogress);

	    }
	   }

	   datasizebuff.clear();
	   filesizebuff.clear();
	   datasizebuff.putInt(totalbytesize);
	   // The RIFF size counts everything after its own field, which is 36 header bytes plus the
	   // data; 352000 data bytes give 352036.
	   filesizebuff.putInt(totalbytesize+0x24);

	   of.seek(4);
	   of.write(filesizebuff.array());
	   // 4+4+0x20 = 40, the offset of the data size field after "RIFF", the RIFF size and
	   // headerdata2.
	   of.seek(4+4+0x20);
	   of.write(datasizebuff.array());

	   of.close();

	   } catch (Exception e) {
	   ErrMessage = e.getMessage();
	   if (of != null)
	     try { of.close(); } catch (Exception closeex) {}
	   // The exception text is shown through ShowMsg on the UI thread, because a Toast cannot be
	   // made on the writer thread.
	   PostHandler.post(ShowMsg);
	   wascanceled = true; 
	   } finally {
	     // Done in finally so that a waiting StopExporting returns whether the write succeeded or
	     // threw.
	     canStop = true;
	   }


	   globalSounds.currentsample = oldcurrentsample;
	   // DoneMsg closes the activity on the UI thread; onDestroy then finds canStop already set
	   // and does not wait.
	   PostHandler.post(DoneMsg);
	  }
	}
