/*
 * Lets the user set the tempo by typing a value, by stepping it 1 or 0.1 up or down, or by tapping
 * a beat. Each change writes globalSounds.bpm and shows the value in bpmInput. It then calls
 * SetNewBPM, which calls the refresh methods on loopView, trackObj and all ten tracks under the
 * shared lock. count holds the tap-tempo state, and every step button zeroes it, so the next tap
 * starts a new measurement. OK parses the field and closes the screen, and invalid input shows a
 * toast instead.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DecimalFormat;

public class bpmsettings extends Activity {

	EditText bpmInput;
	Button resetbutton, bpmup, bpmdown, finebpmup, finebpmdown, okbutton,
			tapbutton;
	DecimalFormat onePlace = new DecimalFormat("0.0");

	/**
	 * count is the number of taps in the current measurement, and 0 means the next tap starts one.
	 * msecsFirst is the time of that first tap.
	 */
	private long count = 0, msecs, msecsFirst = 0;
	private double bpmAvg, lastbpm;

	private View.OnClickListener tapbuttonlistener = new View.OnClickListener() {
		public void onClick(View v) {
			msecs = SystemClock.uptimeMillis();
			if (count == 0) {
				msecsFirst = msecs;
				count = 1;
				lastbpm = 0;
			} else {
				// Averages over the whole span since the first tap, not just the last interval.
				// Taps at 0, 500 and 1000 ms give 60000*2/1000 = 120 BPM on the third tap.
				bpmAvg = 60000.0 * count / (msecs - msecsFirst);
				count++;
				// Rounds to two decimals: 120.456 becomes 12045.6, then 12046, then 120.46.
				bpmAvg = Math.round(bpmAvg * 100);
				bpmAvg = bpmAvg / 100;
				lastbpm = bpmAvg;

				// Some locales format with a comma, and Float parsing needs a dot. So 120.46 shows
				// as "120.5", and Float turns that into "120.5".
				String result = onePlace.format(bpmAvg).replace(',', '.')
						.replace('\n', ' ').trim();
				result = new Float(result).toString();
				bpmInput.setText(result);
				// The global value keeps two decimals, while the field shows one.
				globalSounds.bpm = (float) bpmAvg;
				SetNewBPM();

			}
		}
	};

	private View.OnClickListener resetclick = new View.OnClickListener() {
		public void onClick(View v) {
		
			msecsFirst = msecs;
			// With count at 0, the next tap records a new first time.
			count = 0;
			lastbpm = 0;
		}
	};
	private View.OnClickListener finebuttondown = new View.OnClickListener() {
		public void onClick(View v) {
			// Starting a new tap measurement here keeps a manual step from being averaged into
			// later taps.
			count = 0;
			try {

				// This is a float step, so repeated steps can pick up tiny binary errors. The
				// field hides them by showing one decimal.
				float tempbpm = globalSounds.bpm - 0.1f;
				String result = onePlace.format(tempbpm).replace(',', '.')
						.replace('\n', ' ').trim();
				result = new Float(result).toString();
				bpmInput.setText(result);
				globalSounds.bpm = tempbpm;
				SetNewBPM();
			} catch (Exception e) {
				// Any exception in the step is reported with the same message as a bad typed
				// value.
				Toast temptoast = Toast.makeText(bpmsettings.this, new String(
						"Invalid character in BPM"), Toast.LENGTH_SHORT);
				temptoast.show();
			}
		}
	};
	private View.OnClickListener finebuttonup = new View.OnClickListener() {
		public void onClick(View v) {
			count = 0;
			try {

				// Same steps as the fine-down handler, but adding 0.1.
				float tempbpm = globalSounds.bpm + 0.1f;
				String result = onePlace.format(tempbpm).replace(',', '.')
						.replace('\n', ' ').trim();
				result = new Float(result).toString();
				bpmInput.setText(result);
				globalSounds.bpm = tempbpm;
				SetNewBPM();
			} catch (Exception e) {
				Toast temptoast = Toast.makeText(bpmsettings.this, new String(
						"Invalid character in BPM"), Toast.LENGTH_SHORT);
				temptoast.show();
			}
		}
	};
	private View.OnClickListener bpmbuttonup = new View.OnClickListener() {
		public void onClick(View v) {
			count = 0;
			try {

				// Same steps, but adding a whole beat.
				float tempbpm = globalSounds.bpm + 1.0f;
				String result = onePlace.format(tempbpm).replace(',', '.')
						.replace('\n', ' ').trim();
				result = new Float(result).toString();
				bpmInput.setText(result);
				globalSounds.bpm = tempbpm;
				SetNewBPM();
			} catch (Exception e) {
				Toast temptoast = Toast.makeText(bpmsettings.this, new String(
						"Invalid character in BPM"), Toast.LENGTH_SHORT);
				temptoast.show();
			}
		}
	};
	private View.OnClickListener bpmbuttondown = new View.OnClickListener() {
		public void onClick(View v) {
			count = 0;
			try {

				// Same steps, but subtracting a whole beat.
				float tempbpm = globalSounds.bpm - 1.0f;
				String result = onePlace.format(tempbpm).replace(',', '.')
						.replace('\n', ' ').trim();
				result = new Float(result).toString();
				bpmInput.setText(result);
				globalSounds.bpm = tempbpm;
				SetNewBPM();
			} catch (Exception e) {
				Toast temptoast = Toast.makeText(bpmsettings.this, new String(
						"Invalid character in BPM"), Toast.LENGTH_SHORT);
				temptoast.show();
			}
		}
	};
	private View.OnClickListener btnOkClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {

				// Accepts a comma as the decimal mark. An empty or non-numeric field makes new
				// Float throw, so the toast shows and the screen stays open.
				String result = bpmInput.getText().toString()
						.replace(',', '.').replace('\n', ' ').trim();
				float tmpbpm = new Float(result);
				globalSounds.bpm = tmpbpm;
				SetNewBPM();

				// The screen closes only after a successful parse and refresh.
				finish();
			} catch (Exception e) {
				Toast temptoast = Toast.makeText(bpmsettings.this, new String(
						"Invalid character in BPM"), Toast.LENGTH_SHORT);
				temptoast.show();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bpmsetting);
		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Keeps the soft keyboard hidden when the screen opens, even though the field is editable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		bpmInput = (EditText) findViewById(R.id.bpmsetting);
		bpmInput.setTypeface(globalSounds.myfont);

		bpmup = (Button) findViewById(R.id.bpmup);
		bpmdown = (Button) findViewById(R.id.bpmdown);
		bpmup.setTypeface(globalSounds.myfont);
		bpmdown.setTypeface(globalSounds.myfont);

		finebpmdown = (Button) findViewById(R.id.bpmfinedown);
		finebpmup = (Button) findViewById(R.id.bpmfineup);
		finebpmdown.setTypeface(globalSounds.myfont);
		finebpmup.setTypeface(globalSounds.myfont);

		resetbutton = (Button) findViewById(R.id.bpmreset);
		resetbutton.setTypeface(globalSounds.myfont);
		resetbutton.setOnClickListener(resetclick);
		// Shows the current tempo in Float's own form, for example "120.0".
		String tempstr = new Float(globalSounds.bpm).toString();
		tempstr = tempstr.replace(",", ".");
		bpmInput.setText(tempstr);
		okbutton = (Button) findViewById(R.id.bpmokbutton);
		okbutton.setTypeface(globalSounds.myfont);
		okbutton.setOnClickListener(btnOkClick);
		bpmup.setOnClickListener(bpmbuttonup);
		bpmdown.setOnClickListener(bpmbuttondown);
		finebpmup.setOnClickListener(finebuttonup);
		finebpmdown.setOnClickListener(finebuttondown);
		tapbutton = (Button) findViewById(R.id.bpmtapbutton);
		tapbutton.setOnClickListener(tapbuttonlistener);
		tapbutton.setTypeface(globalSounds.myfont);
		count = 0;
	}

	private void SetNewBPM() {
		
		// The view, sample settings and every track are refreshed in one block, so nothing else
		// synchronized on lockstring runs midway.
		synchronized (globalSounds.lockstring) {
			loopView.InitBPMSettings();
			trackObj.InitSampleSettings();
			globalSounds.track1.SetBPM();
			globalSounds.track2.SetBPM();
			globalSounds.track3.SetBPM();
			globalSounds.track4.SetBPM();
			globalSounds.track5.SetBPM();
			globalSounds.track6.SetBPM();
			globalSounds.track7.SetBPM();
			globalSounds.track8.SetBPM();
			globalSounds.track9.SetBPM();
			globalSounds.track10.SetBPM();


			
			// This runs last, after all ten tracks have their new tempo.
			trackObj.SetPlayEventToCaretForBPMNoLock();

		}
	}
}
