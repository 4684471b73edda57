/*
 * Drives a ten-channel mixer screen where each fader and mute button is bound to one of
 * globalSounds.track1 through track10. onCreate loads each fader's volume, colour, automation flag
 * and label from its track, colours the mute buttons, then starts a background thread. That thread
 * posts a UI refresh about every 100 ms, which moves any fader the user is not holding to its
 * track's automation volume. Touch listeners write fader positions back to the tracks, and a long
 * press opens a menu that clears automation for the last touched fader. onDestroy stops the thread
 * and waits for it to finish.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;

public class mixer extends Activity{
	int ScreenWidth;
	int ScreenHeight;
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it from the tracking thread run
	 * on the UI thread, where views may be changed.
	 */
	Handler trackinghandler;
	Thread trackvolumethread;
	/**
	 * Loop condition for TrackVolumeRun; set true just before the thread starts and cleared in
	 * onDestroy to end the loop.
	 */
	boolean trackvolumethreadon = false;
	/**
	 * Set false when the tracking loop starts and true after it ends; onDestroy spins on this
	 * until the thread has left its loop.
	 */
	boolean oktoexit = false;
	/**
	 * One flag per fader, true while a finger is down on it (any action other than UP or CANCEL).
	 * While set, updatevolumepositions leaves that fader alone so automation playback does not
	 * fight the user's finger.
	 */
	boolean control1touched = false;
	boolean control2touched = false;
	boolean control3touched = false;
	boolean control4touched = false;
	boolean control5touched = false;
	boolean control6touched = false;
	boolean control7touched = false;
	boolean control8touched = false;
	boolean control9touched = false;
	boolean control10touched = false;

	
	/**
	 * Runs on the UI thread through trackinghandler and handles the ten track/fader pairs the same
	 * way: if the fader isn't being touched, it copies the track's automation volume into it.
	 */
	Runnable updatevolumepositions = new Runnable()
	{
		public void run()
		{
			
			float tempval;
			
			if (!control1touched)
			{
				tempval = globalSounds.track1.getAutomationVolume();
				// Only a positive automation volume moves the fader; a value of 0 or below leaves
				// the fader where it is, so a track returning 0 keeps its last shown position.
				if (tempval > 0)
					control1.SetVolume(tempval);
			}
			
			if (!control2touched)
			{
				tempval = globalSounds.track2.getAutomationVolume();
				if (tempval > 0)
					control2.SetVolume(tempval);
			}
			
			if (!control3touched)
			{
				tempval = globalSounds.track3.getAutomationVolume();
				if (tempval > 0)
					control3.SetVolume(tempval);
			}
			
			if (!control4touched)
			{
				tempval = globalSounds.track4.getAutomationVolume();
				if (tempval > 0)
					control4.SetVolume(tempval);
			}
			
			if (!control5touched)
			{
				tempval = globalSounds.track5.getAutomationVolume();
				if (tempval > 0)
					control5.SetVolume(tempval);
			}
			
			if (!control6touched)
			{
				tempval = globalSounds.track6.getAutomationVolume();
				if (tempval > 0)
					control6.SetVolume(tempval);
			}
			
			if (!control7touched)
			{
				tempval = globalSounds.track7.getAutomationVolume();
				if (tempval > 0)
					control7.SetVolume(tempval);
			}	
			
			if (!control8touched)
			{
				tempval = globalSounds.track8.getAutomationVolume();
				if (tempval > 0)
					control8.SetVolume(tempval);
			}
			
			if (!control9touched)
			{
				tempval = globalSounds.track9.getAutomationVolume();
				if (tempval > 0)
					control9.SetVolume(tempval);
			}
			
			if (!control10touched)
			{
				tempval = globalSounds.track10.getAutomationVolume();
				if (tempval > 0)
					control10.SetVolume(tempval);
			}
		}
	};
	
	/**
	 * Body of the tracking thread: sleep, post one refresh, repeat. This gives about ten fader
	 * refreshes per second and ends within about one sleep period after trackvolumethreadon is
	 * cleared.
	 */
	Runnable TrackVolumeRun = new Runnable() {

		public void run() {

			oktoexit = false;
			while (trackvolumethreadon) {
				try {
					// Sleeping before each post means the first refresh happens about 100 ms after
					// the thread starts, not at once.
					Thread.sleep(100);
					trackinghandler.post(updatevolumepositions);
				} catch (Exception e) {
					Log.i("Exception", "Exception in trackvolumerun");
				}
			}

			// Tells onDestroy that the loop has ended and no further posts will come from this
			// thread.
			oktoexit = true;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.fader);
	    // Routes the hardware volume keys to the music stream while this screen is shown.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
		trackinghandler = new Handler();
		
		mutebutton1 = (Button) findViewById(R.id.mutebutton1);
		mutebutton2 = (Button) findViewById(R.id.mutebutton2);
		mutebutton3 = (Button) findViewById(R.id.mutebutton3);
		mutebutton4 = (Button) findViewById(R.id.mutebutton4);
		mutebutton5 = (Button) findViewById(R.id.mutebutton5);
		mutebutton6 = (Button) findViewById(R.id.mutebutton6);
		mutebutton7 = (Button) findViewById(R.id.mutebutton7);
		mutebutton8 = (Button) findViewById(R.id.mutebutton8);
		mutebutton9 = (Button) findViewById(R.id.mutebutton9);
		mutebutton10 = (Button) findViewById(R.id.mutebutton10);

		mutebutton1.setOnClickListener(mute1Click);
		mutebutton2.setOnClickListener(mute2Click);
		mutebutton3.setOnClickListener(mute3Click);
		mutebutton4.setOnClickListener(mute4Click);
		mutebutton5.setOnClickListener(mute5Click);
		mutebutton6.setOnClickListener(mute6Click);
		mutebutton7.setOnClickListener(mute7Click);
		mutebutton8.setOnClickListener(mute8Click);
		mutebutton9.setOnClickListener(mute9Click);
		mutebutton10.setOnClickListener(mute10Click);
		
		// Each fader is set up from its track in the same way: starting volume, touch listener,
		// track colour, whether the track has volume automation, and the short sample file name as
		// its label.
		control1 = (fadercontrol) findViewById(R.id.fader1);
		control1.SetVolume(globalSounds.track1.GetVolume());
		control1.setOnTouchListener(control1touch);
		control1.SetColor(globalSounds.track1.trackcolor);
		control1.SetIsAutomated(globalSounds.track1.getIsVolumeAutomated());
		control1.setText(globalSounds.track1.sampleshortfilename);
		
		control2 = (fadercontrol) findViewById(R.id.fader2);
		control2.SetVolume(globalSounds.track2.GetVolume());
		control2.setOnTouchListener(control2touch);
		control2.SetColor(globalSounds.track2.trackcolor);
		control2.SetIsAutomated(globalSounds.track2.getIsVolumeAutomated());
		control2.setText(globalSounds.track2.sampleshortfilename);
		
		control3 = (fadercontrol) findViewById(R.id.fader3);
		control3.SetVolume(globalSounds.track3.GetVolume());
		control3.setOnTouchListener(control3touch);
		control3.SetColor(globalSounds.track3.trackcolor);
		control3.SetIsAutomated(globalSounds.track3.getIsVolumeAutomated());
		control3.setText(globalSounds.track3.sampleshortfilename);
		
		control4 = (fadercontrol) findViewById(R.id.fader4);
		control4.SetVolume(globalSounds.track4.GetVolume());
		control4.setOnTouchListener(control4touch);
		control4.SetColor(globalSounds.track4.trackcolor);
		control4.SetIsAutomated(globalSounds.track4.getIsVolumeAutomated());
		control4.setText(globalSounds.track4.sampleshortfilename);
		
		control5 = (fadercontrol) findViewById(R.id.fader5);
		control5.SetVolume(globalSounds.track5.GetVolume());
		control5.setOnTouchListener(control5touch);
		control5.SetColor(globalSounds.track5.trackcolor);
		control5.SetIsAutomated(globalSounds.track5.getIsVolumeAutomated());
		control5.setText(globalSounds.track5.sampleshortfilename);
		
		control6 = (fadercontrol) findViewById(R.id.fader6);
		control6.SetVolume(globalSounds.track6.GetVolume());
		control6.setOnTouchListener(control6touch);
		control6.SetColor(globalSounds.track6.trackcolor);
		control6.SetIsAutomated(globalSounds.track6.getIsVolumeAutomated());
		control6.setText(globalSounds.track6.sampleshortfilename);
		
		control7 = (fadercontrol) findViewById(R.id.fader7);
		control7.SetVolume(globalSounds.track7.GetVolume());
		control7.setOnTouchListener(control7touch);
		control7.SetColor(globalSounds.track7.trackcolor);
		control7.SetIsAutomated(globalSounds.track7.getIsVolumeAutomated());
		control7.setText(globalSounds.track7.sampleshortfilename);
		
		control8 = (fadercontrol) findViewById(R.id.fader8);
		control8.SetVolume(globalSounds.track8.GetVolume());
		control8.setOnTouchListener(control8touch);
		control8.SetColor(globalSounds.track8.trackcolor);
		control8.SetIsAutomated(globalSounds.track8.getIsVolumeAutomated());
		control8.setText(globalSounds.track8.sampleshortfilename);
		
		control9 = (fadercontrol) findViewById(R.id.fader9);
		control9.SetVolume(globalSounds.track9.GetVolume());
		control9.setOnTouchListener(control9touch);
		control9.SetColor(globalSounds.track9.trackcolor);
		control9.SetIsAutomated(globalSounds.track9.getIsVolumeAutomated());
		control9.setText(globalSounds.track9.sampleshortfilename);
		
		control10 = (fadercontrol) findViewById(R.id.fader10);
		control10.SetVolume(globalSounds.track10.GetVolume());
		control10.setOnTouchListener(control10touch);	
		control10.SetColor(globalSounds.track10.trackcolor);
		control10.SetIsAutomated(globalSounds.track10.getIsVolumeAutomated());
		control10.setText(globalSounds.track10.sampleshortfilename);
		
		// Runs after the buttons are looked up, so the mute colours match each track's current
		// state when the screen opens.
		DoMuteButtons();
		
		// The flag is set before start() so the loop condition is already true when the thread
		// first checks it.
		trackvolumethreadon = true;
		trackvolumethread = new Thread(TrackVolumeRun);
		trackvolumethread.start();
		
	}

	/**
	 * The tracking thread is not stopped here; it keeps posting refreshes while the activity is
	 * paused and only ends in onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Clearing the flag ends the tracking loop after its current sleep, about 100 ms at most;
		// the wait below then holds onDestroy until oktoexit is set.
		trackvolumethreadon = false;
		// wait for the tracking thread to leave its loop
		while (oktoexit == false) {
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Number (1 to 10) of the fader touched most recently, set by each control touch listener. It
	 * stays 0 until a fader is touched, and 0 matches no case in onOptionsItemSelected, so
	 * clearing then does nothing.
	 */
	int selectedcontrol;
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// The item is added with a title only, and onOptionsItemSelected finds it by comparing
		// this exact text.
		menu.add("Clear Automation Data");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items with a submenu are skipped; every path still returns true, marking the selection
		// as handled.
		if (item.hasSubMenu() == false)
		{
			// compareTo returns 0 only on an exact, case-sensitive match with the title added in
			// onCreateOptionsMenu.
			if (item.getTitle().toString().compareTo("Clear Automation Data") == 0)
			{
				// Clears automation for the track of the last touched fader, turns off that
				// fader's automated flag and calls invalidate() so the fader redraws.
				switch(selectedcontrol)
				{
				case 1:
					globalSounds.track1.clearVolumeAutomation();
					control1.SetIsAutomated(false);
					control1.invalidate();
					break;
					
				case 2:
					globalSounds.track2.clearVolumeAutomation();
					control2.SetIsAutomated(false);
					control2.invalidate();
					break;
					
				case 3:
					globalSounds.track3.clearVolumeAutomation();
					control3.SetIsAutomated(false);
					control3.invalidate();
					break;
					
				case 4:
					globalSounds.track4.clearVolumeAutomation();
					control4.SetIsAutomated(false);
					control4.invalidate();
					break;
					
				case 5:
					globalSounds.track5.clearVolumeAutomation();
					control5.SetIsAutomated(false);
					control5.invalidate();
					break;
					
				case 6:
					globalSounds.track6.clearVolumeAutomation();
					control6.SetIsAutomated(false);
					control6.invalidate();
					break;
					
				case 7:
					globalSounds.track7.clearVolumeAutomation();
					control7.SetIsAutomated(false);
					control7.invalidate();
					break;
					
				case 8:
					globalSounds.track8.clearVolumeAutomation();
					control8.SetIsAutomated(false);
					control8.invalidate();
					break;
					
				case 9:
					globalSounds.track9.clearVolumeAutomation();
					control9.SetIsAutomated(false);
					control9.invalidate();
					break;
					
				case 10:
					globalSounds.track10.clearVolumeAutomation();
					control10.SetIsAutomated(false);
					control10.invalidate();
					break;		
				}
			}
		}
	return true;
	}
	
	/**
	 * Each mute button toggles its own track's mute. Red text means muted and black means unmuted,
	 * the same colours DoMuteButtons uses.
	 */
	OnClickListener mute1Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the track's current mute state rather than the button colour, so the toggle
			// follows the track even if something else changed its mute.
			if (globalSounds.track1.getTrackMute() == true) {
				globalSounds.track1.setTrackMute(false);
				mutebutton1.setTextColor(Color.BLACK);
			} else {
				globalSounds.track1.setTrackMute(true);
				mutebutton1.setTextColor(Color.RED);
			}
		}
	};
	
	OnClickListener mute2Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (globalSounds.track2.getTrackMute() == true) {
				globalSounds.track2.setTrackMute(false);
				mutebutton2.setTextColor(Color.BLACK);
			} else {
				globalSounds.track2.setTrackMute(true);
				mutebutton2.setTextColor(Color.RED);
			}
		}
	};
	
	OnClickListener mute3Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (globalSounds.track3.getTrackMute() == true) {
				globalSounds.track3.setTrackMute(false);
				mutebutton3.setTextColor(Color.BLACK);
			} else {
				globalSounds.track3.setTrackMute(true);
				mutebutton3.setTextColor(Color.RED);
			}
		}
	};
	
	OnClickListener mute4Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (globalSounds.track4.getTrackMute() == true) {
				globalSounds.track4.setTrackMute(false);
				mutebutton4.setTextColor(Color.BLACK);
			} else {
				globalSounds.track4.setTrackMute(true);
				mutebutton4.setTextColor(Color.RED);
			}
		}
	};
	
	OnClickListener mute5Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (globalSounds.track5.getTrackMute() == true) {
				globalSounds.track5.setTrackMute(false);
				mutebutton5.setTextColor(Color.BLACK);
			} else {
				globalSounds.track5.setTrackMute(true);
				mutebutton5.setTextColor(Color.RED);
			}
		}
	};
	
	OnClickListener mute6Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (globalSounds.track6.getTrackMute() == true) {
				globalSounds.track6.setTrackMute(false);
				mutebutton6.setTextColor(Color.BLACK);
			} else {
				globalSounds.track6.setTrackMute(true);
				mutebutton6.setTextColor(Color.RED);
			}
		}
	};
	
	OnClickListener mute7Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (globalSounds.track7.getTrackMute() == true) {
				globalSounds.track7.setTrackMute(false);
				mutebutton7.setTextColor(Color.BLACK);
			} else {
				globalSounds.track7.setTrackMute(true);
				mutebutton7.setTextColor(Color.RED);
			}
		}
	};
	
	OnClickListener mute8Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (globalSounds.track8.getTrackMute() == true) {
				globalSounds.track8.setTrackMute(false);
				mutebutton8.setTextColor(Color.BLACK);
			} else {
				globalSounds.track8.setTrackMute(true);
				mutebutton8.setTextColor(Color.RED);
			}
		}
	};
	
	OnClickListener mute9Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (globalSounds.track9.getTrackMute() == true) {
				globalSounds.track9.setTrackMute(false);
				mutebutton9.setTextColor(Color.BLACK);
			} else {
				globalSounds.track9.setTrackMute(true);
				mutebutton9.setTextColor(Color.RED);
			}
		}
	};
	
	OnClickListener mute10Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (globalSounds.track10.getTrackMute() == true) {
				globalSounds.track10.setTrackMute(false);
				mutebutton10.setTextColor(Color.BLACK);
			} else {
				globalSounds.track10.setTrackMute(true);
				mutebutton10.setTextColor(Color.RED);
			}
		}
	};
	
	/**
	 * Shared by all ten fader touch listeners, which feed it every event. A long press on any
	 * fader may open the options menu, and the clear item then acts on selectedcontrol.
	 */
	final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
	{
		public void onLongPress(MotionEvent e)
		{
			// Only track1's recording state is checked: the menu opens whenever track1 is not
			// recording automation, whichever fader was long-pressed.
			if (globalSounds.track1.getAutomationIsRecording() == false)
				openOptionsMenu();
		}
	});
	
	
	/**
	 * Listener pattern repeated for all ten faders: let the fader handle the event, update the
	 * touched flag and the track's volume trigger, push the fader volume to the track while the
	 * finger is down, then record this fader as selected.
	 */
	View.OnTouchListener control1touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent m) {

			// The fader view gets the event before its volume is read below, so the value sent to
			// the track reflects this same event.
			v.onTouchEvent(m);

			// UP or CANCEL ends the touch and clears the trigger. Every other action, such as DOWN
			// or MOVE, counts as still touching, and the fader volume is copied to the track on
			// each one.
			if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
				control1touched = false;
				globalSounds.track1.setVolumeTrigger(false);
			} else {
				control1touched = true;
				globalSounds.track1.setVolumeTrigger(true);
				globalSounds.track1.SetVolume(control1.GetVolume());
			}
			// Set on every event, including UP, so after a release the menu still targets this
			// fader.
			selectedcontrol = 1;
			// The listener's return value comes from the gesture detector, so it decides whether
			// the event is consumed; the fader has already handled it above.
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	/**
	 * Same steps as control1touch, for fader 2 and track2.
	 */
	View.OnTouchListener control2touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent m) {

			v.onTouchEvent(m);

			if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
				control2touched = false;
				globalSounds.track2.setVolumeTrigger(false);
			} else {
				control2touched = true;
				globalSounds.track2.setVolumeTrigger(true);
				globalSounds.track2.SetVolume(control2.GetVolume());
			}
			selectedcontrol = 2;
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	View.OnTouchListener control3touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent m) {

			v.onTouchEvent(m);

			if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
				control3touched = false;
				globalSounds.track3.setVolumeTrigger(false);
			} else {
				control3touched = true;
				globalSounds.track3.setVolumeTrigger(true);
				globalSounds.track3.SetVolume(control3.GetVolume());
			}
			selectedcontrol = 3;
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	View.OnTouchListener control4touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent m) {

			v.onTouchEvent(m);

			if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
				control4touched = false;
				globalSounds.track4.setVolumeTrigger(false);
			} else {
				control4touched = true;
				globalSounds.track4.setVolumeTrigger(true);
				globalSounds.track4.SetVolume(control4.GetVolume());
			}
			selectedcontrol = 4;
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	View.OnTouchListener control5touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent m) {

			v.onTouchEvent(m);

			if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
				control5touched = false;
				globalSounds.track5.setVolumeTrigger(false);
			} else {
				control5touched = true;
				globalSounds.track5.setVolumeTrigger(true);
				globalSounds.track5.SetVolume(control5.GetVolume());
			}
			selectedcontrol = 5;
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	View.OnTouchListener control6touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent m) {

			v.onTouchEvent(m);

			if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
				control6touched = false;
				globalSounds.track6.setVolumeTrigger(false);
			} else {
				control6touched = true;
				globalSounds.track6.setVolumeTrigger(true);
				globalSounds.track6.SetVolume(control6.GetVolume());
			}
			selectedcontrol = 6;
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	View.OnTouchListener control7touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent m) {

			v.onTouchEvent(m);

			if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
				control7touched = false;
				globalSounds.track7.setVolumeTrigger(false);
			} else {
				control7touched = true;
				globalSounds.track7.setVolumeTrigger(true);
				globalSounds.track7.SetVolume(control7.GetVolume());
			}
			selectedcontrol = 7;
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	View.OnTouchListener control8touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent m) {

			v.onTouchEvent(m);

			if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
				control8touched = false;
				globalSounds.track8.setVolumeTrigger(false);
			} else {
				control8touched = true;
				globalSounds.track8.setVolumeTrigger(true);
				globalSounds.track8.SetVolume(control8.GetVolume());
			}
			selectedcontrol = 8;
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	View.OnTouchListener control9touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent m) {

			v.onTouchEvent(m);

			if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
				control9touched = false;
				globalSounds.track9.setVolumeTrigger(false);
			} else {
				control9touched = true;
				globalSounds.track9.setVolumeTrigger(true);
				globalSounds.track9.SetVolume(control9.GetVolume());
			}
			selectedcontrol = 9;
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	View.OnTouchListener control10touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent m) {

			v.onTouchEvent(m);

			if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
				control10touched = false;
				globalSounds.track10.setVolumeTrigger(false);
			} else {
				control10touched = true;
				globalSounds.track10.setVolumeTrigger(true);
				globalSounds.track10.SetVolume(control10.GetVolume());
			}
			selectedcontrol = 10;
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	/**
	 * Syncs the colour of all ten mute buttons with their tracks' mute state: red if muted, black
	 * otherwise. Called once from onCreate.
	 */
	private void DoMuteButtons()
	{
		if (globalSounds.track1.getTrackMute() == true)
			mutebutton1.setTextColor(Color.RED);
		else
			mutebutton1.setTextColor(Color.BLACK);
		
		if (globalSounds.track2.getTrackMute() == true)
			mutebutton2.setTextColor(Color.RED);
		else
			mutebutton2.setTextColor(Color.BLACK);
		
		if (globalSounds.track3.getTrackMute() == true)
			mutebutton3.setTextColor(Color.RED);
		else
			mutebutton3.setTextColor(Color.BLACK);
		
		if (globalSounds.track4.getTrackMute() == true)
			mutebutton4.setTextColor(Color.RED);
		else
			mutebutton4.setTextColor(Color.BLACK);
		
		if (globalSounds.track5.getTrackMute() == true)
			mutebutton5.setTextColor(Color.RED);
		else
			mutebutton5.setTextColor(Color.BLACK);
		
		if (globalSounds.track6.getTrackMute() == true)
			mutebutton6.setTextColor(Color.RED);
		else
			mutebutton6.setTextColor(Color.BLACK);
		
		if (globalSounds.track7.getTrackMute() == true)
			mutebutton7.setTextColor(Color.RED);
		else
			mutebutton7.setTextColor(Color.BLACK);
		
		if (globalSounds.track8.getTrackMute() == true)
			mutebutton8.setTextColor(Color.RED);
		else
			mutebutton8.setTextColor(Color.BLACK);
		
		if (globalSounds.track9.getTrackMute() == true)
			mutebutton9.setTextColor(Color.RED);
		else
			mutebutton9.setTextColor(Color.BLACK);
		
		if (globalSounds.track10.getTrackMute() == true)
			mutebutton10.setTextColor(Color.RED);
		else
			mutebutton10.setTextColor(Color.BLACK);
	}
	
	/**
	 * Mute buttons are looked up in onCreate. Mute button N toggles globalSounds trackN through
	 * muteNClick.
	 */
	Button mutebutton1;
	Button mutebutton2;
	Button mutebutton3;
	Button mutebutton4;
	Button mutebutton5;
	Button mutebutton6;
	Button mutebutton7;
	Button mutebutton8;
	Button mutebutton9;
	Button mutebutton10;
	
	TextView fadertext1;
	TextView fadertext2;
	TextView fadertext3;
	TextView fadertext4;
	TextView fadertext5;
	TextView fadertext6;
	TextView fadertext7;
	TextView fadertext8;
	TextView fadertext9;
	TextView fadertext10;
	
	/**
	 * Custom fader views from the fader layout. Fader N reads and writes globalSounds trackN, and
	 * its position is also set by updatevolumepositions while it is not touched.
	 */
	fadercontrol control1;
	fadercontrol control2;
	fadercontrol control3;
	fadercontrol control4;
	fadercontrol control5;
	fadercontrol control6;
	fadercontrol control7;
	fadercontrol control8;
	fadercontrol control9;
	fadercontrol control10;
}
