/*
 * Drives a loop sequencer's main screen. It fills the shared globalSounds state and wires buttons
 * and menu commands that edit tracks 1–10 under the globalSounds.lockstring monitor. Playback runs
 * on a background thread that pulls buffers from trackObj.GetBuffer into an AudioTrack. Startup
 * checks external storage, creates the tracks and folders, reads options.dat, then either loads
 * the autosaved tempfile.sng or schedules the demo unpack. Songs and options are CRLF-separated
 * text, read back in a fixed, version-gated line order. onPause autosaves unless IsOwnActivity
 * marks a pause caused by one of this activity's own dialogs, and StopPlaying ends playback
 * through the CreatingSound/canStop handshake.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.Stack;

/**
 * Holds UI references and playback-thread handles only. Song, track and view state lives in static
 * globalSounds fields, which outlive any one instance of this activity, so they are reset where
 * onCreate, New and onDestroy do it.
 */
public class ReLoop extends Activity
{
	/**
	 * Streaming output created by the playback thread in CreateSound and stopped and released by
	 * StopPlaying on the UI thread. Before the first play it is null. After a stop it still refers
	 * to the released track.
	 */
	AudioTrack audioTrack;
	/**
	 * Set true by the playback thread once its loop has exited. StopPlaying clears it first and
	 * then polls it, so it is volatile to make the thread's write visible to the waiting UI
	 * thread.
	 */
	volatile boolean canStop=false;
	/**
	 * Latest playback thread; CreateSound checks isAlive on it so a second quick PLAY does not
	 * start another one.
	 */
	Thread mBackground;
	/**
	 * Run flag of the playback loop: CreateSound sets it, StopPlaying clears it, and the thread
	 * reads it on every pass, hence volatile.
	 */
	volatile boolean CreatingSound=false;

	public loopView loops;
	Button mixerbutton;
	Button bpmbutton;
	public Button editbutton;
	Button loopbutton;
	Button recordbutton;
	/**
	 * Created on the UI thread in onCreate. It is static so the static UpdateCaret can post caret
	 * redraws from the playback thread onto the UI thread.
	 */
	static Handler updateUI;
	/**
	 * Used here only to post the delayed demo unpack on a first run.
	 */
	Handler unpackhandler;
	Button resetbutton;
	public Button pitchupbutton;
	public Button pitchdownbutton;
	Button playbutton;
	Button stopbutton;
	ImageView zoominbutton;
	ImageView zoomoutbutton;
	fadercontrol editvolumefader;
	/**
	 * Automation-record toggle, flipped by recordclick under lockstring.
	 */
	public boolean recording;
	public boolean userecording;
	/**
	 * First line of the last options or song file read. LoadOptions and LoadPatterns both
	 * overwrite it and gate every later field on its value.
	 */
	String versioncheck;
	
	/**
	 * Formats numbers with exactly one decimal digit, e.g. 120 as 120.0.
	 */
	DecimalFormat onePlace=new DecimalFormat("0.0");
	
	/**
	 * Second AudioTrack handle used by the pad-track helpers below; each helper that touches it
	 * checks it for null first.
	 */
	AudioTrack padtrack;
	
	/**
	 * Zooms out one step per press through the scales 4, 2, 1, 0.5, 0.25, keeping the same
	 * unscaled scroll position. At 0.25 a press leaves the scale unchanged.
	 */
	View.OnTouchListener zoomouttouch=new View.OnTouchListener()
	{

		public boolean onTouch(View v, MotionEvent m)
		{
			switch (m.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
					zoomoutbutton.setImageResource(R.drawable.zoomoutbuttonpressed);
					// Convert the scroll offset to unscaled units first, so multiplying by the new
					// scale below keeps the view on the same unscaled spot. E.g. xoffset 400 at
					// scale 2 becomes 200, then stays 200 at scale 1.
					globalSounds.xoffset=(int)(globalSounds.xoffset/globalSounds.scale);
					
					// The else-if chain moves exactly one level per press; with separate ifs, a
					// press at 4 would cascade all the way down to 0.25. Float equality is exact
					// here because every level is a power of two assigned from a literal.
					if (globalSounds.scale==4.0f)
					{
						globalSounds.scale=2.0f;
					}
					else
					if (globalSounds.scale==2.0f)
					{
						globalSounds.scale=1.0f;
					}
					else
					if (globalSounds.scale==1.0f)
					{
						globalSounds.scale=0.5f;
					}
					else
					if (globalSounds.scale==0.5f)
					{
						globalSounds.scale=0.25f;
					}
					
					globalSounds.xoffset=(int)(globalSounds.xoffset*globalSounds.scale);

					// Redraw so the new zoom appears; the view is not told the scale directly.
					loops.invalidate();
					break;
				// Release only restores the button image. All zoom work happens on press, so
				// holding the button down does not repeat the zoom.
				case MotionEvent.ACTION_UP:
					zoomoutbutton.setImageResource(R.drawable.zoomoutbutton);
					break;
			}

			// Returning true consumes the gesture, which keeps the ImageView delivering the
			// matching ACTION_UP.
			return true;
			
		}

	};	

	/**
	 * Mirror of zoomouttouch: one step per press up through 0.25, 0.5, 1, 2, 4, with the same
	 * divide-then-multiply of xoffset. E.g. xoffset 200 at scale 1 becomes 400 at scale 2, and a
	 * press at 4 leaves the scale at 4.
	 */
	View.OnTouchListener zoomintouch=new View.OnTouchListener()
	{

		public boolean onTouch(View v, MotionEvent m)
		{
			switch (m.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
					zoominbutton.setImageResource(R.drawable.zoominbuttonpressed);
					globalSounds.xoffset=(int)(globalSounds.xoffset/globalSounds.scale);
					
					if (globalSounds.scale==0.25f)
					{
						globalSounds.scale=0.5f;
					}
					else
					if (globalSounds.scale==0.5f)
					{
						globalSounds.scale=1.0f;
					}
					else
					if (globalSounds.scale==1.0f)
					{
						globalSounds.scale=2.0f;
					}
					else
					if (globalSounds.scale==2.0f)
					{
						globalSounds.scale=4.0f;
					}
					
					globalSounds.xoffset=(int)(globalSounds.xoffset*globalSounds.scale);

					loops.invalidate();
					break;
				case MotionEvent.ACTION_UP:
					zoominbutton.setImageResource(R.drawable.zoominbutton);
					break;
			}

			return true;
			
		}

	};	

	/**
	 * Lets the fader handle the touch first so its value moves, then copies that value to the
	 * selected event as a whole percentage; e.g. a fader at 0.756 stores 75. It runs on every
	 * touch action, moves included, so the event follows the drag.
	 */
	View.OnTouchListener eventvolumetouch=new View.OnTouchListener()
	{

		public boolean onTouch(View v, MotionEvent m)
		{
			v.onTouchEvent(m);
					globalSounds.selectedTrack.SetSelectedEventVolume((int)(100*editvolumefader.GetVolume()));
					loops.invalidate();


			return true;
			
		}

	};	
	
	/**
	 * Posted once, one second after a first-run onCreate. It clears firsttimestartup and opens the
	 * demo unpacker under request code 56; that result makes onActivityResult load demo.sng.
	 */
	public Runnable unpackDemoSong=new Runnable()
	{
		public void run()
		{
			globalSounds.firsttimestartup=false;
			Intent i=new Intent(ReLoop.this, unpackDemo.class);
			startActivityForResult(i, 56);
		}

	};	
	/**
	 * Message shown by GlobalErrorHandler; assign it before posting that runnable.
	 */
	String globalErrorString;
	/**
	 * Hides the window's progress indicator and shows globalErrorString as a long toast. It
	 * touches the window and shows toasts, so it has to run on the UI thread, for example through
	 * a Handler post.
	 */
	private Runnable GlobalErrorHandler=new Runnable()
	{
		public void run()
		{
			ReLoop.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
			Toast temptoast=Toast.makeText(ReLoop.this, globalErrorString, Toast.LENGTH_LONG);
			temptoast.show();
		}

	};	
	

    /**
     * Order matters here. Storage checks can finish the activity before any state exists. Shared
     * globals and track objects are created before the layout is used. Options are read before the
     * autosaved song. lockstring exists before the play, stop, loop and pitch listeners are
     * attached at the end.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
	    	boolean hassdcard=false;

	    	super.onCreate(savedInstanceState);
	        recording=false;
	        userecording=false;	    	
    		// Start with no edit mode active; menu commands such as Select switch CURRENTMODE
    		// later.
    		globalSounds.CURRENTMODE=globalSounds.NONE;
    		globalSounds.myfont=Typeface.createFromAsset(ReLoop.this.getAssets(), "fonts/lacuna.ttf");		

    		// These strings are the values of Android's Environment MEDIA_* state constants. Each
    		// failure shows a toast and finishes the activity before any shared state is set up,
    		// which is why onDestroy has to cope with loops still being null.
    		if (Environment.getExternalStorageState().equals("nofs"))
    		{
					Toast temptoast=Toast.makeText(this, "Sorry, your SDCARD is not formatted properly! Please format it!", Toast.LENGTH_LONG);
					temptoast.show();
					this.finish();
    		}
    		else
    		if (Environment.getExternalStorageState().equals("shared"))
    		{
					Toast temptoast=Toast.makeText(this, "Your SDCARD appears to be in use already, please stop sharing it with a PC or other", Toast.LENGTH_LONG);
					temptoast.show();
					this.finish();
    		}
    		else
    		if (Environment.getExternalStorageState().equals("unmountable"))
    		{
					Toast temptoast=Toast.makeText(this, "Your SDCARD is disconnected and cannot re-connect. Try rebooting your device.", Toast.LENGTH_LONG);
					temptoast.show();
					this.finish();
    		}
    		else	        
	        {
		        // Any state other than mounted, such as removed or unmounted, lands in the
		        // no-sdcard branch below.
		        hassdcard=Environment.getExternalStorageState().equals(
			              Environment.MEDIA_MOUNTED);
		        
				if (!hassdcard)
				{
					Toast temptoast=Toast.makeText(this, "Sorry, but you need an sdcard installed to use RELOOP!", Toast.LENGTH_LONG);
					temptoast.show();
					this.finish();
				}
				else
				if (Environment.getExternalStorageState().equals("mounted_ro"))
				{
					Toast temptoast=Toast.makeText(this, "Sorry, your SDCARD not writeable for some reason, it's read only!", Toast.LENGTH_LONG);
					temptoast.show();
					this.finish();
				}
				else
				{
					unpackhandler=new Handler();
					
					// mainactivity and mainview let code outside this class reach the activity and
					// its view; onDestroy nulls both.
					globalSounds.mainactivity=this;
					// Created here on the UI thread, so runnables posted to it from the playback
					// thread run on the UI thread.
					updateUI=new Handler();
			        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
					
					
					// The globalSounds fields are static and keep values from a previous instance
					// of the activity in the same process, so the playback flag and master volume
					// are reset here.
					globalSounds.IsPlaying=false;
					globalSounds.globalVolume=1.00f;

					// Eleven track objects are created. This file saves, loads and clears only
					// track1 to track10; track11 is just initialized and muted below.
					globalSounds.track1=new trackObj();
					globalSounds.track2=new trackObj();
					globalSounds.track3=new trackObj();
					globalSounds.track4=new trackObj();
					globalSounds.track5=new trackObj();
					globalSounds.track6=new trackObj();
					globalSounds.track7=new trackObj();
					globalSounds.track8=new trackObj();
					globalSounds.track9=new trackObj();
					globalSounds.track10=new trackObj();
					globalSounds.track11=new trackObj();
					
					
					
					// Three preferences restore the tip state. firstrun (default true) drives
					// showusertips; lastusertipstate is the usermode stored by onPause;
					// showselecthelptip is cleared by TurnOffSelectShowTip.
					SharedPreferences settings = getSharedPreferences(globalSounds.PREFS_NAME, MODE_PRIVATE);
					boolean tips=settings.getBoolean("firstrun", true);
					globalSounds.showusertips=tips;				

					settings = getSharedPreferences(globalSounds.PREFS_NAME, MODE_PRIVATE);
					int tipsstate=settings.getInt("lastusertipstate", 0);
					globalSounds.usermode=tipsstate;			

					settings = getSharedPreferences(globalSounds.PREFS_NAME, MODE_PRIVATE);
					globalSounds.showselecthelptip=settings.getBoolean("showselecthelptip", true);		
					
					// Stored in static globalSounds fields, so they are reloaded on each onCreate
					// and shared by any code that reads those fields.
					globalSounds.leftselarrow=getResources().getDrawable(R.drawable.leftarrow);
					globalSounds.rightselarrow=getResources().getDrawable(R.drawable.rightarrow);
					globalSounds.leftposcaret=getResources().getDrawable(R.drawable.playcaret);
					globalSounds.leftloopcaret=getResources().getDrawable(R.drawable.leftloopcaret);
					globalSounds.rightloopcaret=getResources().getDrawable(R.drawable.rightloopcaret);
					globalSounds.soundloadtip=getResources().getDrawable(R.drawable.soundloadtip);
					globalSounds.soundloadtip2=getResources().getDrawable(R.drawable.soundloadtip2);
					globalSounds.soundloadtip3=getResources().getDrawable(R.drawable.soundloadtip3);
					globalSounds.soundloadtip4=getResources().getDrawable(R.drawable.longpresstip);
					globalSounds.selecttip=getResources().getDrawable(R.drawable.selecteventtip);

					
					// SCREENLAYOUT_SIZE_MASK isolates the size bits of screenLayout. Only
					// extra-large screens get the larger spacing, padding, caret and arrow sizes;
					// other sizes keep whatever globalSounds already holds.
					Configuration config = getResources().getConfiguration();
					int size=(config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

					if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE)
					{
						globalSounds.yspacing=120;
						globalSounds.defaultyspacing=120;
						globalSounds.xtrackpadding=80;
						globalSounds.ytrackpadding=40;
						globalSounds.caretwidth=60;
						globalSounds.arrowwidth=80;
					}
					
					setContentView(R.layout.main);
					
					config = getResources().getConfiguration();
					size=(config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

					// On extra-large screens the orientation follows the sensor; other screen
					// sizes keep their default orientation.
					if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE)
					{
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					
					// The fader's touch listener is eventvolumetouch, which forwards each event to
					// the fader before reading its value.
					editvolumefader=(fadercontrol)findViewById(R.id.editvolumefader);
					editvolumefader.setOnTouchListener(eventvolumetouch);
					editvolumefader.setText("Volume");
					
					stopbutton=(Button)findViewById(R.id.stopbutton);
					playbutton=(Button)findViewById(R.id.playbutton);
					pitchupbutton=(Button)findViewById(R.id.pitchupbutton);
					pitchdownbutton=(Button)findViewById(R.id.pitchdownbutton);
					bpmbutton=(Button)findViewById(R.id.bpmbutton);
					mixerbutton=(Button)findViewById(R.id.mixerbutton);
					editbutton=(Button)findViewById(R.id.propertybutton);
					loopbutton=(Button)findViewById(R.id.loopbutton);
					
      				stopbutton.setTypeface(globalSounds.myfont);
      				playbutton.setTypeface(globalSounds.myfont);
      				
      				pitchupbutton.setTypeface(globalSounds.myfont);
      				pitchdownbutton.setTypeface(globalSounds.myfont);
      				bpmbutton.setTypeface(globalSounds.myfont);
      				mixerbutton.setTypeface(globalSounds.myfont);
      				editbutton.setTypeface(globalSounds.myfont);
      				loopbutton.setTypeface(globalSounds.myfont);


					zoominbutton=(ImageView)findViewById(R.id.zoominbutton);
					zoomoutbutton=(ImageView)findViewById(R.id.zoomoutbutton);

					zoominbutton.setOnTouchListener(zoomintouch);
					zoomoutbutton.setOnTouchListener(zoomouttouch);
					
					recordbutton=(Button)findViewById(R.id.RecordButton);
					recordbutton.setOnClickListener(recordclick);

					// loopView gets its back-reference to this activity before any options or
					// track data are loaded.
					loops=(loopView)findViewById(R.id.loopView);
					loops.setParentActivity(this);
			
					// Each track gets its number, a colour and two drawables, the second being the
					// gray one in every case. Tracks above 6 reuse the drawables of lower tracks.
					globalSounds.track1.Init(1, Color.RED, getResources().getDrawable(R.drawable.track1), getResources().getDrawable(R.drawable.graytrack));
					globalSounds.track2.Init(2, Color.BLUE, getResources().getDrawable(R.drawable.track2), getResources().getDrawable(R.drawable.graytrack));
					globalSounds.track3.Init(3, Color.YELLOW, getResources().getDrawable(R.drawable.track3), getResources().getDrawable(R.drawable.graytrack));
					globalSounds.track4.Init(4, Color.GREEN, getResources().getDrawable(R.drawable.track4patch), getResources().getDrawable(R.drawable.graytrack));
					globalSounds.track5.Init(5, Color.MAGENTA, getResources().getDrawable(R.drawable.track5), getResources().getDrawable(R.drawable.graytrack));
					globalSounds.track6.Init(6, Color.BLUE, getResources().getDrawable(R.drawable.track6), getResources().getDrawable(R.drawable.graytrack));
					globalSounds.track7.Init(7, Color.RED, getResources().getDrawable(R.drawable.track6), getResources().getDrawable(R.drawable.graytrack));
					globalSounds.track8.Init(8, Color.YELLOW, getResources().getDrawable(R.drawable.track6), getResources().getDrawable(R.drawable.graytrack));
					globalSounds.track9.Init(9, Color.BLUE, getResources().getDrawable(R.drawable.track2), getResources().getDrawable(R.drawable.graytrack));
					globalSounds.track10.Init(10, Color.GREEN, getResources().getDrawable(R.drawable.track4patch), getResources().getDrawable(R.drawable.graytrack));
					globalSounds.track11.Init(11, Color.BLUE, getResources().getDrawable(R.drawable.track2), getResources().getDrawable(R.drawable.graytrack));
					// Track 11 starts muted; nothing in this file saves, loads or unmutes it.
					globalSounds.track11.setTrackMute(true);
					
					
					// firstrun becomes true when the reloop folder or its samples folder has to be
					// created. It then selects the demo unpack instead of loading the autosave.
					boolean firstrun=false;
					
					try
					{
						// Paths are hard-coded under /sdcard/reloop. songs, exported and samples
						// are created with mkdir, which needs the parent to exist already, hence
						// the parent is made first.
						File savedir=new File("/sdcard/reloop");	
						if (savedir.exists()==false)
						{
							savedir.mkdir();
							firstrun=true;
						}
						File songdir=new File("/sdcard/reloop/songs");	
						if (songdir.exists()==false)
						{
							songdir.mkdir();
						}
						File exportdir=new File("/sdcard/reloop/exported");	
						if (exportdir.exists()==false)
						{
							exportdir.mkdir();
						}
						File sampledir=new File("/sdcard/reloop/samples");	
						if (sampledir.exists()==false)
						{
							sampledir.mkdir();
							firstrun=true;
							// .nomedia tells Android's media scanner to skip the samples folder.
							// Both branches create it when it is missing, so a deleted marker
							// comes back on the next start.
							File nomediaf=new File("/sdcard/reloop/samples", ".nomedia");	
							if (nomediaf.exists()==false)
							{
								nomediaf.createNewFile();
							}
						}
						else
						{
							File nomediaf=new File("/sdcard/reloop/samples", ".nomedia");	
							if (nomediaf.exists()==false)
							{
								nomediaf.createNewFile();
							}						
						}

					}
					catch (Exception ex)
					{
						Toast temptoast=Toast.makeText(this, "Sorry, I have encountered an error on startup: "+ex.getMessage(), Toast.LENGTH_LONG);
						temptoast.show();
						this.finish();
					}
					
                    // Class-level trackObj resets run before options or any song are loaded, so
                    // those loads start from cleared shared data.
                    trackObj.ClearAllEvents();
                    trackObj.ClearSoundData();
                    
					
					
					globalSounds.mainview=loops;

					// Options come first because LoadOptions sets loopison and buffersize. The
					// loop button colour below and every later playback thread read those values.
					LoadOptions("/sdcard/reloop/options.dat");					
		
					// new String creates an object distinct from the interned literal, so only
					// code that locks on globalSounds.lockstring shares this monitor. It must
					// exist before the playback thread or any editing handler synchronizes on it.
					globalSounds.lockstring=new String("LOCK");
					// BPM-derived settings are initialized here; a song load later stores its own
					// bpm and calls this again.
					loopView.InitBPMSettings();
			
					// A false return only warns; startup goes on without those buffers.
					if (trackObj.InitSoundBuffers()==false)
					{
	                    Toast temptoast=Toast.makeText(this,"Could not allocate buffers for pitch", Toast.LENGTH_LONG);
	                    temptoast.show();
					}
					
					// Normal starts restore the autosave. With IsTemp true, LoadPatterns ignores
					// the path given and reads /sdcard/reloop/tempfile.sng.
					if (firstrun==false)
					{
						LoadPatterns("/sdcard/reloop", true);
					}
					else
					{
						// Posting with a one-second delay starts the unpack activity after
						// onCreate has returned rather than from inside it.
						unpackhandler.postDelayed(unpackDemoSong, 1000);
					}
					
					// Guard for an empty or inverted loop range, e.g. both ends at 0 after a first
					// run. The defaults are 160 and 480 scaled by DPIVAL, so 240 and 720 at DPIVAL
					// 1.5.
					if (globalSounds.looprightpos<=globalSounds.loopleftpos)
					{
						globalSounds.loopleftpos=(int)(160*globalSounds.DPIVAL);
						globalSounds.looprightpos=(int)(480*globalSounds.DPIVAL);
					}

					// Pushed to trackObj after the correction above, so it sees the final right
					// edge of the loop.
					trackObj.SetLoopEndPos(globalSounds.looprightpos);
					
					
					
					playbutton.setOnClickListener(playclick);
					stopbutton.setOnClickListener(stopclick);
					pitchupbutton.setOnClickListener(pitchupclick);
					pitchdownbutton.setOnClickListener(pitchdownclick);
					// Pitch and edit buttons start disabled. pitchupclick and pitchdownclick also
					// act only in RESIZING_EVENT mode.
					pitchupbutton.setEnabled(false);
					pitchdownbutton.setEnabled(false);
					editbutton.setEnabled(false);
					bpmbutton.setOnClickListener(bpmclicklistener);
					mixerbutton.setOnClickListener(mixerclick);
					editbutton.setOnClickListener(editclick);
					loopbutton.setOnClickListener(loopclick);
					
					
					// The loop button colour mirrors loopison: red when on, black when off.
					// loopclick, New and LoadPatterns follow the same convention.
					if (globalSounds.loopison==true)
					{
                  		loopbutton.setTextColor(Color.RED);
					}
					else
					{
                  		loopbutton.setTextColor(Color.BLACK);
					}
					
					
					// Fresh undo stack holding the track indices that the Undo command pops;
					// stackdepth takes its STACK_DEPTH default.
					globalSounds.undostack=new Stack<Integer>();
					globalSounds.stackdepth=globalSounds.STACK_DEPTH;
					
					 // Listens for call-state changes so an incoming ring stops playback;
					 // onDestroy unregisters with LISTEN_NONE.
					 TelephonyManager telmanager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE); 
					 telmanager.listen(telephonestate,PhoneStateListener.LISTEN_CALL_STATE);
				}
	        }
    }
    
    /**
     * Inverse of eventvolumetouch: the event's whole-percent volume is divided by 100 for the
     * fader, e.g. 75 becomes 0.75. globalSounds.selectedTrack must be set before this is called.
     */
    public void SetVolumeFaderToEvent()
    {
    	editvolumefader.SetVolume(globalSounds.selectedTrack.GetSelectedEventVolume() / 100.0f);
    }
    
    @Override
    public void onStart()
    {
    	
    	
    	super.onStart();
    }
    
    
    @Override
    public void onStop()
    {
    	super.onStop();
    }
    
    /**
     * Runs on the UI thread. The null check covers posts from the playback thread that arrive
     * after onDestroy has cleared mainview.
     */
    public static Runnable updateLoopViewCaret=new Runnable()
    {
        public void run()
        {
        	if (globalSounds.mainview!=null)
        		globalSounds.mainview.UpdateCaretPos();
        }
    };    
    
    /**
     * Called from the playback thread after every buffer. It posts instead of touching the view
     * because views may only be changed on the UI thread. updateUI must already have been created
     * by onCreate.
     */
    public static void UpdateCaret()
    {
    	updateUI.post(updateLoopViewCaret);
    }      
    
    /**
     * Writes false under the firstrun key, the same key onCreate reads into showusertips, so the
     * tips stay off on later starts. commit writes synchronously.
     */
    public void TurnOffShowUserTips()
    {
        SharedPreferences settings = getSharedPreferences(globalSounds.PREFS_NAME, MODE_PRIVATE); 
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("firstrun", false);          
        globalSounds.showusertips=false;
        editor.commit();
    }

    /**
     * Same pattern for the select tip. The preference and the in-memory flag are cleared together,
     * so the current session and later starts agree.
     */
    public void TurnOffSelectShowTip()
    {
        SharedPreferences settings = getSharedPreferences(globalSounds.PREFS_NAME, MODE_PRIVATE); 
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("showselecthelptip", false);          
        globalSounds.showselecthelptip=false;
        editor.commit();
    }

    public void ShowCaretSelectDialog()
    {
        Intent i = new Intent(ReLoop.this, loopcaretselect.class);
        startActivity(i);    
    }
    
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it straight to
     * the fader.
     */
    public void ShowVolumeFader(int showornot)
    {
    	editvolumefader.setVisibility(showornot);
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}   
    
	
	
	
	
	public void playCurrentPadTrack()
	{
		
	}
	
	
    /**
     * Releases padtrack without stopping it first and ignores any exception; onDestroy calls it
     * after StopPlaying.
     */
    public void releaseAllPadTracks()
    {
    	try
    	{
    		if (padtrack!=null)
	    		padtrack.release();
    	}
    	catch (Exception ex)
    	{
    	}
    }


    /**
     * Opens the sample picker under request code 12; onActivityResult loads the chosen file into
     * globalSounds.selectedTrack.
     */
    public void LoadSample()
    {
        Intent i = new Intent(ReLoop.this, drumsample.class);
        startActivityForResult(i, 12);     
    }	

	/**
	 * Each request code has its own if, and the codes are distinct, so at most one branch runs.
	 * The codes are: 56 demo unpack, 674 New prompt, 34 export name, 12 sample choice, 14 song
	 * load, 13 song save.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	  // Cancelled dialogs return before any branch reads the data extras.
	  if (resultCode==RESULT_CANCELED)
	  {
		  return;
	  }
	  
	  if (requestCode==56)
	  {
		  // demo.sng from the songs folder is loaded as a regular named song, and showfirstrun is
		  // raised before the redraw.
		  LoadPatterns("/sdcard/reloop/songs/demo.sng",false);
		  globalSounds.showfirstrun=true;
		  loops.invalidate();
	  }
	 
		
	  if (requestCode==674)
	  {
		  String result;
		  result="";
		  // Only the exact answer YES clears the song; any other value keeps it.
		  result=data.getExtras().getString("overwriteanswer");
		  if (result.compareTo("YES")==0)
		  {
			  // Playback stops before the tracks are emptied, so the audio thread is not reading
			  // them meanwhile.
			  StopPlaying();
			  ResetPlayback();
			  // Unlike Clear All, New also drops each track's sound, resets its volume to 0.5 and
			  // unmutes it.
			  globalSounds.track1.removeAllEvents();
              globalSounds.track2.removeAllEvents();
              globalSounds.track3.removeAllEvents();
              globalSounds.track4.removeAllEvents();
              globalSounds.track5.removeAllEvents();
              globalSounds.track6.removeAllEvents();
              globalSounds.track7.removeAllEvents();
              globalSounds.track8.removeAllEvents();
              globalSounds.track9.removeAllEvents();
              globalSounds.track10.removeAllEvents();
              
              globalSounds.track1.removeSound();
              globalSounds.track2.removeSound();
              globalSounds.track3.removeSound();
              globalSounds.track4.removeSound();
              globalSounds.track5.removeSound();
              globalSounds.track6.removeSound();
              globalSounds.track7.removeSound();
              globalSounds.track8.removeSound();
              globalSounds.track9.removeSound();
              globalSounds.track10.removeSound();
              
              globalSounds.track1.SetVolume(0.5f);
              globalSounds.track2.SetVolume(0.5f);
              globalSounds.track3.SetVolume(0.5f);
              globalSounds.track4.SetVolume(0.5f);
              globalSounds.track5.SetVolume(0.5f);
              globalSounds.track6.SetVolume(0.5f);
              globalSounds.track7.SetVolume(0.5f);
              globalSounds.track8.SetVolume(0.5f);
              globalSounds.track9.SetVolume(0.5f);
              globalSounds.track10.SetVolume(0.5f);

              globalSounds.track1.setTrackMute(false);
              globalSounds.track2.setTrackMute(false);
              globalSounds.track3.setTrackMute(false);
              globalSounds.track4.setTrackMute(false);
              globalSounds.track5.setTrackMute(false);
              globalSounds.track6.setTrackMute(false);
              globalSounds.track7.setTrackMute(false);
              globalSounds.track8.setTrackMute(false);
              globalSounds.track9.setTrackMute(false);
              globalSounds.track10.setTrackMute(false);

              globalSounds.track1.clearVolumeAutomation();
              globalSounds.track2.clearVolumeAutomation();
              globalSounds.track3.clearVolumeAutomation();
              globalSounds.track4.clearVolumeAutomation();
              globalSounds.track5.clearVolumeAutomation();
              globalSounds.track6.clearVolumeAutomation();
              globalSounds.track7.clearVolumeAutomation();
              globalSounds.track8.clearVolumeAutomation();
              globalSounds.track9.clearVolumeAutomation();
              globalSounds.track10.clearVolumeAutomation();
              
              globalSounds.track1.clearFilterCutoffAutomation();
              globalSounds.track2.clearFilterCutoffAutomation();
              globalSounds.track3.clearFilterCutoffAutomation();
              globalSounds.track4.clearFilterCutoffAutomation();
              globalSounds.track5.clearFilterCutoffAutomation();
              globalSounds.track6.clearFilterCutoffAutomation();
              globalSounds.track7.clearFilterCutoffAutomation();
              globalSounds.track8.clearFilterCutoffAutomation();
              globalSounds.track9.clearFilterCutoffAutomation();
              globalSounds.track10.clearFilterCutoffAutomation();

              globalSounds.track1.clearFilterResonanceAutomation();
              globalSounds.track2.clearFilterResonanceAutomation();
              globalSounds.track3.clearFilterResonanceAutomation();
              globalSounds.track4.clearFilterResonanceAutomation();
              globalSounds.track5.clearFilterResonanceAutomation();
              globalSounds.track6.clearFilterResonanceAutomation();
              globalSounds.track7.clearFilterResonanceAutomation();
              globalSounds.track8.clearFilterResonanceAutomation();
              globalSounds.track9.clearFilterResonanceAutomation();
              globalSounds.track10.clearFilterResonanceAutomation();

              globalSounds.track1.clearDelayTimeAutomation();
              globalSounds.track2.clearDelayTimeAutomation();
              globalSounds.track3.clearDelayTimeAutomation();
              globalSounds.track4.clearDelayTimeAutomation();
              globalSounds.track5.clearDelayTimeAutomation();
              globalSounds.track6.clearDelayTimeAutomation();
              globalSounds.track7.clearDelayTimeAutomation();
              globalSounds.track8.clearDelayTimeAutomation();
              globalSounds.track9.clearDelayTimeAutomation();
              globalSounds.track10.clearDelayTimeAutomation();

              globalSounds.track1.clearDelayFeedbackAutomation();
              globalSounds.track2.clearDelayFeedbackAutomation();
              globalSounds.track3.clearDelayFeedbackAutomation();
              globalSounds.track4.clearDelayFeedbackAutomation();
              globalSounds.track5.clearDelayFeedbackAutomation();
              globalSounds.track6.clearDelayFeedbackAutomation();
              globalSounds.track7.clearDelayFeedbackAutomation();
              globalSounds.track8.clearDelayFeedbackAutomation();
              globalSounds.track9.clearDelayFeedbackAutomation();
              globalSounds.track10.clearDelayFeedbackAutomation();
              
			  trackObj.ClearAllEvents();
			  
			  // The loop range returns to the DPIVAL-scaled defaults and looping turns off; the
			  // loop button colour is set by hand to match.
			  globalSounds.loopleftpos=(int)(160*globalSounds.DPIVAL);
			  globalSounds.looprightpos=(int)(480*globalSounds.DPIVAL);
			  globalSounds.loopison=false;
              loopbutton.setTextColor(Color.BLACK);
              globalSounds.usermode=globalSounds.USER_FILE_NEW;
              
              loops.invalidate();
		  }
	  }
	  
	  if (requestCode==34)
	  {
			// Playback stops before the export activity starts; an empty name means nothing is
			// exported.
			StopPlaying();
		  String result;
		  result="";
		  result=data.getExtras().getString("exportpatternname");
		  if (result.length()>0)
		  {
	        Intent i = new Intent(this, exportWavActivity.class);
	        i.putExtra("exportname", result);
	        startActivity(i); 
		  }
	  }

	  if (requestCode==12)
	  {
		  String result;
		  result="";
		  result=data.getExtras().getString("selectedsamplefile");
		  if (result.length()>0)
		  {
			  // While playing, the sample is swapped inside the lock that the playback thread
			  // holds around GetBuffer. The playing event is re-aligned to the caret before the
			  // lock is released. When stopped, no lock is taken.
			  if (globalSounds.IsPlaying==true)
			  {
				  synchronized(globalSounds.lockstring)
				  {
					  ReLoop.this.LoadSound(globalSounds.selectedTrack, result);
					  trackObj.SetPlayingEventToCaretNoLock();
				  }
			  }
			  else
			  {
				  ReLoop.this.LoadSound(globalSounds.selectedTrack, result);
			  }
			  
			  loops.invalidate();
		  }
	  }		  
	  
	  if (requestCode==14)
	  {
		  String result;
		  result="";
		  result=data.getExtras().getString("loadpattern");
		  // The chosen path is loaded as a named song rather than the autosave, which also turns
		  // looping off.
		  LoadPatterns(result,false);
		  loops.invalidate();
          
          // Undo entries refer to the previous song's track edits, so the stack is replaced after
          // loading.
          globalSounds.undostack=new Stack<Integer>();
          globalSounds.stackdepth=globalSounds.STACK_DEPTH;
		  
	  }
	  if (requestCode==13)
	  {
		  String result;
		  result="";
		  result=data.getExtras().getString("savepatternname");
		  // Saved under the name from the dialog; SavePatterns adds .sng and creates any
		  // subfolder.
		  SavePatterns(result,false);
	  }
	}	
	
	
	
	/**
	 * Stops and releases padtrack only when it reports STATE_INITIALIZED, and ignores errors.
	 * stopAllPadTracks does the same but reports errors in a toast.
	 */
	public void stopCurrentPadTrack()
	{
		try
		{
			if (padtrack!=null)
			{
				if (padtrack.getState()==AudioTrack.STATE_INITIALIZED)
				{
					padtrack.stop();
					padtrack.release();
				}
			}
		}
		catch (Exception ex)
		{
			
		}
	}

 
    public void stopAllPadTracks()
    {
    	try
    	{
	    	if (padtrack!=null)
			{
				if (padtrack.getState()==AudioTrack.STATE_INITIALIZED)
				{
					padtrack.stop();
					padtrack.release();
				}
			}
		}
		catch (Exception ex)
		{	
	    	Toast temptoast=Toast.makeText(this, "Error trying to stop sound: "+ex.getMessage(), Toast.LENGTH_LONG);
	        temptoast.show();
		}

    }
    
    /**
     * Stops the playback thread with a handshake. canStop is cleared before CreatingSound, so a
     * true value left from an earlier run cannot end the wait early. The loop then sees
     * CreatingSound false and its finally block sets canStop. Only after that is the AudioTrack
     * stopped and released, so the thread is done writing by then. Before the first play
     * audioTrack is null: the call throws, and the empty catch leaves only the two flag changes.
     */
    public void StopPlaying()
    {
    	canStop=false;
       CreatingSound=false;
       try
       {
			if (audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
			{
				// Polls every 20 ms on the calling thread, usually the UI thread. The wait lasts
				// about one pass of the playback loop: one GetBuffer, one blocking write and a 20
				// ms sleep.
				while (canStop==false)
				{
					Thread.sleep(20);
				}
				
				audioTrack.stop();
				audioTrack.release();
				globalSounds.IsPlaying=false;	
			}
       }
       catch (Exception ex)
       {
       }
    }
    
	/**
	 * Stops playback when the phone starts ringing; other call states are ignored.
	 */
	private PhoneStateListener telephonestate=new PhoneStateListener() 
	{

    	public void onCallStateChanged(int state, String incomingNumber)
    	{
    		if(state == TelephonyManager.CALL_STATE_RINGING)
    		{
    			StopPlaying();
    		}
    	}
    };    
    
    
    /**
     * Stops playback and clears the events and sounds of tracks 1–10. It then unregisters the call
     * listener and nulls the static references to this activity and its view, so late posts and
     * other callers see null.
     */
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	if (loops==null)
    		return;	// onCreate finished early: no tracks, nothing to release
        StopPlaying();
        releaseAllPadTracks();
        
        trackObj.ClearAllEvents();
        trackObj.ClearSoundData();
       
        globalSounds.track1.removeAllEvents();
        globalSounds.track2.removeAllEvents();
        globalSounds.track3.removeAllEvents();
        globalSounds.track4.removeAllEvents();
        globalSounds.track5.removeAllEvents();
        globalSounds.track6.removeAllEvents();
        globalSounds.track7.removeAllEvents();
        globalSounds.track8.removeAllEvents();
        globalSounds.track9.removeAllEvents();
        globalSounds.track10.removeAllEvents();
        globalSounds.track1.removeSound();
        globalSounds.track2.removeSound();
        globalSounds.track3.removeSound();
        globalSounds.track4.removeSound();
        globalSounds.track5.removeSound();
        globalSounds.track6.removeSound();
        globalSounds.track7.removeSound();
        globalSounds.track8.removeSound();
        globalSounds.track9.removeSound();
        globalSounds.track10.removeSound();
        
		 TelephonyManager telmanager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE); 
		 telmanager.listen(telephonestate,PhoneStateListener.LISTEN_NONE);
		 
		 globalSounds.undostack.clear();
		 globalSounds.undostack=null;
		 globalSounds.mainview=null;
		 globalSounds.mainactivity=null;
    }
    
    /**
     * Autosaves the song to tempfile.sng and the settings to options.dat on every pause, except
     * one flagged by IsOwnActivity. The Save Song and BPM handlers set that flag just before
     * opening their dialogs. The flag is then cleared so the next pause autosaves again. The
     * usermode is stored every time for onCreate to restore.
     */
    @Override
    protected void onPause()
	{
		super.onPause();
		if (globalSounds.IsOwnActivity==false)
		{
			SavePatterns("/sdcard/reloop", true);
			SaveOptions("/sdcard/reloop/options.dat");
		}
		globalSounds.IsOwnActivity=false;
		
        SharedPreferences settings = getSharedPreferences(globalSounds.PREFS_NAME, MODE_PRIVATE); 
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lastusertipstate", globalSounds.usermode);         
        
		editor.commit();
		
	}
    
    /**
     * Writes options.dat as CRLF-terminated lines in the V4 order LoadOptions expects. The order
     * is: version tag, draw-waves 0/1, loop 0/1, buffersize multiplier, audio priority 0/1. E.g.
     * waves on, loop off, buffersize 4 and priority off give V4, 1, 0, 4, 0. Errors are ignored.
     */
    private void SaveOptions(String filename)
    {
    	try
    	{
    		File tempf=new File("/sdcard/reloop/options.dat");
    		FileOutputStream of=new FileOutputStream(tempf);

    		of.write(new String("V4"+"\r\n").getBytes());
    		
    		if (globalSounds.drawWaves)
    		{
    			of.write(new String("1"+"\r\n").getBytes());
    		}
    		else
    		{
    			of.write(new String("0"+"\r\n").getBytes());
    		}
    		
    		if (globalSounds.loopison)
    		{
    			of.write(new String("1"+"\r\n").getBytes());
    		}
    		else
    		{
    			of.write(new String("0"+"\r\n").getBytes());
    		}

			String buffsizestring=new Integer(globalSounds.buffersize).toString();
			of.write(new String(buffsizestring+"\r\n").getBytes());
			
    		if (globalSounds.usepriority)
    		{
    			of.write(new String("1"+"\r\n").getBytes());
    		}
    		else
    		{
    			of.write(new String("0"+"\r\n").getBytes());
    		}
    		
    		of.close();
    	}
    	catch (Exception ex)
    	{
    		
    	}
    }
    
    /**
     * Reads only the fields a given version holds: V2 has waves and loop, V3 adds buffersize, V4
     * adds priority; an unknown tag changes nothing. readLine accepts the CRLF endings that
     * SaveOptions writes. A flag line other than 0 or 1 leaves its setting unchanged, and a
     * missing or zero-length file keeps all defaults.
     */
    private void LoadOptions(String filename)
    {
    	BufferedReader loadfile=null;
    	try
    	{
			File optionsfile=new File(filename);
    		
		    if (optionsfile.exists()&&(optionsfile.length()!=0))
		    {
		    	loadfile = new BufferedReader(new FileReader(optionsfile));
		    	
		    	versioncheck=loadfile.readLine();
		    	
		    	if ((versioncheck.compareTo("V2")==0)||(versioncheck.compareTo("V3")==0)||(versioncheck.compareTo("V4")==0))
		    	{
		    		String showwavesoption=loadfile.readLine();
		    		if (showwavesoption.compareTo("0")==0)
		    		{
		    			globalSounds.drawWaves=false;
		    		}
		    		if (showwavesoption.compareTo("1")==0)
		    		{
		    			globalSounds.drawWaves=true;
		    		}
		    		
		    		String playloopedoption=loadfile.readLine();
		    		if (playloopedoption.compareTo("0")==0)
		    		{
		    			globalSounds.loopison=false;
		    		}
		    		if (playloopedoption.compareTo("1")==0)
		    		{
		    			globalSounds.loopison=true;
		    		}	  
					// Keeps trackObj's loop state in step with the loopison value just loaded.
					trackObj.SetLoopActive(globalSounds.loopison);
		    	}	    			    	

		    	if ((versioncheck.compareTo("V3")==0)||(versioncheck.compareTo("V4")==0))
		    	{
					String buffersize=loadfile.readLine();
					// new Integer throws on a non-number, which ends the read before the later
					// options.
					globalSounds.buffersize=new Integer(buffersize);
		    	}	    	
		    	
		    	if (versioncheck.compareTo("V4")==0)
		    	{
		    		String usepriority=loadfile.readLine();
		    		if (usepriority.compareTo("0")==0)
		    		{
		    			globalSounds.usepriority=false;
		    		}
		    		if (usepriority.compareTo("1")==0)
		    		{
		    			globalSounds.usepriority=true;
		    		}	  		    		
		    	}
		    	loadfile.close();
		    }		    	
    	}
    	catch (Exception ex)
    	{
    		// A bad number or a short file stops reading; settings read before the failure stay
    		// applied.
    		if (loadfile!=null)
    			try { loadfile.close(); } catch (Exception closeex) {}
    	}
    }
    
    /**
     * Writes a V8 song as CRLF lines in the exact order LoadPatterns reads. The header is: tag,
     * DPIVAL, master volume times 1000, bpm, unscaled xoffset, caret, loop left, loop right. Then
     * come groups of lines for tracks 1–10: sample file, mute, volume, three delay lines, three
     * filter lines, three distortion lines and five automation strings, ending with each track's
     * events. A new field must go at the same spot in both methods. IsTemp writes
     * /sdcard/reloop/tempfile.sng and ignores result.
     */
    private void SavePatterns(String result, boolean IsTemp)
    {
		FileOutputStream of=null;
		try
		{
			boolean DirectoryGood=true;
			if (IsTemp==false)
			{
				// A name with slashes gets its folders created below the save subfolder. E.g.
				// live/set1 creates .../live here and later writes .../live/set1.sng.
				if (result.contains("/"))
				{
					int temploc=result.lastIndexOf("/");
					String tempresult=result.substring(0,temploc);
					try
					{
						File tempf=new File("/sdcard/reloop/"+globalSounds.songsavesubfolder+"/"+tempresult);
						tempf.mkdirs();
						DirectoryGood=true;
					}
					catch (Exception ex)
					{
						Toast.makeText(this, "Error saving song...\r\n"+ex.getMessage(),Toast.LENGTH_SHORT).show();
						DirectoryGood=false;
					}			
				}
			}
			if (DirectoryGood)
			{
				
		    	File saveFile=new File("/sdcard/reloop/","tempfile.sng");
		    	if (IsTemp==false)
		    	{
		    		// Strips .sng so the extension is added exactly once; mix.sng and mix both
		    		// save as mix.sng.
		    		if (result.endsWith(".sng"))
		    			result=result.replace(".sng", "");
		    		saveFile=new File("/sdcard/reloop/"+globalSounds.songsavesubfolder+"/",result+".sng");
		    	}
		    	of=new FileOutputStream(saveFile);

	    		
	    		of.write(new String("V8"+"\r\n").getBytes());
		    	
		    	// DPIVAL is stored so LoadPatterns can rescale the caret and loop positions on a
		    	// screen of another density.
		    	Float dpistr=new Float(globalSounds.DPIVAL);
		    	of.write(new String(dpistr.toString()+"\r\n").getBytes());
	    		
	    		// Stored as integer thousandths: 0.85 is written as 850, and LoadPatterns divides
	    		// by 1000.
	    		Integer volint=new Integer((int)(globalSounds.globalVolume*1000));
	    		of.write(new String(volint.toString()+"\r\n").getBytes());

		    	Float bpmstr=new Float(globalSounds.bpm);
		    	of.write((bpmstr.toString()+"\r\n").getBytes());
		    	
		    	// xoffset is divided by the current zoom so the file holds an unscaled offset.
		    	// E.g. -400 at scale 2 saves -200, and loading multiplies by whatever scale is
		    	// then active.
		    	Integer xoff=new Integer((int)(globalSounds.xoffset/globalSounds.scale));
		    	of.write((xoff.toString()+"\r\n").getBytes());
		    	
		    	Integer caretpos=new Integer(globalSounds.caretleftpos);
		    	of.write((caretpos.toString()+"\r\n").getBytes());

		    	Integer leftlooppos=new Integer(globalSounds.loopleftpos);
		    	of.write((leftlooppos.toString()+"\r\n").getBytes());

		    	Integer rightlooppos=new Integer(globalSounds.looprightpos);
		    	of.write((rightlooppos.toString()+"\r\n").getBytes());
		    	
		    	// If a track's samplefilename is null, string concatenation writes the text null,
		    	// which LoadSound skips when reading back.
		    	of.write((globalSounds.track1.samplefilename+"\r\n").getBytes());
		    	of.write((globalSounds.track2.samplefilename+"\r\n").getBytes());
		    	of.write((globalSounds.track3.samplefilename+"\r\n").getBytes());
		    	of.write((globalSounds.track4.samplefilename+"\r\n").getBytes());
		    	of.write((globalSounds.track5.samplefilename+"\r\n").getBytes());
		    	of.write((globalSounds.track6.samplefilename+"\r\n").getBytes());
		    	of.write((globalSounds.track7.samplefilename+"\r\n").getBytes());
		    	of.write((globalSounds.track8.samplefilename+"\r\n").getBytes());
		    	of.write((globalSounds.track9.samplefilename+"\r\n").getBytes());
		    	of.write((globalSounds.track10.samplefilename+"\r\n").getBytes());

		    	// Mute flags are written as 1 or 0; the loader treats any non-zero integer as
		    	// muted.
		    	if (globalSounds.track1.getTrackMute())
		    	{
		    		of.write(new String("1"+"\r\n").getBytes());
		    	}
		    	else
		    	{
		    		of.write(new String("0"+"\r\n").getBytes());
		    	}
		    	
		    	if (globalSounds.track2.getTrackMute())
		    	{
		    		of.write(new String("1"+"\r\n").getBytes());
		    	}
		    	else
		    	{
		    		of.write(new String("0"+"\r\n").getBytes());
		    	}
		    	
		    	if (globalSounds.track3.getTrackMute())
		    	{
		    		of.write(new String("1"+"\r\n").getBytes());
		    	}
		    	else
		    	{
		    		of.write(new String("0"+"\r\n").getBytes());
		    	}
		    	
		    	if (globalSounds.track4.getTrackMute())
		    	{
		    		of.write(new String("1"+"\r\n").getBytes());
		    	}
		    	else
		    	{
		    		of.write(new String("0"+"\r\n").getBytes());
		    	}
		    	
		    	if (globalSounds.track5.getTrackMute())
		    	{
		    		of.write(new String("1"+"\r\n").getBytes());
		    	}
		    	else
		    	{
		    		of.write(new String("0"+"\r\n").getBytes());
		    	}
		    	
		    	if (globalSounds.track6.getTrackMute())
		    	{
		    		of.write(new String("1"+"\r\n").getBytes());
		    	}
		    	else
		    	{
		    		of.write(new String("0"+"\r\n").getBytes());
		    	}
		    	
		    	if (globalSounds.track7.getTrackMute())
		    	{
		    		of.write(new String("1"+"\r\n").getBytes());
		    	}
		    	else
		    	{
		    		of.write(new String("0"+"\r\n").getBytes());
		    	}
		    	
		    	if (globalSounds.track8.getTrackMute())
		    	{
		    		of.write(new String("1"+"\r\n").getBytes());
		    	}
		    	else
		    	{
		    		of.write(new String("0"+"\r\n").getBytes());
		    	}
		    	
		    	if (globalSounds.track9.getTrackMute())
		    	{
		    		of.write(new String("1"+"\r\n").getBytes());
		    	}
		    	else
		    	{
		    		of.write(new String("0"+"\r\n").getBytes());
		    	}
		    	
		    	if (globalSounds.track10.getTrackMute())
		    	{
		    		of.write(new String("1"+"\r\n").getBytes());
		    	}
		    	else
		    	{
		    		of.write(new String("0"+"\r\n").getBytes());
		    	}		    	

		    	
		    	// Float.toString output such as 0.5 parses back unchanged through new Float on
		    	// load.
		    	of.write((new String(new Float(globalSounds.track1.GetVolume()).toString()+"\r\n")).getBytes());
		    	of.write((new String(new Float(globalSounds.track2.GetVolume()).toString()+"\r\n")).getBytes());
		    	of.write((new String(new Float(globalSounds.track3.GetVolume()).toString()+"\r\n")).getBytes());
		    	of.write((new String(new Float(globalSounds.track4.GetVolume()).toString()+"\r\n")).getBytes());
		    	of.write((new String(new Float(globalSounds.track5.GetVolume()).toString()+"\r\n")).getBytes());
		    	of.write((new String(new Float(globalSounds.track6.GetVolume()).toString()+"\r\n")).getBytes());
		    	of.write((new String(new Float(globalSounds.track7.GetVolume()).toString()+"\r\n")).getBytes());
		    	of.write((new String(new Float(globalSounds.track8.GetVolume()).toString()+"\r\n")).getBytes());
		    	of.write((new String(new Float(globalSounds.track9.GetVolume()).toString()+"\r\n")).getBytes());
		    	of.write((new String(new Float(globalSounds.track10.GetVolume()).toString()+"\r\n")).getBytes());
		    	
		    	// Each SaveDelay, SaveFilter and SaveDistortion call writes three lines for one
		    	// track; exceptions inside them are swallowed, so the following lines are still
		    	// written.
		    	SaveDelay(of, globalSounds.track1);
		    	SaveDelay(of, globalSounds.track2);
		    	SaveDelay(of, globalSounds.track3);
		    	SaveDelay(of, globalSounds.track4);
		    	SaveDelay(of, globalSounds.track5);
		    	SaveDelay(of, globalSounds.track6);
		    	SaveDelay(of, globalSounds.track7);
		    	SaveDelay(of, globalSounds.track8);
		    	SaveDelay(of, globalSounds.track9);
		    	SaveDelay(of, globalSounds.track10);

		    	SaveFilter(of, globalSounds.track1);
		    	SaveFilter(of, globalSounds.track2);
		    	SaveFilter(of, globalSounds.track3);
		    	SaveFilter(of, globalSounds.track4);
		    	SaveFilter(of, globalSounds.track5);
		    	SaveFilter(of, globalSounds.track6);
		    	SaveFilter(of, globalSounds.track7);
		    	SaveFilter(of, globalSounds.track8);
		    	SaveFilter(of, globalSounds.track9);
		    	SaveFilter(of, globalSounds.track10);

		    	SaveDistortion(of, globalSounds.track1);
		    	SaveDistortion(of, globalSounds.track2);
		    	SaveDistortion(of, globalSounds.track3);
		    	SaveDistortion(of, globalSounds.track4);
		    	SaveDistortion(of, globalSounds.track5);
		    	SaveDistortion(of, globalSounds.track6);
		    	SaveDistortion(of, globalSounds.track7);
		    	SaveDistortion(of, globalSounds.track8);
		    	SaveDistortion(of, globalSounds.track9);
		    	SaveDistortion(of, globalSounds.track10);
		    	
		    	of.write((globalSounds.track1.getVolumeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track2.getVolumeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track3.getVolumeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track4.getVolumeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track5.getVolumeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track6.getVolumeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track7.getVolumeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track8.getVolumeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track9.getVolumeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track10.getVolumeAutomationData()+"\r\n").getBytes());

		    	of.write((globalSounds.track1.getFilterCutoffAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track2.getFilterCutoffAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track3.getFilterCutoffAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track4.getFilterCutoffAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track5.getFilterCutoffAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track6.getFilterCutoffAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track7.getFilterCutoffAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track8.getFilterCutoffAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track9.getFilterCutoffAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track10.getFilterCutoffAutomationData()+"\r\n").getBytes());
		    	
		    	of.write((globalSounds.track1.getFilterResonanceAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track2.getFilterResonanceAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track3.getFilterResonanceAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track4.getFilterResonanceAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track5.getFilterResonanceAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track6.getFilterResonanceAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track7.getFilterResonanceAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track8.getFilterResonanceAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track9.getFilterResonanceAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track10.getFilterResonanceAutomationData()+"\r\n").getBytes());
		    	
		    	of.write((globalSounds.track1.getDelayTimeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track2.getDelayTimeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track3.getDelayTimeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track4.getDelayTimeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track5.getDelayTimeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track6.getDelayTimeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track7.getDelayTimeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track8.getDelayTimeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track9.getDelayTimeAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track10.getDelayTimeAutomationData()+"\r\n").getBytes());
		    	
		    	of.write((globalSounds.track1.getDelayFeedbackAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track2.getDelayFeedbackAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track3.getDelayFeedbackAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track4.getDelayFeedbackAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track5.getDelayFeedbackAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track6.getDelayFeedbackAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track7.getDelayFeedbackAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track8.getDelayFeedbackAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track9.getDelayFeedbackAutomationData()+"\r\n").getBytes());
		    	of.write((globalSounds.track10.getDelayFeedbackAutomationData()+"\r\n").getBytes());
		    	
		    	// Events come last. LoadPatterns reads exactly one line per track for them, so
		    	// each track's SaveEvents output must stay on a single line.
		    	globalSounds.track1.SaveEvents(of);
		    	globalSounds.track2.SaveEvents(of);
		    	globalSounds.track3.SaveEvents(of);
		    	globalSounds.track4.SaveEvents(of);
		    	globalSounds.track5.SaveEvents(of);
		    	globalSounds.track6.SaveEvents(of);
		    	globalSounds.track7.SaveEvents(of);
		    	globalSounds.track8.SaveEvents(of);
		    	globalSounds.track9.SaveEvents(of);
		    	globalSounds.track10.SaveEvents(of);
		    	
		    	of.close();
		    	
		    	// Autosaves stay silent; only named saves show the saved message.
		    	if (IsTemp==false)
		    		Toast.makeText(this, R.string.savedmessage,Toast.LENGTH_SHORT).show();
			}	
		}
		catch (Exception ex)
		{
			// Failures show a toast and close the stream if it was opened.
			Toast.makeText(this, "Error saving song...\r\n"+ex.getMessage(),Toast.LENGTH_SHORT).show();
			if (of!=null)
				try { of.close(); } catch (Exception closeex) {}
		}
    }
    
    /**
     * Writes three lines, in the order LoadDelay reads them: on/off as true or false, the delay
     * length as an integer, and the feedback as a float.
     */
    private void SaveDelay(FileOutputStream of, trackObj trackin)
    {
    	try
    	{
	    	Boolean tempbool=new Boolean(trackin.getTrackDelayOnOff());
	    	of.write((tempbool.toString()+"\r\n").getBytes());
	    	
	    	Integer tempint=new Integer(trackin.getTrackDelayLength());
	    	of.write((tempint.toString()+"\r\n").getBytes());

	    	Float tempfloat=new Float(trackin.getTrackDelayFeedback());
	    	of.write((tempfloat.toString()+"\r\n").getBytes());
    	}
    	catch (Exception ex)
    	{
    		
    	}
    }

    /**
     * Same three-line layout for the filter: on/off, cutoff, resonance, matching LoadFilter.
     */
    private void SaveFilter(FileOutputStream of, trackObj trackin)
    {
    	try
    	{    	
        	Boolean tempbool=new Boolean(trackin.getTrackFilterOnOff());
        	of.write((tempbool.toString()+"\r\n").getBytes());
        	
        	Float tempcutoff=new Float(trackin.getTrackFilterCutoff());
        	of.write((tempcutoff.toString()+"\r\n").getBytes());

        	Float tempfloat=new Float(trackin.getTrackFilterResonance());
        	of.write((tempfloat.toString()+"\r\n").getBytes());
    	}
    	catch (Exception ex)
    	{
    		
    	}
    }
    
    /**
     * Same three-line layout for distortion: on/off, threshold, gain, matching LoadDistortion.
     */
    private void SaveDistortion(FileOutputStream of, trackObj trackin)
    {
    	try
    	{    	
        	Boolean tempbool=new Boolean(trackin.getTrackDistortionOnOff());
        	of.write((tempbool.toString()+"\r\n").getBytes());
        	
        	Float tempthreshold=new Float(trackin.getTrackDistortionThreshold());
        	of.write((tempthreshold.toString()+"\r\n").getBytes());

        	Float tempfloat=new Float(trackin.getTrackDistortionGain());
        	of.write((tempfloat.toString()+"\r\n").getBytes());
    	}
    	catch (Exception ex)
    	{
    		
    	}
    }
    
    /**
     * Reads the three lines SaveDelay wrote. new Boolean yields true only for the text true in any
     * letter case, so anything else switches the delay off. Length and feedback are applied
     * together through setTrackDelay. A parse error silently skips the rest of this track's delay.
     */
    private void LoadDelay(BufferedReader br, trackObj trackin)
    {
    	try
    	{
	    	String line;
	    	line=br.readLine();
	    	Boolean tempbool=new Boolean(line);
	    	trackin.setTrackDelayOnOff(tempbool);
	    	
	    	line=br.readLine();
	    	Integer tempint=new Integer(line);
	    	line=br.readLine();
	    	Float tempfloat=new Float(line);
	    	
	    	trackin.setTrackDelay(tempint, tempfloat); 
    	}
    	catch (Exception ex)
    	{
    		
    	}
    }
    
    /**
     * Mirror of SaveFilter; cutoff and resonance are applied together, only after both lines
     * parse.
     */
    private void LoadFilter(BufferedReader br, trackObj trackin)
    {
    	try
    	{
	    	String line;
	    	line=br.readLine();
	    	Boolean tempbool=new Boolean(line);
	    	trackin.setTrackFilterOnOff(tempbool);
	    	
	    	line=br.readLine();
	    	Float tempcutoff=new Float(line);
	    	line=br.readLine();
	    	Float tempfloat=new Float(line);
	    	
	    	trackin.setTrackFilter(tempcutoff, tempfloat); 
    	}
    	catch (Exception ex)
    	{
    		
    	}
    }
    
    /**
     * Mirror of SaveDistortion; threshold and gain are applied together, only after both lines
     * parse.
     */
    private void LoadDistortion(BufferedReader br, trackObj trackin)
    {
    	try
    	{
	    	String line;
	    	line=br.readLine();
	    	Boolean tempbool=new Boolean(line);
	    	trackin.setTrackDistortionOnOff(tempbool);
	    	
	    	line=br.readLine();
	    	Float tempthreshold=new Float(line);
	    	line=br.readLine();
	    	Float tempfloat=new Float(line);
	    	
	    	trackin.setTrackDistortion(tempthreshold, tempfloat); 
    	}
    	catch (Exception ex)
    	{
    		
    	}
    }
    
    /**
     * Sets the delay, distortion and filter switches of a track to true. LoadPatterns runs it on
     * every track before reading, so files older than V7, which carry no effect lines, leave the
     * switches in that state.
     */
    private void ClearTrackFX(trackObj trackin)
    {
    	trackin.setTrackDelayOnOff(true);
    	trackin.setTrackDistortionOnOff(true);
    	trackin.setTrackFilterOnOff(true);
    }
    
    /**
     * Clears every track, then reads a song in format V2 to V8, skipping the fields a version
     * lacks. V4+ has a DPI line. All versions have volume, bpm, xoffset and caret; V3+ add loop
     * left and right. There are eight sample lines, ten from V6. V5+ add mutes, V2+ volumes, V7+
     * effects, V8 automation, then one event line per track. A V5 file thus holds DPI, volume,
     * bpm, xoffset, caret, two loop lines, then 8 samples, 8 mutes, 8 volumes and 8 event lines.
     */
    private void LoadPatterns(String result, boolean IsTemp)
    {
    		if (IsTemp==true)
    		{
    	    	result="/sdcard/reloop/tempfile.sng";
    		}

    		String toastmsg=new String("Loaded "+result);
    		BufferedReader loadfile=null;
    		
    		try
    		{
    			// Playback stops before any track is cleared, so the audio thread cannot read
    			// half-loaded data.
    			StopPlaying();
    			// Files older than V4 carry no DPI line and are treated as saved at 1.5.
    			float dpival=1.5f;

    			if (IsTemp==false)	// the autosaved song keeps the loop setting from options.dat
    			{
    				trackObj.SetLoopActive(false);
    				loopbutton.setTextColor(Color.BLACK);
    			}
    			
    			trackObj.ClearAllEvents();
    			trackObj.ClearSoundOnTracks();
    	        globalSounds.track1.removeAllEvents();
    	        globalSounds.track2.removeAllEvents();
    	        globalSounds.track3.removeAllEvents();
    	        globalSounds.track4.removeAllEvents();
    	        globalSounds.track5.removeAllEvents();
    	        globalSounds.track6.removeAllEvents();
    	        globalSounds.track7.removeAllEvents();
    	        globalSounds.track8.removeAllEvents();
    	        globalSounds.track9.removeAllEvents();
    	        globalSounds.track10.removeAllEvents();
    	        globalSounds.track1.removeSound();
    	        globalSounds.track2.removeSound();
    	        globalSounds.track3.removeSound();
    	        globalSounds.track4.removeSound();
    	        globalSounds.track5.removeSound();
    	        globalSounds.track6.removeSound();
    	        globalSounds.track7.removeSound();
    	        globalSounds.track8.removeSound();
    	        globalSounds.track9.removeSound();
    	        globalSounds.track10.removeSound();
    	        
    	        ClearTrackFX(globalSounds.track1);
    	        ClearTrackFX(globalSounds.track2);
    	        ClearTrackFX(globalSounds.track3);
    	        ClearTrackFX(globalSounds.track4);
    	        ClearTrackFX(globalSounds.track5);
    	        ClearTrackFX(globalSounds.track6);
    	        ClearTrackFX(globalSounds.track7);
    	        ClearTrackFX(globalSounds.track8);
    	        ClearTrackFX(globalSounds.track9);
    	        ClearTrackFX(globalSounds.track10);
    	        
			    File songfile=new File(result);
			    // A missing or empty autosave returns quietly after the tracks are cleared,
			    // leaving an empty song. A missing named file throws from FileReader and ends in
			    // the error toast.
			    if (IsTemp)
			    {
			    	if ((songfile.exists()&&(songfile.length()!=0))==false)
			    	{
			    		return;
			    	}
			    }
			    loadfile = new BufferedReader(new FileReader(songfile));
			    versioncheck=loadfile.readLine();

	    		if ((versioncheck.compareTo("V4")==0)||(versioncheck.compareTo("V5")==0)||(versioncheck.compareTo("V6")==0)||(versioncheck.compareTo("V7")==0)||(versioncheck.compareTo("V8")==0))
			    {
	    			String dpivalue=loadfile.readLine();
	    			dpival=new Float(dpivalue);
			    }
	    		
	    		String volumelevel=loadfile.readLine();
	    		// Integer thousandths back to a float: 850 becomes 0.85.
	    		globalSounds.globalVolume=((float)new Integer(volumelevel)/1000);
	    		
	    		String bpmstr=loadfile.readLine();
	    		globalSounds.bpm=new Float(bpmstr);
	    		// Both run after the new bpm is stored and before currentsample is derived from
	    		// samplesperviewdivision; keep any new field that depends on them after this
	    		// point.
	    		loopView.InitBPMSettings();
	    		trackObj.InitSampleSettings();
	    		
	    		String xoff=loadfile.readLine();
	    		globalSounds.xoffset=new Integer(xoff);
	    		
	    		// The file holds an unscaled offset; multiplying by the current scale restores it
	    		// for this zoom. E.g. -200 at scale 2 gives -400.
	    		globalSounds.xoffset=(int)(globalSounds.xoffset*globalSounds.scale);
	    		
	    		String lcaret=loadfile.readLine();
	    		globalSounds.caretleftpos=new Integer(lcaret);
	    		
	    		// Positions saved on a screen of another density are rescaled. A caret at 300
	    		// saved at 1.5 becomes 300 / 1.5 × 2.0 = 400 at DPIVAL 2.0. The division happens
	    		// in float because dpival is a float.
	    		if (dpival!=globalSounds.DPIVAL)
	    			globalSounds.caretleftpos=(int)((globalSounds.caretleftpos/dpival)*globalSounds.DPIVAL);
	    		
	    		// currentsample is derived from the caret, so the next playback starts where the
	    		// caret is.
	    		globalSounds.currentsample=(long)(globalSounds.caretleftpos*globalSounds.samplesperviewdivision);

	    		if ((versioncheck.compareTo("V3")==0)||(versioncheck.compareTo("V4")==0)||(versioncheck.compareTo("V5")==0)||(versioncheck.compareTo("V6")==0)||(versioncheck.compareTo("V7")==0)||(versioncheck.compareTo("V8")==0))
			    {
	    			String loopleftoff=loadfile.readLine();
		    		globalSounds.loopleftpos=new Integer(loopleftoff);
		    		
		    		if (dpival!=globalSounds.DPIVAL)
		    			globalSounds.loopleftpos=(int)((globalSounds.loopleftpos/dpival)*globalSounds.DPIVAL);		    		

		    		String looprightoff=loadfile.readLine();
		    		Integer looprightval=new Integer(looprightoff);
			    	globalSounds.looprightpos=looprightval;
			    	
			    	if (dpival!=globalSounds.DPIVAL)
		    			globalSounds.looprightpos=(int)((globalSounds.looprightpos/dpival)*globalSounds.DPIVAL);		    		
			    	
			    	// Only V3+ files update trackObj's loop end; older files keep the loop range
			    	// already in memory.
			    	trackObj.SetLoopEndPos(globalSounds.looprightpos);
			    }
    		
	    		// Sample lines go through the LoadSound helper, which skips empty and null
	    		// entries, so a track without a sample stays empty.
	    		LoadSound(globalSounds.track1, loadfile.readLine());
	    		LoadSound(globalSounds.track2, loadfile.readLine());
	    		LoadSound(globalSounds.track3, loadfile.readLine());
	    		LoadSound(globalSounds.track4, loadfile.readLine());
	    		LoadSound(globalSounds.track5, loadfile.readLine());
	    		LoadSound(globalSounds.track6, loadfile.readLine());
	    		LoadSound(globalSounds.track7, loadfile.readLine());
	    		LoadSound(globalSounds.track8, loadfile.readLine());
	    		
	    		if ((versioncheck.compareTo("V6")==0)||(versioncheck.compareTo("V7")==0)||(versioncheck.compareTo("V8")==0))
	    		{
	    			LoadSound(globalSounds.track9, loadfile.readLine());
		    		LoadSound(globalSounds.track10, loadfile.readLine());    			
	    		}
	    		
	    		if ((versioncheck.compareTo("V5")==0)||(versioncheck.compareTo("V6")==0)||(versioncheck.compareTo("V7")==0)||(versioncheck.compareTo("V8")==0))
	    		{
		    		String testval=loadfile.readLine();
		    		// new Integer parses the line: 0 unmutes, any other integer mutes, and a
		    		// non-number aborts the load into the error toast.
		    		if (new Integer(testval)==0)
		    		{
		    			globalSounds.track1.setTrackMute(false);
		    		}
		    		else
		    		{
		    			globalSounds.track1.setTrackMute(true);
		    		}
		    		testval=loadfile.readLine();
		    		if (new Integer(testval)==0)
		    		{
		    			globalSounds.track2.setTrackMute(false);
		    		}
		    		else
		    		{
		    			globalSounds.track2.setTrackMute(true);
		    		}
		    		testval=loadfile.readLine();
		    		if (new Integer(testval)==0)
		    		{
		    			globalSounds.track3.setTrackMute(false);
		    		}
		    		else
		    		{
		    			globalSounds.track3.setTrackMute(true);
		    		}
		    		testval=loadfile.readLine();
		    		if (new Integer(testval)==0)
		    		{
		    			globalSounds.track4.setTrackMute(false);
		    		}
		    		else
		    		{
		    			globalSounds.track4.setTrackMute(true);
		    		}
		    		testval=loadfile.readLine();
		    		if (new Integer(testval)==0)
		    		{
		    			globalSounds.track5.setTrackMute(false);
		    		}
		    		else
		    		{
		    			globalSounds.track5.setTrackMute(true);
		    		}
		    		testval=loadfile.readLine();
		    		if (new Integer(testval)==0)
		    		{
		    			globalSounds.track6.setTrackMute(false);
		    		}
		    		else
		    		{
		    			globalSounds.track6.setTrackMute(true);
		    		}
		    		testval=loadfile.readLine();
		    		if (new Integer(testval)==0)
		    		{
		    			globalSounds.track7.setTrackMute(false);
		    		}
		    		else
		    		{
		    			globalSounds.track7.setTrackMute(true);
		    		}
		    		testval=loadfile.readLine();
		    		if (new Integer(testval)==0)
		    		{
		    			globalSounds.track8.setTrackMute(false);
		    		}
		    		else
		    		{
		    			globalSounds.track8.setTrackMute(true);
		    		}
		    		
		    		if ((versioncheck.compareTo("V6")==0)||(versioncheck.compareTo("V7")==0)||(versioncheck.compareTo("V8")==0))
		    		{
		    		
			    		testval=loadfile.readLine();
			    		if (new Integer(testval)==0)
			    		{
			    			globalSounds.track9.setTrackMute(false);
			    		}
			    		else
			    		{
			    			globalSounds.track9.setTrackMute(true);
			    		}
			    		testval=loadfile.readLine();
			    		if (new Integer(testval)==0)
			    		{
			    			globalSounds.track10.setTrackMute(false);
			    		}
			    		else
			    		{
			    			globalSounds.track10.setTrackMute(true);
			    		}
		    		}
	    		}
	    		
	    		if ((versioncheck.compareTo("V2")==0)||(versioncheck.compareTo("V3")==0)||(versioncheck.compareTo("V4")==0)||(versioncheck.compareTo("V5")==0)||(versioncheck.compareTo("V6")==0)||(versioncheck.compareTo("V7")==0)||(versioncheck.compareTo("V8")==0))
			    {
	    		
		    		String volstring=loadfile.readLine();
		    		globalSounds.track1.SetVolume(new Float(volstring));
		    	
		    		volstring=loadfile.readLine();
		    		globalSounds.track2.SetVolume(new Float(volstring));
		    		
		    		volstring=loadfile.readLine();	    		
		    		globalSounds.track3.SetVolume(new Float(volstring));
		    		
		    		volstring=loadfile.readLine();
		    		globalSounds.track4.SetVolume(new Float(volstring));
		    		
		    		volstring=loadfile.readLine();
		    		globalSounds.track5.SetVolume(new Float(volstring));
		    		
		    		volstring=loadfile.readLine();
		    		globalSounds.track6.SetVolume(new Float(volstring));
		    		
		    		volstring=loadfile.readLine();
		    		globalSounds.track7.SetVolume(new Float(volstring));
		    		
		    		volstring=loadfile.readLine();
		    		globalSounds.track8.SetVolume(new Float(volstring));
		    		
		    		if ((versioncheck.compareTo("V6")==0)||(versioncheck.compareTo("V7")==0)||(versioncheck.compareTo("V8")==0))
		    		{		    		
			    		volstring=loadfile.readLine();
			    		globalSounds.track9.SetVolume(new Float(volstring));
			    		
			    		volstring=loadfile.readLine();
			    		globalSounds.track10.SetVolume(new Float(volstring));	    		
		    		}
			    }
	    		
	    		// Effects exist only from V7 on; older files keep the switches ClearTrackFX set
	    		// above.
	    		if ((versioncheck.compareTo("V7")==0)||(versioncheck.compareTo("V8")==0))
	    		{
	    			LoadDelay(loadfile, globalSounds.track1);
	    			LoadDelay(loadfile, globalSounds.track2);
	    			LoadDelay(loadfile, globalSounds.track3);
	    			LoadDelay(loadfile, globalSounds.track4);
	    			LoadDelay(loadfile, globalSounds.track5);
	    			LoadDelay(loadfile, globalSounds.track6);
	    			LoadDelay(loadfile, globalSounds.track7);
	    			LoadDelay(loadfile, globalSounds.track8);
	    			LoadDelay(loadfile, globalSounds.track9);
	    			LoadDelay(loadfile, globalSounds.track10);
	    			
	    			LoadFilter(loadfile, globalSounds.track1);
	    			LoadFilter(loadfile, globalSounds.track2);
	    			LoadFilter(loadfile, globalSounds.track3);
	    			LoadFilter(loadfile, globalSounds.track4);
	    			LoadFilter(loadfile, globalSounds.track5);
	    			LoadFilter(loadfile, globalSounds.track6);
	    			LoadFilter(loadfile, globalSounds.track7);
	    			LoadFilter(loadfile, globalSounds.track8);
	    			LoadFilter(loadfile, globalSounds.track9);
	    			LoadFilter(loadfile, globalSounds.track10);
	    			
	    			LoadDistortion(loadfile, globalSounds.track1);
	    			LoadDistortion(loadfile, globalSounds.track2);
	    			LoadDistortion(loadfile, globalSounds.track3);
	    			LoadDistortion(loadfile, globalSounds.track4);
	    			LoadDistortion(loadfile, globalSounds.track5);
	    			LoadDistortion(loadfile, globalSounds.track6);
	    			LoadDistortion(loadfile, globalSounds.track7);
	    			LoadDistortion(loadfile, globalSounds.track8);
	    			LoadDistortion(loadfile, globalSounds.track9);
	    			LoadDistortion(loadfile, globalSounds.track10);
	    			
	    		}

	    		// V8 files carry five automation strings per track. Earlier versions clear all
	    		// automation, so none survives from the previous song.
	    		if ((versioncheck.compareTo("V8")==0))
	    		{
	    			globalSounds.track1.setVolumeAutomationData(loadfile.readLine());
	    			globalSounds.track2.setVolumeAutomationData(loadfile.readLine());
	    			globalSounds.track3.setVolumeAutomationData(loadfile.readLine());
	    			globalSounds.track4.setVolumeAutomationData(loadfile.readLine());
	    			globalSounds.track5.setVolumeAutomationData(loadfile.readLine());
	    			globalSounds.track6.setVolumeAutomationData(loadfile.readLine());
	    			globalSounds.track7.setVolumeAutomationData(loadfile.readLine());
	    			globalSounds.track8.setVolumeAutomationData(loadfile.readLine());
	    			globalSounds.track9.setVolumeAutomationData(loadfile.readLine());
	    			globalSounds.track10.setVolumeAutomationData(loadfile.readLine());

	    			globalSounds.track1.setFilterCutoffAutomationData(loadfile.readLine());
	    			globalSounds.track2.setFilterCutoffAutomationData(loadfile.readLine());
	    			globalSounds.track3.setFilterCutoffAutomationData(loadfile.readLine());
	    			globalSounds.track4.setFilterCutoffAutomationData(loadfile.readLine());
	    			globalSounds.track5.setFilterCutoffAutomationData(loadfile.readLine());
	    			globalSounds.track6.setFilterCutoffAutomationData(loadfile.readLine());
	    			globalSounds.track7.setFilterCutoffAutomationData(loadfile.readLine());
	    			globalSounds.track8.setFilterCutoffAutomationData(loadfile.readLine());
	    			globalSounds.track9.setFilterCutoffAutomationData(loadfile.readLine());
	    			globalSounds.track10.setFilterCutoffAutomationData(loadfile.readLine());

	    			globalSounds.track1.setFilterResonanceAutomationData(loadfile.readLine());
	    			globalSounds.track2.setFilterResonanceAutomationData(loadfile.readLine());
	    			globalSounds.track3.setFilterResonanceAutomationData(loadfile.readLine());
	    			globalSounds.track4.setFilterResonanceAutomationData(loadfile.readLine());
	    			globalSounds.track5.setFilterResonanceAutomationData(loadfile.readLine());
	    			globalSounds.track6.setFilterResonanceAutomationData(loadfile.readLine());
	    			globalSounds.track7.setFilterResonanceAutomationData(loadfile.readLine());
	    			globalSounds.track8.setFilterResonanceAutomationData(loadfile.readLine());
	    			globalSounds.track9.setFilterResonanceAutomationData(loadfile.readLine());
	    			globalSounds.track10.setFilterResonanceAutomationData(loadfile.readLine());

	    			globalSounds.track1.setDelayTimeAutomationData(loadfile.readLine());
	    			globalSounds.track2.setDelayTimeAutomationData(loadfile.readLine());
	    			globalSounds.track3.setDelayTimeAutomationData(loadfile.readLine());
	    			globalSounds.track4.setDelayTimeAutomationData(loadfile.readLine());
	    			globalSounds.track5.setDelayTimeAutomationData(loadfile.readLine());
	    			globalSounds.track6.setDelayTimeAutomationData(loadfile.readLine());
	    			globalSounds.track7.setDelayTimeAutomationData(loadfile.readLine());
	    			globalSounds.track8.setDelayTimeAutomationData(loadfile.readLine());
	    			globalSounds.track9.setDelayTimeAutomationData(loadfile.readLine());
	    			globalSounds.track10.setDelayTimeAutomationData(loadfile.readLine());

	    			globalSounds.track1.setDelayFeedbackAutomationData(loadfile.readLine());
	    			globalSounds.track2.setDelayFeedbackAutomationData(loadfile.readLine());
	    			globalSounds.track3.setDelayFeedbackAutomationData(loadfile.readLine());
	    			globalSounds.track4.setDelayFeedbackAutomationData(loadfile.readLine());
	    			globalSounds.track5.setDelayFeedbackAutomationData(loadfile.readLine());
	    			globalSounds.track6.setDelayFeedbackAutomationData(loadfile.readLine());
	    			globalSounds.track7.setDelayFeedbackAutomationData(loadfile.readLine());
	    			globalSounds.track8.setDelayFeedbackAutomationData(loadfile.readLine());
	    			globalSounds.track9.setDelayFeedbackAutomationData(loadfile.readLine());
	    			globalSounds.track10.setDelayFeedbackAutomationData(loadfile.readLine());
	    		}
	    		else
	    		{
	    			globalSounds.track1.clearVolumeAutomation();
	    			globalSounds.track2.clearVolumeAutomation();
	    			globalSounds.track3.clearVolumeAutomation();
	    			globalSounds.track4.clearVolumeAutomation();
	    			globalSounds.track5.clearVolumeAutomation();
	    			globalSounds.track6.clearVolumeAutomation();
	    			globalSounds.track7.clearVolumeAutomation();
	    			globalSounds.track8.clearVolumeAutomation();
	    			globalSounds.track9.clearVolumeAutomation();
	    			globalSounds.track10.clearVolumeAutomation();

	    			globalSounds.track1.clearFilterCutoffAutomation();
	    			globalSounds.track2.clearFilterCutoffAutomation();
	    			globalSounds.track3.clearFilterCutoffAutomation();
	    			globalSounds.track4.clearFilterCutoffAutomation();
	    			globalSounds.track5.clearFilterCutoffAutomation();
	    			globalSounds.track6.clearFilterCutoffAutomation();
	    			globalSounds.track7.clearFilterCutoffAutomation();
	    			globalSounds.track8.clearFilterCutoffAutomation();
	    			globalSounds.track9.clearFilterCutoffAutomation();
	    			globalSounds.track10.clearFilterCutoffAutomation();

	    			globalSounds.track1.clearFilterResonanceAutomation();
	    			globalSounds.track2.clearFilterResonanceAutomation();
	    			globalSounds.track3.clearFilterResonanceAutomation();
	    			globalSounds.track4.clearFilterResonanceAutomation();
	    			globalSounds.track5.clearFilterResonanceAutomation();
	    			globalSounds.track6.clearFilterResonanceAutomation();
	    			globalSounds.track7.clearFilterResonanceAutomation();
	    			globalSounds.track8.clearFilterResonanceAutomation();
	    			globalSounds.track9.clearFilterResonanceAutomation();
	    			globalSounds.track10.clearFilterResonanceAutomation();

	    			globalSounds.track1.clearDelayTimeAutomation();
	    			globalSounds.track2.clearDelayTimeAutomation();
	    			globalSounds.track3.clearDelayTimeAutomation();
	    			globalSounds.track4.clearDelayTimeAutomation();
	    			globalSounds.track5.clearDelayTimeAutomation();
	    			globalSounds.track6.clearDelayTimeAutomation();
	    			globalSounds.track7.clearDelayTimeAutomation();
	    			globalSounds.track8.clearDelayTimeAutomation();
	    			globalSounds.track9.clearDelayTimeAutomation();
	    			globalSounds.track10.clearDelayTimeAutomation();

	    			globalSounds.track1.clearDelayFeedbackAutomation();
	    			globalSounds.track2.clearDelayFeedbackAutomation();
	    			globalSounds.track3.clearDelayFeedbackAutomation();
	    			globalSounds.track4.clearDelayFeedbackAutomation();
	    			globalSounds.track5.clearDelayFeedbackAutomation();
	    			globalSounds.track6.clearDelayFeedbackAutomation();
	    			globalSounds.track7.clearDelayFeedbackAutomation();
	    			globalSounds.track8.clearDelayFeedbackAutomation();
	    			globalSounds.track9.clearDelayFeedbackAutomation();
	    			globalSounds.track10.clearDelayFeedbackAutomation();
	    		}
	    		
		    	// Each track receives the file's dpival together with its event line, just as the
		    	// caret and loop positions above were rescaled by it.
		    	globalSounds.track1.LoadEvents(loadfile.readLine(),dpival);
		    	globalSounds.track2.LoadEvents(loadfile.readLine(),dpival);
		    	globalSounds.track3.LoadEvents(loadfile.readLine(),dpival);
		    	globalSounds.track4.LoadEvents(loadfile.readLine(),dpival);
		    	globalSounds.track5.LoadEvents(loadfile.readLine(),dpival);
		    	globalSounds.track6.LoadEvents(loadfile.readLine(),dpival);
		    	globalSounds.track7.LoadEvents(loadfile.readLine(),dpival);
		    	globalSounds.track8.LoadEvents(loadfile.readLine(),dpival);
		    	
	    		if ((versioncheck.compareTo("V6")==0)||(versioncheck.compareTo("V7")==0)||(versioncheck.compareTo("V8")==0))
	    		{
			    	globalSounds.track9.LoadEvents(loadfile.readLine(),dpival);
			    	globalSounds.track10.LoadEvents(loadfile.readLine(),dpival);
	    		}
		    	
		    	loadfile.close();
    			// The success toast is shown for autosave loads as well as named ones.
    			Toast.makeText(this, toastmsg,Toast.LENGTH_LONG).show();

    		}
    		catch (Exception ex)
    		{
    			Toast.makeText(this, "Error loading Song file: "+ex.getMessage(),Toast.LENGTH_LONG).show();
    			if (loadfile!=null)
    				try { loadfile.close(); } catch (Exception closeex) {}
    		}

    }
    
    /**
     * Skips null (a line read past the end of file), empty strings and the literal text null.
     * Otherwise it loads through the track and, on failure, shows trackObj.GetErrorMessage in a
     * toast; the song load carries on.
     */
    private void LoadSound(trackObj trackin, String filename)
    {
      if (((filename!=null)&&(filename.length()>0)))
      {
        if (filename.compareTo("null")!=0)
        {
          if (trackin.LoadSound(filename)==false)
          {
        	String errmessage=trackObj.GetErrorMessage();
      		Toast temptoast=Toast.makeText(this, "Error loading sound sample: \n"+filename+"\n"+errmessage, Toast.LENGTH_LONG);
      		temptoast.show();
            
          }
        }
      } 
    }
        
    /**
     * Items carry only titles, no ids. onOptionsItemSelected dispatches on these exact strings, so
     * a renamed title must be renamed there too.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
            super.onCreateOptionsMenu(menu);
                                
            menu.add("Help");

            SubMenu filemenu=menu.addSubMenu("File..");
            filemenu.add("New");
            filemenu.add("Load Song");
            filemenu.add("Save Song");
            
            SubMenu editmenu=menu.addSubMenu("Edit..");
            editmenu.add("Undo");         
            editmenu.add("Select");
            editmenu.add("Copy");
            editmenu.add("Paste");
            editmenu.add("Delete");

            SubMenu clearmenu=menu.addSubMenu("Clear..");
            clearmenu.add("Clear Track 1");
            clearmenu.add("Clear Track 2");
            clearmenu.add("Clear Track 3");
            clearmenu.add("Clear Track 4");
            clearmenu.add("Clear Track 5");
            clearmenu.add("Clear Track 6");
            clearmenu.add("Clear Track 7");
            clearmenu.add("Clear Track 8");
            clearmenu.add("Clear Track 9");
            clearmenu.add("Clear Track 10");
            clearmenu.add("Clear All");

            SubMenu slicemenu=menu.addSubMenu("Slice..");
            slicemenu.add("Slice Track 1");
            slicemenu.add("Slice Track 2");
            slicemenu.add("Slice Track 3");
            slicemenu.add("Slice Track 4");
            slicemenu.add("Slice Track 5");
            slicemenu.add("Slice Track 6");
            slicemenu.add("Slice Track 7");
            slicemenu.add("Slice Track 8");
            slicemenu.add("Slice Track 9");
            slicemenu.add("Slice Track 10");
            slicemenu.add("Slice All");

            SubMenu insertmenu=menu.addSubMenu("Insert..");
            insertmenu.add("Insert 1/16");
            insertmenu.add("Insert 1/8");
            insertmenu.add("Insert 1/4");
            insertmenu.add("Insert 1/2");
            insertmenu.add("Insert 1 measure");
            
            
            SubMenu snapmenu=menu.addSubMenu("Snap..");
            snapmenu.add("1/32"); 
            snapmenu.add("1/16"); 
            snapmenu.add("1/8"); 
            snapmenu.add("1/4"); 
            snapmenu.add("1/2"); 
            snapmenu.add("No Snap"); 

            SubMenu exportmenu=menu.addSubMenu("Export");
            exportmenu.add("Export WAV (Song)");
            exportmenu.add("Export WAV (Loop)");
                        
            
            menu.add("Settings");
            
            return true;
    }
    
    /**
     * Starts the delay activity without a request code, so nothing here reacts when it closes.
     */
    public void openFXDialog()
    {
        Intent i = new Intent(ReLoop.this, delay.class);
        startActivity(i);         
    }
    
    
    /**
     * Under one lock, slices tracks 1–10 and then runs DoInsert on each, using the insertamount
     * the caller sets first. The playing event is then re-aligned to the caret, so a running
     * playback thread continues from consistent data.
     */
    public void InsertBars()
    {        
        synchronized(globalSounds.lockstring)
        {
             globalSounds.track1.Slice();
             globalSounds.track2.Slice();
             globalSounds.track3.Slice();
             globalSounds.track4.Slice();
             globalSounds.track5.Slice();
             globalSounds.track6.Slice();
             globalSounds.track7.Slice();
             globalSounds.track8.Slice();
             globalSounds.track9.Slice();
             globalSounds.track10.Slice();
             
             globalSounds.track1.DoInsert();
             globalSounds.track2.DoInsert();
             globalSounds.track3.DoInsert();
             globalSounds.track4.DoInsert();
             globalSounds.track5.DoInsert();
             globalSounds.track6.DoInsert();
             globalSounds.track7.DoInsert();
             globalSounds.track8.DoInsert();
             globalSounds.track9.DoInsert();
             globalSounds.track10.DoInsert();
             
             trackObj.SetPlayingEventToCaretNoLock();
        }
    }
    
    /**
     * Submenu headers are skipped. Every other item is matched by title against each if in turn,
     * and the method returns true either way. Edits that change track events take lockstring and
     * re-align the playing event before redrawing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	
    	if (!item.hasSubMenu())
    	{
    		// 1st level handler
    		if (item.getTitle().toString().compareTo("Undo")==0)
    		{
       			int trackpos;
       			
    			// Each undo entry is a track index from 0 to 9, and GetStack on that track
    			// restores its earlier state. Any other number is popped without effect.
    			if (globalSounds.undostack.isEmpty())
    			{
    				Toast temptoast=Toast.makeText(this, "No more undo levels left", Toast.LENGTH_LONG);
    				temptoast.show();
    			}
    			else
    			{
    	    		synchronized (globalSounds.lockstring)
    	    		{
    	    			trackpos=(Integer)globalSounds.undostack.pop();
    				
    					switch (trackpos)
    					{
    						case 0:
    							globalSounds.track1.GetStack();
    							break;
    						case 1:
    							globalSounds.track2.GetStack();
    							break;
    						case 2:
    							globalSounds.track3.GetStack();
    							break;
    						case 3:
    							globalSounds.track4.GetStack();
    							break;
    						case 4:
    							globalSounds.track5.GetStack();
    							break;
    						case 5:
    							globalSounds.track6.GetStack();
    							break;
    						case 6:
    							globalSounds.track7.GetStack();
    							break;
    						case 7:
    							globalSounds.track8.GetStack();
    							break;
    						case 8:
    							globalSounds.track9.GetStack();
    							break;
    						case 9:
    							globalSounds.track10.GetStack();
    							break;
    					}
    					
    					trackObj.SetPlayingEventToCaretNoLock();
    					loops.invalidate();
    	    		}
    			}
    		}
    		
            if (item.getTitle().toString().compareTo("Help")==0)
            {
            	Intent i=new Intent(this, helppage.class);
            	startActivity(i);
            }
            
            // exportloop tells the export dialog whether the song or the loop is wanted; the
            // chosen name returns under request code 34.
            if (item.getTitle().toString().compareTo("Export WAV (Song)")==0)
            {
            	globalSounds.exportloop=false;
                Intent i=new Intent(this, exportwav.class);
                startActivityForResult(i, 34); 
            }
            
            if (item.getTitle().toString().compareTo("Settings")==0)
            {
                Intent i=new Intent(this, options.class);
                startActivity(i); 
            }            
            
            if (item.getTitle().toString().compareTo("Export WAV (Loop)")==0)
            {
            	globalSounds.exportloop=true;
                Intent i=new Intent(this, exportwav.class);
                startActivityForResult(i, 34); 
            }
            
            // Only switches the view into selection mode. Copy, Paste and Delete act on whatever
            // is selected afterwards and set the mode back to NONE.
            if (item.getTitle().toString().compareTo("Select")==0)
            {
        		globalSounds.CURRENTMODE=globalSounds.SELECTING_EVENTS;
        		loops.invalidate();
            }
            
            if (item.getTitle().toString().compareTo("Copy")==0)
            {
            		globalSounds.track1.CopySelectedEvents();
            		globalSounds.track2.CopySelectedEvents();
            		globalSounds.track3.CopySelectedEvents();
            		globalSounds.track4.CopySelectedEvents();
            		globalSounds.track5.CopySelectedEvents();
            		globalSounds.track6.CopySelectedEvents();
            		globalSounds.track7.CopySelectedEvents();
            		globalSounds.track8.CopySelectedEvents();
            		globalSounds.track9.CopySelectedEvents();
            		globalSounds.track10.CopySelectedEvents();
            		
            		globalSounds.CURRENTMODE=globalSounds.NONE;
            		loops.invalidate();
            }        
            if (item.getTitle().toString().compareTo("Paste")==0)
            {
            		synchronized (globalSounds.lockstring)
            		{
	            		// The paste shift is computed once, before any track pastes. E.g. a caret
	            		// at 500 and the earliest selected event at 320 give pastediff 180 for all
	            		// ten calls.
	            		int offsetval=trackObj.FindStartOfSelectedEvents();
	            		globalSounds.pastediff=globalSounds.caretleftpos-offsetval;
	            		globalSounds.track1.PasteSelectedEvents();
	            		globalSounds.track2.PasteSelectedEvents();
	            		globalSounds.track3.PasteSelectedEvents();
	            		globalSounds.track4.PasteSelectedEvents();
	            		globalSounds.track5.PasteSelectedEvents();
	            		globalSounds.track6.PasteSelectedEvents();
	            		globalSounds.track7.PasteSelectedEvents();
	            		globalSounds.track8.PasteSelectedEvents();
	            		globalSounds.track9.PasteSelectedEvents();
	            		globalSounds.track10.PasteSelectedEvents();
            		
	            		trackObj.SetPlayingEventToCaretNoLock();
            		}
            		globalSounds.CURRENTMODE=globalSounds.NONE;
            		loops.invalidate();
            }
            if (item.getTitle().toString().compareTo("Delete")==0)
            {
            		synchronized (globalSounds.lockstring)
            		{
            			
	            		globalSounds.track1.DeleteSelectedEvents();
	            		globalSounds.track2.DeleteSelectedEvents();
	            		globalSounds.track3.DeleteSelectedEvents();
	            		globalSounds.track4.DeleteSelectedEvents();
	            		globalSounds.track5.DeleteSelectedEvents();
	            		globalSounds.track6.DeleteSelectedEvents();
	            		globalSounds.track7.DeleteSelectedEvents();
	            		globalSounds.track8.DeleteSelectedEvents();
	            		globalSounds.track9.DeleteSelectedEvents();
	            		globalSounds.track10.DeleteSelectedEvents();
	            		
	            		trackObj.SetPlayingEventToCaretNoLock();
            		}	
        		globalSounds.CURRENTMODE=globalSounds.NONE;
        		loops.invalidate();
            }
            if (item.getTitle().toString().compareTo("Insert 1/16")==0)
            {
            		// Insert sizes are fractions of xspacing, which stands for half a measure.
            		// With xspacing 64, 1/16 inserts 8, 1/8 inserts 16, 1/4 inserts 32, 1/2
            		// inserts 64 and a measure inserts 128.
            		globalSounds.insertamount=globalSounds.xspacing/8;
            		InsertBars();
            		loops.invalidate();
            }
            if (item.getTitle().toString().compareTo("Insert 1/8")==0)
            {
            		globalSounds.insertamount=globalSounds.xspacing/4;
            		InsertBars();
            		loops.invalidate();
            }
            if (item.getTitle().toString().compareTo("Insert 1/4")==0)
            {
            		globalSounds.insertamount=globalSounds.xspacing/2;
            		InsertBars();
            		loops.invalidate();
            }
            if (item.getTitle().toString().compareTo("Insert 1/2")==0)
            {
            		globalSounds.insertamount=globalSounds.xspacing;
            		InsertBars();
            		loops.invalidate();
            }
            if (item.getTitle().toString().compareTo("Insert 1 measure")==0)
            {
            		globalSounds.insertamount=globalSounds.xspacing*2;
            		InsertBars();
            		loops.invalidate();
            }
            // Snap sizes use the same scale, so 1/32 is xspacing/16. No Snap turns snapping off
            // and leaves snapamount at xspacing.
            if (item.getTitle()=="1/32")
            {
            	globalSounds.usesnap=true;
            	globalSounds.snapamount=globalSounds.xspacing/16;
            }
            if (item.getTitle()=="1/16")
            {
            	globalSounds.usesnap=true;
            	globalSounds.snapamount=globalSounds.xspacing/8;
            }
            if (item.getTitle()=="1/8")
            {
            	globalSounds.usesnap=true;
            	globalSounds.snapamount=globalSounds.xspacing/4;
            }
            if (item.getTitle()=="1/4")
            {
            	globalSounds.usesnap=true;
            	globalSounds.snapamount=globalSounds.xspacing/2;
            }
            if (item.getTitle()=="1/2")
            {
            	globalSounds.usesnap=true;
            	globalSounds.snapamount=globalSounds.xspacing;
            }
            if (item.getTitle()=="No Snap")
            {
            	globalSounds.usesnap=false;
            	globalSounds.snapamount=globalSounds.xspacing;
            }
            
            // Each slice command locks, slices one track or all of them, re-aligns the playing
            // event, then redraws outside the lock.
            if (item.getTitle()=="Slice Track 1")
            {
            	synchronized(globalSounds.lockstring)
            	{
            		globalSounds.track1.Slice();
            		trackObj.SetPlayingEventToCaretNoLock();
            	}
            	globalSounds.mainview.invalidate();
            }
            
            if (item.getTitle()=="Slice Track 2")
            {
            	synchronized(globalSounds.lockstring)
            	{
            		globalSounds.track2.Slice();
            		trackObj.SetPlayingEventToCaretNoLock();
            	}
            	globalSounds.mainview.invalidate();
            }
            
            if (item.getTitle()=="Slice Track 3")
            {
            	synchronized(globalSounds.lockstring)
            	{
            		globalSounds.track3.Slice();
            		trackObj.SetPlayingEventToCaretNoLock();
            	}
            	globalSounds.mainview.invalidate();
            }
            
            if (item.getTitle()=="Slice Track 4")
            {
            	synchronized(globalSounds.lockstring)
            	{
            		globalSounds.track4.Slice();
            		trackObj.SetPlayingEventToCaretNoLock();
            	}
            	globalSounds.mainview.invalidate();
            }
            
            if (item.getTitle()=="Slice Track 5")
            {
            	synchronized(globalSounds.lockstring)
            	{
            		globalSounds.track5.Slice();
            		trackObj.SetPlayingEventToCaretNoLock();
            	}
            	globalSounds.mainview.invalidate();
            }
            
            if (item.getTitle()=="Slice Track 6")
            {
            	synchronized(globalSounds.lockstring)
            	{
            		globalSounds.track6.Slice();
            		trackObj.SetPlayingEventToCaretNoLock();
            	}
            	globalSounds.mainview.invalidate();
            }
            
            if (item.getTitle()=="Slice Track 7")
            {
            	synchronized(globalSounds.lockstring)
            	{
            		globalSounds.track7.Slice();
            		trackObj.SetPlayingEventToCaretNoLock();
            	}
            	globalSounds.mainview.invalidate();
            }
            
            if (item.getTitle()=="Slice Track 8")
            {
            	synchronized(globalSounds.lockstring)
            	{
            		globalSounds.track8.Slice();
            		trackObj.SetPlayingEventToCaretNoLock();
            	}
            	globalSounds.mainview.invalidate();
            }
            
            if (item.getTitle()=="Slice Track 9")
            {
            	synchronized(globalSounds.lockstring)
            	{
            		globalSounds.track9.Slice();
            		trackObj.SetPlayingEventToCaretNoLock();
            	}
            	globalSounds.mainview.invalidate();
            }
            
            if (item.getTitle()=="Slice Track 10")
            {
            	synchronized(globalSounds.lockstring)
            	{
            		globalSounds.track10.Slice();
            		trackObj.SetPlayingEventToCaretNoLock();
            	}
            	globalSounds.mainview.invalidate();
            }
            
            if (item.getTitle()=="Slice All")
            {
            	synchronized(globalSounds.lockstring)
            	{
            		globalSounds.track1.Slice();
            		globalSounds.track2.Slice();

            		globalSounds.track3.Slice();
            		globalSounds.track4.Slice();

            		globalSounds.track5.Slice();
            		globalSounds.track6.Slice();

            		globalSounds.track7.Slice();
            		globalSounds.track8.Slice();
            		globalSounds.track9.Slice();
            		globalSounds.track10.Slice();

            		trackObj.SetPlayingEventToCaretNoLock();
            	}
            	globalSounds.mainview.invalidate();
            }
            
            
            // New, Load and Save open dialogs whose answers arrive in onActivityResult under codes
            // 674, 14 and 13.
            if (item.getTitle()=="New")
            {
                Intent i = new Intent(ReLoop.this, newyesnoprompt.class);
                startActivityForResult(i, 674);            
            }
            
            if (item.getTitle()=="Load Song")
            {
                Intent i = new Intent(ReLoop.this, loadsettings.class);
                startActivityForResult(i, 14);            
            }
            
            if (item.getTitle()=="Save Song")
            {
                Intent i = new Intent(ReLoop.this, savesettings.class);
                // Marks the coming pause as caused by this activity, so onPause skips the autosave
                // while the save dialog is open.
                globalSounds.IsOwnActivity=true;
                startActivityForResult(i, 13);            
            }
            
            if (item.getTitle()=="Y +")
            {
            	globalSounds.yspacing=globalSounds.yspacing*2;
            	loops.invalidate();
            }
            if (item.getTitle()=="Y -")
            {
            	globalSounds.yspacing=globalSounds.yspacing/2;
            	loops.invalidate();
            }


            // Clearing one track removes its events and all five automation lanes but keeps its
            // sound, volume and mute.
            if (item.getTitle()=="Clear Track 1")
            {
        		synchronized (globalSounds.lockstring)
        		{
	        		globalSounds.track1.removeAllEvents();
	        		globalSounds.track1.ClearTrackEvents();
	        		globalSounds.track1.clearVolumeAutomation();
	        		globalSounds.track1.clearFilterCutoffAutomation();
	        		globalSounds.track1.clearFilterResonanceAutomation();
	        		globalSounds.track1.clearDelayTimeAutomation();
	        		globalSounds.track1.clearDelayFeedbackAutomation();
	        		trackObj.SetPlayingEventToCaretNoLock();
        		}
         		loops.invalidate();
            }
            if (item.getTitle()=="Clear Track 2")
            {
        		synchronized (globalSounds.lockstring)
        		{
	        		globalSounds.track2.removeAllEvents();
	        		globalSounds.track2.ClearTrackEvents();
	        		globalSounds.track2.clearVolumeAutomation();
	        		globalSounds.track2.clearFilterCutoffAutomation();
	        		globalSounds.track2.clearFilterResonanceAutomation();
	        		globalSounds.track2.clearDelayTimeAutomation();
	        		globalSounds.track2.clearDelayFeedbackAutomation();
	        		trackObj.SetPlayingEventToCaretNoLock();
        		}
         		loops.invalidate();
            }
            if (item.getTitle()=="Clear Track 3")
            {
        		synchronized (globalSounds.lockstring)
        		{
	        		globalSounds.track3.removeAllEvents();
	        		globalSounds.track3.ClearTrackEvents();
	        		globalSounds.track3.clearVolumeAutomation();
	        		globalSounds.track3.clearFilterCutoffAutomation();
	        		globalSounds.track3.clearFilterResonanceAutomation();
	        		globalSounds.track3.clearDelayTimeAutomation();
	        		globalSounds.track3.clearDelayFeedbackAutomation();
	        		trackObj.SetPlayingEventToCaretNoLock();
        		}
         		loops.invalidate();
            }
            if (item.getTitle()=="Clear Track 4")
            {
        		synchronized (globalSounds.lockstring)
        		{
	        		globalSounds.track4.removeAllEvents();
	        		globalSounds.track4.ClearTrackEvents();
	        		globalSounds.track4.clearVolumeAutomation();
	        		globalSounds.track4.clearFilterCutoffAutomation();
	        		globalSounds.track4.clearFilterResonanceAutomation();
	        		globalSounds.track4.clearDelayTimeAutomation();
	        		globalSounds.track4.clearDelayFeedbackAutomation();
	        		trackObj.SetPlayingEventToCaretNoLock();
        		}
         		loops.invalidate();
            }
            if (item.getTitle()=="Clear Track 5")
            {
        		synchronized (globalSounds.lockstring)
        		{
	        		globalSounds.track5.removeAllEvents();
	        		globalSounds.track5.ClearTrackEvents();
	        		globalSounds.track5.clearVolumeAutomation();
	        		globalSounds.track5.clearFilterCutoffAutomation();
	        		globalSounds.track5.clearFilterResonanceAutomation();
	        		globalSounds.track5.clearDelayTimeAutomation();
	        		globalSounds.track5.clearDelayFeedbackAutomation();
	        		trackObj.SetPlayingEventToCaretNoLock();
        		}
         		loops.invalidate();
            }
            if (item.getTitle()=="Clear Track 6")
            {
        		synchronized (globalSounds.lockstring)
        		{
	        		globalSounds.track6.removeAllEvents();
	        		globalSounds.track6.ClearTrackEvents();
	        		globalSounds.track6.clearVolumeAutomation();
	        		globalSounds.track6.clearFilterCutoffAutomation();
	        		globalSounds.track6.clearFilterResonanceAutomation();
	        		globalSounds.track6.clearDelayTimeAutomation();
	        		globalSounds.track6.clearDelayFeedbackAutomation();
	        		trackObj.SetPlayingEventToCaretNoLock();
        		}
         		loops.invalidate();
            }
            if (item.getTitle()=="Clear Track 7")
            {
        		synchronized (globalSounds.lockstring)
        		{
	        		globalSounds.track7.removeAllEvents();
	        		globalSounds.track7.ClearTrackEvents();
	        		globalSounds.track7.clearVolumeAutomation();
	        		globalSounds.track7.clearFilterCutoffAutomation();
	        		globalSounds.track7.clearFilterResonanceAutomation();
	        		globalSounds.track7.clearDelayTimeAutomation();
	        		globalSounds.track7.clearDelayFeedbackAutomation();
	        		trackObj.SetPlayingEventToCaretNoLock();
        		}
         		loops.invalidate();
            }
            if (item.getTitle()=="Clear Track 8")
            {
        		synchronized (globalSounds.lockstring)
        		{
	        		globalSounds.track8.removeAllEvents();
	        		globalSounds.track8.ClearTrackEvents();
	        		globalSounds.track8.clearVolumeAutomation();
	        		globalSounds.track8.clearFilterCutoffAutomation();
	        		globalSounds.track8.clearFilterResonanceAutomation();
	        		globalSounds.track8.clearDelayTimeAutomation();
	        		globalSounds.track8.clearDelayFeedbackAutomation();
	        		trackObj.SetPlayingEventToCaretNoLock();
        		}
         		loops.invalidate();
            }
            if (item.getTitle()=="Clear Track 9")
            {
        		synchronized (globalSounds.lockstring)
        		{
	        		globalSounds.track9.removeAllEvents();
	        		globalSounds.track9.ClearTrackEvents();
	        		globalSounds.track9.clearVolumeAutomation();
	        		globalSounds.track9.clearFilterCutoffAutomation();
	        		globalSounds.track9.clearFilterResonanceAutomation();
	        		globalSounds.track9.clearDelayTimeAutomation();
	        		globalSounds.track9.clearDelayFeedbackAutomation();
	        		trackObj.SetPlayingEventToCaretNoLock();
        		}
         		loops.invalidate();
            }
            if (item.getTitle()=="Clear Track 10")
            {
        		synchronized (globalSounds.lockstring)
        		{
	        		globalSounds.track10.removeAllEvents();
	        		globalSounds.track10.ClearTrackEvents();
	        		globalSounds.track10.clearVolumeAutomation();
	        		globalSounds.track10.clearFilterCutoffAutomation();
	        		globalSounds.track10.clearFilterResonanceAutomation();
	        		globalSounds.track10.clearDelayTimeAutomation();
	        		globalSounds.track10.clearDelayFeedbackAutomation();
	        		trackObj.SetPlayingEventToCaretNoLock();
        		}
         		loops.invalidate();
            }
            
            
            // Clear All stops and rewinds first. It empties events and automation on tracks 1–10
            // and resets the loop range, but unlike New it keeps sounds, volumes, mutes and the
            // loop on/off state.
            if (item.getTitle()=="Clear All")
            {            	
            		StopPlaying();
            		ResetPlayback();
            		
            		globalSounds.track1.removeAllEvents();
            		globalSounds.track2.removeAllEvents();
            		globalSounds.track3.removeAllEvents();
            		globalSounds.track4.removeAllEvents();
            		globalSounds.track5.removeAllEvents();
            		globalSounds.track6.removeAllEvents();
            		globalSounds.track7.removeAllEvents();
            		globalSounds.track8.removeAllEvents();
            		globalSounds.track9.removeAllEvents();
            		globalSounds.track10.removeAllEvents();
            		
            		globalSounds.track1.clearVolumeAutomation();
            		globalSounds.track2.clearVolumeAutomation();
            		globalSounds.track3.clearVolumeAutomation();
            		globalSounds.track4.clearVolumeAutomation();
            		globalSounds.track5.clearVolumeAutomation();
            		globalSounds.track6.clearVolumeAutomation();
            		globalSounds.track7.clearVolumeAutomation();
            		globalSounds.track8.clearVolumeAutomation();
            		globalSounds.track9.clearVolumeAutomation();
            		globalSounds.track10.clearVolumeAutomation();
            		
            		globalSounds.track1.clearFilterCutoffAutomation();
            		globalSounds.track2.clearFilterCutoffAutomation();
            		globalSounds.track3.clearFilterCutoffAutomation();
            		globalSounds.track4.clearFilterCutoffAutomation();
            		globalSounds.track5.clearFilterCutoffAutomation();
            		globalSounds.track6.clearFilterCutoffAutomation();
            		globalSounds.track7.clearFilterCutoffAutomation();
            		globalSounds.track8.clearFilterCutoffAutomation();
            		globalSounds.track9.clearFilterCutoffAutomation();
            		globalSounds.track10.clearFilterCutoffAutomation();
            		

            		globalSounds.track1.clearFilterResonanceAutomation();
            		globalSounds.track2.clearFilterResonanceAutomation();
            		globalSounds.track3.clearFilterResonanceAutomation();
            		globalSounds.track4.clearFilterResonanceAutomation();
            		globalSounds.track5.clearFilterResonanceAutomation();
            		globalSounds.track6.clearFilterResonanceAutomation();
            		globalSounds.track7.clearFilterResonanceAutomation();
            		globalSounds.track8.clearFilterResonanceAutomation();
            		globalSounds.track9.clearFilterResonanceAutomation();
            		globalSounds.track10.clearFilterResonanceAutomation();

            		globalSounds.track1.clearDelayTimeAutomation();
            		globalSounds.track2.clearDelayTimeAutomation();
            		globalSounds.track3.clearDelayTimeAutomation();
            		globalSounds.track4.clearDelayTimeAutomation();
            		globalSounds.track5.clearDelayTimeAutomation();
            		globalSounds.track6.clearDelayTimeAutomation();
            		globalSounds.track7.clearDelayTimeAutomation();
            		globalSounds.track8.clearDelayTimeAutomation();
            		globalSounds.track9.clearDelayTimeAutomation();
            		globalSounds.track10.clearDelayTimeAutomation();
            		
            		globalSounds.track1.clearDelayFeedbackAutomation();
            		globalSounds.track2.clearDelayFeedbackAutomation();
            		globalSounds.track3.clearDelayFeedbackAutomation();
            		globalSounds.track4.clearDelayFeedbackAutomation();
            		globalSounds.track5.clearDelayFeedbackAutomation();
            		globalSounds.track6.clearDelayFeedbackAutomation();
            		globalSounds.track7.clearDelayFeedbackAutomation();
            		globalSounds.track8.clearDelayFeedbackAutomation();
            		globalSounds.track9.clearDelayFeedbackAutomation();
            		globalSounds.track10.clearDelayFeedbackAutomation();
            		
            		trackObj.ClearAllEvents();
            		
            		globalSounds.loopleftpos=(int)(160*globalSounds.DPIVAL);
            		globalSounds.looprightpos=(int)(480*globalSounds.DPIVAL);
            		
	                loops.invalidate();
            	}
            }
    	
    	return true;
    } 

    
    /**
     * Two-stage button. While playing it stops and relabels itself <<<; when stopped it rewinds
     * through ResetPlayback. playclick sets the label back to STOP.
     */
    OnClickListener stopclick = new OnClickListener()
    {
    	public void onClick(View v)
    	{
    		if (globalSounds.IsPlaying==true)
    		{
    			StopPlaying();
    			stopbutton.setText("<<<");
    		}
    		else
    		{
    			ResetPlayback();
				loops.invalidate();
    		}
        }

      };     
      
	  /**
	   * Rewinds to the loop start, or to zero when the caret is already at or before it, so two
	   * presses go to the loop start and then the song start. E.g. loopleftpos 240, scale 2 and
	   * the caret at 600 give xoffset -480, caret 240 and currentsample 240 ×
	   * samplesperviewdivision. A second press finds 240 ≤ 240 and goes to 0.
	   */
	  private void ResetPlayback()
	  {
			if (globalSounds.caretleftpos<=globalSounds.loopleftpos)
			{
				globalSounds.xoffset=0;
				globalSounds.caretleftpos=0;
				globalSounds.caretpos=0;
				globalSounds.currentsample=0;
			}
			else
			{
				globalSounds.xoffset=(int)(-globalSounds.loopleftpos*globalSounds.scale);
				globalSounds.caretleftpos=globalSounds.loopleftpos;
				globalSounds.caretpos=globalSounds.loopleftpos;
				globalSounds.currentsample=(int)(globalSounds.loopleftpos*globalSounds.samplesperviewdivision);		
			}
		}      
	  
    /**
     * Starts playback when stopped. When already playing, it stops and restarts the thread from
     * the current currentsample, since nothing here rewinds.
     */
    OnClickListener playclick = new OnClickListener()
    {
    	public void onClick(View v)
    	{
    		if (globalSounds.IsPlaying==false)
    		{
                CreateSound();
               	stopbutton.setText("STOP");
    		}
    		else
    		{
            	StopPlaying();
                CreateSound();
    		}
    	}
    };    
    
    /**
     * Toggles loopison and pushes it to trackObj inside the lock that guards GetBuffer; the button
     * turns red when looping is on.
     */
    OnClickListener loopclick = new OnClickListener()
    {
    	public void onClick(View v)
    	{
    		synchronized(globalSounds.lockstring)
    		{
    			if (globalSounds.loopison==false)
    			{
    				globalSounds.loopison=true;
                  	loopbutton.setTextColor(Color.RED);
    			}
    			else
    			{
    				globalSounds.loopison=false;
                  	loopbutton.setTextColor(Color.BLACK);
    			}
    			
    			trackObj.SetLoopActive(globalSounds.loopison);
    		}
    		loops.invalidate();
    	}
    };  
    
    /**
     * Toggles automation recording and confirms it in a short toast. The button is coloured red
     * while recording, and the new state goes to track1 under lockstring.
     */
    OnClickListener recordclick = new OnClickListener()
    {
    	public void onClick(View v)
    	{
    		synchronized(globalSounds.lockstring)
    		{
    			if (recording==false)
    			{
    				recording=true;
                  	
                 	Toast tmp=Toast.makeText(ReLoop.this,"Automation Record ON",Toast.LENGTH_SHORT);
                 	tmp.show();
                 	
                 	recordbutton.setTextColor(Color.RED);
                  	
    			}
    			else
    			{
    				recording=false;
                  	
                 	Toast tmp=Toast.makeText(ReLoop.this,"Automation Record OFF",Toast.LENGTH_SHORT);
                 	tmp.show();

                 	recordbutton.setTextColor(Color.BLACK);

    			}
    			
    			globalSounds.track1.doRecordAutomation(recording);
    		}
    		loops.invalidate();
    	}
    };    
    
    /**
     * Opens the comingsoon activity; the edit button starts disabled in onCreate.
     */
    OnClickListener editclick = new OnClickListener()
    {
    	public void onClick(View v)
    	{
    		Intent i = new Intent(ReLoop.this, comingsoon.class);
    		startActivity(i);         		
    	}
    };    
    
    /**
     * Stops and rewinds in one press, unlike stopclick, which rewinds only when already stopped.
     */
    OnClickListener resetclick = new OnClickListener()
    {
    	public void onClick(View v)
    	{
    		if (globalSounds.IsPlaying==true)
    		{
    			StopPlaying();
    		}
    		ResetPlayback();
    		loops.invalidate();
        }

      };    
      
    OnClickListener mixerclick = new OnClickListener()
    {
    	public void onClick(View v)
    	{
                Intent i = new Intent(ReLoop.this, mixer.class);
                startActivity(i);            
        }

      };  
      
      
      /**
       * Acts only in RESIZING_EVENT mode and otherwise ignores the click. The pitch change and the
       * re-alignment share one lock, so GetBuffer on the playback thread cannot run between them.
       */
      OnClickListener pitchupclick = new OnClickListener()
      {
    	   public void onClick(View v)
    	  {
    		   if (globalSounds.CURRENTMODE==globalSounds.RESIZING_EVENT)
    		   {
    			   synchronized (globalSounds.lockstring)
	    		   {
	    			   globalSounds.selectedTrack.SetSelectedEventPitchUp();
	    			   trackObj.SetPlayingEventToCaretNoLock();
	    		   }
	    		   globalSounds.mainview.invalidate();
    		   }
    	}
      };  
      
      OnClickListener pitchdownclick = new OnClickListener()
      {
    	   public void onClick(View v)
    	  {
    		   if (globalSounds.CURRENTMODE==globalSounds.RESIZING_EVENT)
    		   {
	    		   synchronized (globalSounds.lockstring)
	    		   {
	    			   globalSounds.selectedTrack.SetSelectedEventPitchDown();
	    			   trackObj.SetPlayingEventToCaretNoLock();
	    		   }
	    		   globalSounds.mainview.invalidate();
    		   }
    	}
      };    
      
    /**
     * Marks the pause as caused by this activity before opening BPM settings, so onPause skips the
     * autosave.
     */
    OnClickListener bpmclicklistener=new OnClickListener()
    {
    	public void onClick(View v)
    	{
    		Intent i = new Intent(ReLoop.this, bpmsettings.class);
    		globalSounds.IsOwnActivity=true;
    		startActivity(i);    		
    	}
    };
      
    
    /**
     * Starts the playback thread unless one is already playing or still starting. The thread sizes
     * an AudioTrack, then loops: under lockstring it fills outdata from trackObj.GetBuffer and
     * advances currentsample. It writes outside the lock, calls play() after the first write and
     * wraps to the loop start when the loop end triggers. Each pass posts a caret update and
     * sleeps 20 ms, until StopPlaying clears CreatingSound.
     */
    public void CreateSound()
    {
       // a thread that an earlier PLAY started may not have set IsPlaying yet
       boolean starting=CreatingSound && mBackground!=null && mBackground.isAlive();
       // Set before the thread exists, so its while loop runs; StopPlaying clearing it later ends
       // the loop.
       CreatingSound=true;
       if (globalSounds.IsPlaying==false && starting==false)
       {
    	   
               mBackground = new Thread(new Runnable()
               {
                   short[] outdata;
                   long currsamplecounter=0;
                   boolean soundstarted=false;
                   
                   
                    public void run()
                    {
                    	    // usepriority comes from options.dat; THREAD_PRIORITY_AUDIO asks the
                    	    // scheduler to favour this thread.
                    	    if (globalSounds.usepriority)
                    	    {
                    	    	Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                    	    	
                    	    	Log.i("priority", "Setting high audio priority");

                    	    }
                        	// getMinBufferSize returns bytes. The track buffer is that size times
                        	// the buffersize option, e.g. 4096 × 4 = 16384 bytes, while outdata
                        	// holds minbuffersize shorts per pass.
                        	int minbuffersize=AudioTrack.getMinBufferSize(globalSounds.samplerate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                    	    int buffersize=minbuffersize*globalSounds.buffersize;
                    	    outdata=new short[minbuffersize];
                            try 
                            {
                                            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, globalSounds.samplerate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, buffersize, AudioTrack.MODE_STREAM);
                                            // A track that fails to initialize is released, and
                                            // the thread returns before its try/finally, leaving
                                            // IsPlaying false and canStop untouched.
                                            if ((audioTrack.getState())!= AudioTrack.STATE_INITIALIZED)
                                            {
                                                    audioTrack.release();
                                                    return;
                                            }
                                            globalSounds.IsPlaying=true; // keep here ...
                            } 
                            catch (Exception e) 
                            {
                                    return;
                            }
                            
                            try
                            {
                                	
                                    int sampleswritten=0;
                                    int samplestoplay=0;
                                    
                                    // Aligns the tracks' playing events with the caret once,
                                    // before the first buffer; inside the loop the NoLock variant
                                    // is used instead.
                                    trackObj.SetPlayingEventToCaret();
                                    while (CreatingSound)
                                    {
                                    	if (CreatingSound)
                                        {			
													synchronized (globalSounds.lockstring)
													{	
														// GetBuffer fills outdata from currentsample and
														// returns a count of shorts; halving it gives stereo
														// frames. E.g. 1024 shorts make 512 frames, so
														// currentsample advances by 512 and 1024 shorts are
														// written. The lock keeps UI edits from changing
														// track data mid-fill.
														samplestoplay=trackObj.GetBuffer((int)globalSounds.currentsample, outdata);
														samplestoplay/=2;
														sampleswritten=samplestoplay;
														globalSounds.samplesplayed=samplestoplay;
														globalSounds.currentsample+=sampleswritten;
													}
													// The write runs outside the lock. In stream mode it
													// blocks while the AudioTrack buffer is full, which
													// paces the loop without holding up the UI thread's
													// edits.
													audioTrack.write(outdata, 0, 2*samplestoplay);
													
													// play() is called only after the first write, so
													// the track starts with data queued;
													// currsamplecounter reaches 1 on the first pass.
													if (soundstarted==false)
													{
														currsamplecounter++;
														if (currsamplecounter>=1)
														{
															audioTrack.play();
															soundstarted=true;
														}
													}
										
													// When looping and trackObj reports the loop end,
													// playback jumps to the loop start, e.g. loopleftpos
													// 240 with 100 samples per view division gives
													// sample 24000. Playing events are then re-aligned
													// to match.
													if (globalSounds.loopison)
													{
														if (trackObj.IsEndLoopTriggered())
														{
															globalSounds.currentsample=(long)(globalSounds.loopleftpos*globalSounds.samplesperviewdivision);
															trackObj.SetPlayingEventToCaretNoLock();
														}
													}
	
										    	// Posts a caret redraw to the UI thread on each
										    	// pass. The 20 ms sleep also bounds how long
										    	// StopPlaying polls.
										    	UpdateCaret();
										    	Thread.sleep(20);
                                    	}
                                    }
                            }
                            catch (Exception e)
                            {
                            	// canStop is set on the error path too, so StopPlaying's wait ends
                            	// even when the loop fails.
                            	canStop=true;
                            	return;
                            }
                            finally
                            {
                            	// The finally block sets canStop on every exit from this try, and
                            	// StopPlaying waits for exactly this.
                            	canStop=true;
                            }

                    }
            });
            mBackground.start();
       }
    }
   
}
