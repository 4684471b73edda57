/*
 * Edits three globalSounds settings live: buffer size from a seek bar, wave drawing from one
 * checkbox and priority from another. Changing the seek bar stores progress plus 2. Turning wave
 * drawing from off to on stops playback and reloads all ten tracks. Changing priority stops
 * playback. onCreate sets each control from the current globals.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public class options extends Activity {
	
	int ScreenWidth;
	int ScreenHeight;
	CheckBox wavescheck;
	CheckBox prioritycheck;
	SeekBar buffersizebar;
		
	SeekBar.OnSeekBarChangeListener sizebarchanged = new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			// Offset by 2, so progress 0 gives a buffer size of 2; onCreate subtracts 2 for the
			// reverse mapping, so a buffer size of 8 shows as progress 6.
			globalSounds.buffersize=progress+2;
		}
	};
	
	CompoundButton.OnCheckedChangeListener checkchanged=new CompoundButton.OnCheckedChangeListener() 
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{			
			boolean wasswitchedon=false;
			// Only the change from off to on needs a reload; turning waves off just redraws.
			if(globalSounds.drawWaves==false && isChecked==true)
			{
				wasswitchedon=true;
			}
			globalSounds.drawWaves=isChecked;
			if(wasswitchedon)
			{
				// Playback is stopped before the ten tracks reload their data.
				globalSounds.mainactivity.StopPlaying();
				globalSounds.track1.ReLoad();	
				globalSounds.track2.ReLoad();	
				globalSounds.track3.ReLoad();
				globalSounds.track4.ReLoad();
				globalSounds.track5.ReLoad();
				globalSounds.track6.ReLoad();
				globalSounds.track7.ReLoad();
				globalSounds.track8.ReLoad();
				globalSounds.track9.ReLoad();
				globalSounds.track10.ReLoad();
			}
			globalSounds.mainview.invalidate();
		}
	};
	
	CompoundButton.OnCheckedChangeListener prioritychanged=new CompoundButton.OnCheckedChangeListener() 
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			globalSounds.usepriority=isChecked;
			globalSounds.mainactivity.StopPlaying();
		}
	};
	
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optionsdialog);
			
		wavescheck = (CheckBox)findViewById(R.id.drawWavesCheck);		
		prioritycheck = (CheckBox)findViewById(R.id.prioritycheck);	
		buffersizebar=(SeekBar)findViewById(R.id.buffersizebar);
		// Uses the reverse of the +2 mapping so the bar opens at the current buffer size.
		buffersizebar.setProgress(globalSounds.buffersize-2);
		buffersizebar.setOnSeekBarChangeListener(sizebarchanged);
				
		// This listener is attached before setChecked below, so it fires there too; because the
		// box then matches drawWaves, wasswitchedon stays false and it only redraws.
		wavescheck.setOnCheckedChangeListener(checkchanged);
		
		if(globalSounds.drawWaves==true)
		{
			wavescheck.setChecked(true);
		}
		else
		{
			wavescheck.setChecked(false);
		}
		
		if(globalSounds.usepriority==true)
		{
			prioritycheck.setChecked(true);
		}
		else
		{
			prioritycheck.setChecked(false);
		}
		// after the screen shows the setting: only the user's change stops playback
		prioritycheck.setOnCheckedChangeListener(prioritychanged);
	}

}
