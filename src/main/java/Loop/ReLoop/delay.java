/*
 * Edits the delay, filter and distortion settings of globalSounds.selectedTrack through six faders
 * and three bypass checkboxes. onCreate reads the track's current values, divides them into fader
 * positions, wires the listeners, and starts a background thread that posts updateautomationvalues
 * to the UI handler every 100 ms. That runnable moves the delay time, feedback, cutoff and
 * resonance faders to the track's automation values, except for a fader the user is holding. Touch
 * listeners scale fader positions back into track units and push them to the track, and a long
 * press opens a menu that clears automation for the last touched fader.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

public class delay extends Activity {
	
	/**
	 * Fader views looked up in onCreate; each pair of faders feeds one track setter that takes
	 * both values together.
	 */
	fadercontrol delaylengthcontrol;
	fadercontrol delayfeedbackcontrol;
	
	fadercontrol filtercutoffcontrol;
	fadercontrol filterresonancecontrol;
	
	fadercontrol distortionthresholdcontrol;
	fadercontrol distortiongaincontrol;
	
	CheckBox delaybypasscheck;
	CheckBox filterbypasscheck;
	CheckBox distortionbypasscheck;
	
	int ScreenWidth;
	int ScreenHeight;
	
	/**
	 * Fader positions computed once in onCreate by dividing each track value by its scale (500, 1,
	 * 128, 128, 32760, 10).
	 */
	float lengthval;
	float feedbackval;
	float cutoffval;
	float resonanceval;
	float thresholdval;
	float gainval;
	
	
	/**
	 * Latest values in track units, kept so a touch on one fader of a pair can resend the
	 * unchanged partner value to setTrackDelay, setTrackFilter or setTrackDistortion.
	 */
	float newlength;
	float newfeedback;
	float newcutoff;
	float newresonance;
	float newthreshold;
	float newgain;
	
	
	//for automation listener
	Thread automationthread;
	/**
	 * Set true by TrackAutomationRun once its loop ends; onDestroy waits on it.
	 */
	boolean oktoexit = false;
	boolean trackautomationthreadon = false;
	/**
	 * Created in onCreate on the UI thread, so runnables posted from the polling thread run where
	 * views may be touched.
	 */
	Handler trackinghandler;
	/**
	 * Each flag is true while a finger is on that fader, which stops updateautomationvalues from
	 * moving it under the user.
	 */
	boolean filtercutofftouched = false;
	boolean filterresonancetouched = false;
	boolean delaytimetouched = false;
	boolean delayfeedbacktouched = false;
	/**
	 * Last touched automatable fader: 1 delay time, 2 feedback, 3 cutoff, 4 resonance; 0 until one
	 * is touched, which makes the clear menu item do nothing. The distortion faders never set it.
	 */
	int selectedcontrol = 0;
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {//create menu
			super.onCreateOptionsMenu(menu);
			// This title string is matched exactly in onOptionsItemSelected, so the two must stay
			// identical.
			menu.add("Clear Automation Data");//add clear automation option to menu
		    return true;
	}
	
	/**
	 * Runs on the UI thread via trackinghandler. A value above zero counts as an automation value
	 * and is passed to SetVolume as is; zero or less leaves the fader where it is.
	 */
	Runnable updateautomationvalues = new Runnable() {//updates UI with automation values if they exist
		public void run() {
			if (!filtercutofftouched) {
				float tempval = globalSounds.selectedTrack.getAutomationFilterCutoff();
				if (tempval>0) {
					filtercutoffcontrol.SetVolume(tempval);
				}
			}
			
			if (!filterresonancetouched) {
				float tempval = globalSounds.selectedTrack.getAutomationFilterResonance();
				if (tempval>0) {
					filterresonancecontrol.SetVolume(tempval);
				}
			}
			if (!delaytimetouched) {
				float tempval = globalSounds.selectedTrack.getAutomationDelayTime();
				if (tempval>0) {
					delaylengthcontrol.SetVolume(tempval);
				}
			}
			if (!delayfeedbacktouched) {
				float tempval = globalSounds.selectedTrack.getAutomationDelayFeedback();
				if (tempval>0) {
					delayfeedbackcontrol.SetVolume(tempval);
				}
			}

		   
        }
	};//end updateautomationvalues
	
	/**
	 * Fed only by the four automatable fader listeners; a long press opens the menu unless the
	 * track is recording automation, so recording is not interrupted.
	 */
	final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {//to catch long click to bring up options menu
		public void onLongPress(MotionEvent e) {
			trackObj selectedTrack = globalSounds.selectedTrack;
			
			if (!selectedTrack.getAutomationIsRecording()) {
				openOptionsMenu();//pop the options menu!
			}
		}
	});
	
	/**
	 * Runs on the background thread and never touches views itself, only posting
	 * updateautomationvalues. An exception from sleep is logged and the loop goes on. oktoexit is
	 * false while looping and becomes true only after trackautomationthreadon is cleared.
	 */
	Runnable TrackAutomationRun = new Runnable() {//polls for automation values and posts UI updates
        public void run() {
        	oktoexit = false;
        	while (trackautomationthreadon) {
        		try {
        	          Thread.sleep(100);
        	          trackinghandler.post(updateautomationvalues);
        		}
        		catch (Exception e) {
        			Log.i("Exception","Exception in trackvolumerun");
        		}
        	}
        	oktoexit = true;
        }//end run
	};//end runnable
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delays);
		
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must exist before the polling thread starts, since that thread posts to it.
		trackinghandler = new Handler();//initialize the handler used for automation
		
		delaylengthcontrol = (fadercontrol)findViewById(R.id.delaylength);
		delayfeedbackcontrol = (fadercontrol)findViewById(R.id.delayfeedback);	
		delaylengthcontrol.setOnTouchListener(delaylengthtouch);
		delayfeedbackcontrol.setOnTouchListener(delayfeedbacktouch);
		delaylengthcontrol.setText("Delay Length");
		delayfeedbackcontrol.setText("Delay Feedback");
		
		filtercutoffcontrol = (fadercontrol)findViewById(R.id.filtercutofffader);
		filterresonancecontrol = (fadercontrol)findViewById(R.id.filterresonancefader);
		filtercutoffcontrol.setText("Cutoff");
		filterresonancecontrol.setText("Resonance");
		filtercutoffcontrol.setOnTouchListener(filtercutofftouch);
		filterresonancecontrol.setOnTouchListener(filterresonancetouch);
		
		filterbypasscheck = (CheckBox)findViewById(R.id.filterbypass);
		filterbypasscheck.setOnClickListener(filterbypassclick);
		
		distortionbypasscheck = (CheckBox)findViewById(R.id.distortionbypasscheck);
		distortionbypasscheck.setOnClickListener(distortionbypassclick);
		
		distortionthresholdcontrol = (fadercontrol)findViewById(R.id.distortionthresholdfader);
		distortiongaincontrol = (fadercontrol)findViewById(R.id.distortiongainfader);
		distortionthresholdcontrol.setOnTouchListener(distortionthresholdtouch);
		distortiongaincontrol.setOnTouchListener(distortiongaintouch);
		distortionthresholdcontrol.setText("Threshold");
		distortiongaincontrol.setText("Gain");
		
		//get the current delay length and update the fader
		
		lengthval = (float)globalSounds.selectedTrack.getTrackDelayLength()/500;
		// Recovers the length in track units; for a stored length of 250, lengthval is 0.5 and
		// newlength is 250 again.
		newlength = lengthval*500;
		delaylengthcontrol.SetVolume(lengthval);
		
		//get the current delay feedback and update the fader
		feedbackval = globalSounds.selectedTrack.getTrackDelayFeedback();
		delayfeedbackcontrol.SetVolume(feedbackval);
		// Feedback is stored and shown unscaled, so the fader position equals the track value.
		newfeedback = feedbackval;
		
		delaybypasscheck = (CheckBox)findViewById(R.id.delaybypass);
		delaybypasscheck.setOnClickListener(delayclick);
		delaybypasscheck.setChecked(globalSounds.selectedTrack.getTrackDelayOnOff());
		
		filterbypasscheck.setChecked(globalSounds.selectedTrack.getTrackFilterOnOff());
		distortionbypasscheck.setChecked(globalSounds.selectedTrack.getTrackDistortionOnOff());
		
		// The fader gets the cutoff divided by 128 while newcutoff keeps the raw value; a cutoff
		// of 64 gives a fader position of 0.5.
		cutoffval = globalSounds.selectedTrack.getTrackFilterCutoff()/128;
		newcutoff = globalSounds.selectedTrack.getTrackFilterCutoff();
		filtercutoffcontrol.SetVolume(cutoffval);
		
		resonanceval = globalSounds.selectedTrack.getTrackFilterResonance()/128;
		newresonance = globalSounds.selectedTrack.getTrackFilterResonance();
		filterresonancecontrol.SetVolume(resonanceval);
		
		// Threshold is scaled by 32760 and gain by 10, the same factors the distortion touch
		// listeners multiply back by.
		thresholdval = globalSounds.selectedTrack.getTrackDistortionThreshold()/32760;
		newthreshold = globalSounds.selectedTrack.getTrackDistortionThreshold();
		distortionthresholdcontrol.SetVolume(thresholdval);
		
		gainval = globalSounds.selectedTrack.getTrackDistortionGain()/10;
		newgain = globalSounds.selectedTrack.getTrackDistortionGain();
		distortiongaincontrol.SetVolume(gainval);
		
		
		//see which things are automated already
		filtercutoffcontrol.SetIsAutomated(globalSounds.selectedTrack.getIsFilterCutoffAutomated());
		filterresonancecontrol.SetIsAutomated(globalSounds.selectedTrack.getIsFilterResonanceAutomated());
		delaylengthcontrol.SetIsAutomated(globalSounds.selectedTrack.getIsDelayTimeAutomated());
		delayfeedbackcontrol.SetIsAutomated(globalSounds.selectedTrack.getIsDelayFeedbackAutomated());
		
		// Started last, after every fader is found, because the posted runnable calls SetVolume on
		// them.
		trackautomationthreadon = true;
    	automationthread = new Thread(TrackAutomationRun);
    	automationthread.start();

    	
		
	}//end onCreate
	
	
	//handles menu item selection
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {//listens for selection of menu items
			// Acts only on the menu item whose title matches the string added in
			// onCreateOptionsMenu, clearing automation for the fader named by selectedcontrol.
			// invalidate redraws the fader so its automated marker goes away. The method returns
			// true for every item.
			if (!item.hasSubMenu()) {//if it was a menuItem and not a submenu
			    if (item.getTitle().toString().compareTo("Clear Automation Data")==0) {
			    	switch(selectedcontrol) {
			    	case 1://delay time (delaylengthtouch)
			    		globalSounds.selectedTrack.clearDelayTimeAutomation();
			    		delaylengthcontrol.SetIsAutomated(false);
			    		delaylengthcontrol.invalidate(); 
			    		break;
			    		
			    	case 2://feedback (delayfeedbacktouch)
			    		globalSounds.selectedTrack.clearDelayFeedbackAutomation();
			    		delayfeedbackcontrol.SetIsAutomated(false);
			    		delayfeedbackcontrol.invalidate(); 
			    		break;
			    		
			    	case 3://filter cutoff (filtercutofftouch)
			    		globalSounds.selectedTrack.clearFilterCutoffAutomation();
			    		filtercutoffcontrol.SetIsAutomated(false);
			    		filtercutoffcontrol.invalidate(); 
			    		break;
			    		
			    	case 4://filter resonance (filterresonancetouch)
			    		globalSounds.selectedTrack.clearFilterResonanceAutomation();
			    		filterresonancecontrol.SetIsAutomated(false);
			    		filterresonancecontrol.invalidate(); 
			    		break;
			    		
			    	default:
			    		break;
			    		
			    	}
			    }
			}
			
			return true;
	    }
	
	
	
	/**
	 * Reads the state from the track rather than the checkbox, flips it, and then sets the
	 * checkbox to match, so the box always shows the track's state after a tap.
	 */
	View.OnClickListener distortionbypassclick = new View.OnClickListener() {
		public void onClick(View v) {
			if (globalSounds.selectedTrack.getTrackDistortionOnOff()) {
				globalSounds.selectedTrack.setTrackDistortionOnOff(false);
				distortionbypasscheck.setChecked(false);
			}
			else {
				globalSounds.selectedTrack.setTrackDistortionOnOff(true);
				distortionbypasscheck.setChecked(true);
			}
		}
	};
	
	
	View.OnClickListener filterbypassclick = new View.OnClickListener() {
		public void onClick(View v) {
			if (globalSounds.selectedTrack.getTrackFilterOnOff()) {
				globalSounds.selectedTrack.setTrackFilterOnOff(false);
				filterbypasscheck.setChecked(false);
			}
			else {
				globalSounds.selectedTrack.setTrackFilterOnOff(true);
				filterbypasscheck.setChecked(true);
			}
		}
	};
	
	
	View.OnClickListener delayclick = new View.OnClickListener() {
		public void onClick(View v) {
			if (globalSounds.selectedTrack.getTrackDelayOnOff()) {
				globalSounds.selectedTrack.setTrackDelayOnOff(false);
				delaybypasscheck.setChecked(false);
			}
			else {
				globalSounds.selectedTrack.setTrackDelayOnOff(true);
				delaybypasscheck.setChecked(true);
			}
		}
	};
	
	
	/**
	 * Passes the event to the fader so it moves, then sends the threshold (position times 32760)
	 * with the stored gain. It acts on every event, including release, and uses no touched flag,
	 * no selectedcontrol and no gesture detector.
	 */
	View.OnTouchListener distortionthresholdtouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			float tempval = distortionthresholdcontrol.GetVolume();
			newthreshold = 32760*tempval;
			
		
			globalSounds.selectedTrack.setTrackDistortion(newthreshold, newgain);
			
			return true;	
		}
	};
	
	
	/**
	 * Gain is the position times 10; a position of 0.3 sends a gain of 3 along with the stored
	 * threshold.
	 */
	View.OnTouchListener distortiongaintouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			float tempval = distortiongaincontrol.GetVolume();
			newgain = 10*tempval;
		
			globalSounds.selectedTrack.setTrackDistortion(newthreshold, newgain);
			
			return true;	
		}
	};
	
	/**
	 * Every event other than release or cancel marks the fader held, raises the track's cutoff
	 * trigger and sends cutoff (position times 128) with the stored resonance. Release or cancel
	 * clears both, so automation polling may move the fader again. Returning the gesture
	 * detector's result lets a long press open the menu.
	 */
	View.OnTouchListener filtercutofftouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			
			if ((m.getAction()==MotionEvent.ACTION_UP || m.getAction()==MotionEvent.ACTION_CANCEL) == false) {
				filtercutofftouched = true;
				globalSounds.selectedTrack.setFilterCutoffTrigger(true);
				
				float tempval = filtercutoffcontrol.GetVolume();
				newcutoff = 128*tempval;
				
				globalSounds.selectedTrack.setTrackFilter(newcutoff, newresonance);
				
			}
			else {
				filtercutofftouched = false;
				globalSounds.selectedTrack.setFilterCutoffTrigger(false);
			}
			
			//only change values during interaction with filter control
		
		
			selectedcontrol = 3;
			
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	/**
	 * Same pattern as the cutoff listener, sending resonance (position times 128) with the stored
	 * cutoff and selecting 4 for the clear menu.
	 */
	View.OnTouchListener filterresonancetouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			
			if ((m.getAction()==MotionEvent.ACTION_UP || m.getAction()==MotionEvent.ACTION_CANCEL) == false) {
				filterresonancetouched = true;
				globalSounds.selectedTrack.setFilterResonanceTrigger(true);
				
				float tempval = filterresonancecontrol.GetVolume();
				newresonance = 128*tempval;
				
				globalSounds.selectedTrack.setTrackFilter(newcutoff, newresonance);
				
			}
			else {
				filterresonancetouched = false;
				globalSounds.selectedTrack.setFilterResonanceTrigger(false);
			}
			
			//only change values during interaction with filter control
		
		
			selectedcontrol = 4;
			
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	/**
	 * Length is the position times 500, truncated to int when sent; a position of 0.5013 gives
	 * 250.65, sent as 250, with the stored feedback.
	 */
	View.OnTouchListener delaylengthtouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			if ((m.getAction()==MotionEvent.ACTION_UP || m.getAction()==MotionEvent.ACTION_CANCEL) == false) {
				delaytimetouched = true;
				globalSounds.selectedTrack.setDelayTimeTrigger(true);
				
				float tempval = delaylengthcontrol.GetVolume();
				newlength = 500*tempval;
				
				//only change values during interaction with delaylength
				globalSounds.selectedTrack.setTrackDelay((int)newlength, newfeedback);
			}
			else {
				delaytimetouched = false;
				globalSounds.selectedTrack.setDelayTimeTrigger(false);
			}
			
			selectedcontrol = 1;
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	/**
	 * Feedback is the raw fader position and goes to setTrackDelay with the stored length,
	 * truncated to int.
	 */
	View.OnTouchListener delayfeedbacktouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent m) {
			v.onTouchEvent(m);
			if ((m.getAction()==MotionEvent.ACTION_UP || m.getAction()==MotionEvent.ACTION_CANCEL) == false) {
				delayfeedbacktouched = true;
				globalSounds.selectedTrack.setDelayFeedbackTrigger(true);
				
				newfeedback = delayfeedbackcontrol.GetVolume();
				
				//only change values during interaction with delayfeedback
				globalSounds.selectedTrack.setTrackDelay((int)newlength, newfeedback);
			}
			else {
				delayfeedbacktouched = false;
				globalSounds.selectedTrack.setDelayFeedbackTrigger(false);
			}
			
			selectedcontrol = 2;
			return gestureDetector.onTouchEvent(m);
		}
	};
	
	//on destroy kill the automation listener thread
	@Override
	protected void onDestroy() 
	{
		// Clearing the flag ends the polling loop after its current sleep of up to 100 ms; the
		// busy wait then holds until the thread reports it has left the loop before the Activity
		// finishes destroying.
		trackautomationthreadon = false;
		
		while(!oktoexit) {
			try {
			    Thread.sleep(1);
			}
			catch (Exception e) {
			}
		}
		
		super.onDestroy();
	}
}
