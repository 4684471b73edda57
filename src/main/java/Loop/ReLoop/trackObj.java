/*
 * Wraps one track of a loop sequencer: a sample loaded into a native sound engine, plus the events
 * that place slices of that sample along a timeline. Each change to an event is made twice, once
 * in the Java list `trackEvents` and once in the native engine through a one-based event id (list
 * index plus one), so the two lists must stay in step. Adding, moving, pasting and slicing all end
 * in `Resort`, which sorts events by start position and trims or removes overlaps. Timing and
 * layout come from shared static state in `globalSounds`. `Draw` paints each event, copying
 * waveform columns from a bitmap built once per load by `BuildDrawArray`.
 */
package Loop.ReLoop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Base64;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class trackObj {
	
	/**
	 * Runs once when the class is first used and loads the "soundplayer" native library; every
	 * `native` method declared below binds to it, so none of them can be called before this block
	 * has run.
	 */
	static
	{
		System.loadLibrary("soundplayer");
	}



	//NDK compatible functions
	private native int NativeAddEvent(int trackindex,int drawx,int drawwidth,int samplestart,float pitchval,int volume);
	/**
	 * Each private native takes the zero-based track index first; the public wrappers below always
	 * pass `trackpos`, so callers never supply an index themselves.
	 */
	private native int NativeSetSoundLength(int trackindex,int length);
	private native boolean NativePitchChange(int trackindex,int pitch);
	private native void NativeSortEvents(int trackindex);
	private native void NativeRemoveEvent(int trackindex,int eventid);
	private native void SetSoundDelay(int trackindex,int msin,float feedback);
	private native float GetSoundDelayFeedback(int trackindex);
	private native int GetSoundDelayLength(int trackindex);
	private native boolean GetSoundDelayOnOff(int trackindex);
	private native void SetSoundDelayOnOff(int trackindex,boolean on);

	/**
	 * Each automated parameter (volume, filter cutoff, filter resonance, delay time, delay
	 * feedback) has the same four natives: a trigger switch, the current automated value, a clear,
	 * and a flag for whether automation data exists.
	 */
	private native void SetVolumeTrigger(int trackindex,boolean onornot);
	private native float GetAutomationVolume(int trackindex);
	private native void ClearVolumeAutomation(int trackindex);
	private native boolean GetIsVolumeAutomated(int trackindex);
	
	private native void SetFilterCutoffTrigger(int trackindex,boolean onornot);
	private native float GetAutomationFilterCutoff(int trackindex);
	private native void ClearFilterCutoffAutomation(int trackindex);
	private native boolean GetIsFilterCutoffAutomated(int trackindex);
	
	private native void SetFilterResonanceTrigger(int trackindex,boolean onornot);
	private native float GetAutomationFilterResonance(int trackindex);
	private native void ClearFilterResonanceAutomation(int trackindex);
	private native boolean GetIsFilterResonanceAutomated(int trackindex);

	private native void SetDelayTimeTrigger(int trackindex,boolean onornot);
	private native float GetAutomationDelayTime(int trackindex);
	private native void ClearDelayTimeAutomation(int trackindex);
	private native boolean GetIsDelayTimeAutomated(int trackindex);

	private native void SetDelayFeedbackTrigger(int trackindex,boolean onornot);
	private native float GetAutomationDelayFeedback(int trackindex);
	private native void ClearDelayFeedbackAutomation(int trackindex);
	private native boolean GetIsDelayFeedbackAutomated(int trackindex);

	private native void SetSoundFilter(int trackindex,float cutoff,float resonance);
	private native float GetSoundFilterResonance(int trackindex);
	private native float GetSoundFilterCutoff(int trackindex);	
	private native boolean GetSoundFilterOnOff(int trackindex);
	private native void SetSoundFilterOnOff(int trackindex,boolean on);
	
	private native void SetSoundDistortion(int trackindex,float threshold,float gain);
	private native float GetSoundDistortionThreshold(int trackindex);
	private native float GetSoundDistortionGain(int trackindex);
	private native boolean GetSoundDistortionOnOff(int trackindex);
	private native void SetSoundDistortionOnOff(int trackindex,boolean on);
	
	private native void SetEventStartByID(int trackindex,int eventid,int start);
	private native void SetEventEndByID(int trackindex,int eventid,int end);
	private native void SetEventPitchByID(int trackindex,int eventid,float pitch);
	private native void SetEventVolumeByID(int trackindex,int eventid,int volume);
	private native int GetEventVolumeByID(int trackindex,int eventid);
	
	private native float GetEventPitchByID(int trackindex,int eventid);
	private static native void SetSoundVolume(int trackindex,float volume);
	private native int GetSoundLength(int trackindex);
	private native boolean LoadWAVE(int trackindex,String filename,float bpmratio,boolean isloop);
	private static native boolean previewWAVE(String filename,float bpmratio);
	private static native boolean getMute(int trackindex);
	private static native void setMute(int trackindex,boolean mute);
	private static native int GetPreviewSoundLength();

	private static native void setAutomationRecord(boolean ison);
	private static native boolean getAutomationRecord();
	
	/**
	 * The delay, filter, distortion and mute wrappers forward straight to the native engine for
	 * this track and keep no Java-side copy, so reads always reflect the engine's current state.
	 */
	public void setTrackDelayOnOff(boolean on){
		SetSoundDelayOnOff(trackpos,on);
	}
	
	public boolean getTrackDelayOnOff(){
		return GetSoundDelayOnOff(trackpos);
	}
	
	public void setTrackDelay(int msin,float feedback){
		SetSoundDelay(trackpos,msin,feedback);
	}
	
	public float getTrackDelayFeedback(){
		return GetSoundDelayFeedback(trackpos);
	}
	
	public int getTrackDelayLength(){
		return GetSoundDelayLength(trackpos);
	}
	
	public void setVolumeTrigger(boolean onornot){
		SetVolumeTrigger(trackpos,onornot);
	}
	public float getAutomationVolume(){
		return GetAutomationVolume(trackpos);
	}
	public void clearVolumeAutomation(){
		ClearVolumeAutomation(trackpos);
	}
	public boolean getIsVolumeAutomated(){
		return GetIsVolumeAutomated(trackpos);
	}
	
	/**
	 * Serialises the native automation bytes as Base64 with no line wrapping and no '=' padding,
	 * so the result can sit on a single line of a text save; the matching setter must decode with
	 * the same flags.
	 */
	public String getVolumeAutomationData(){
		return Base64.encodeToString(GetVolumeAutomationData(trackpos), Base64.NO_WRAP | Base64.NO_PADDING);
	}
	/**
	 * Decodes text produced by the getter above and hands the raw bytes back to the engine for
	 * this track; the decode flags must match the ones used for encoding.
	 */
	public void setVolumeAutomationData(String datain){
		byte data[]=Base64.decode(datain, Base64.NO_WRAP | Base64.NO_PADDING);
		SetVolumeAutomationData(trackpos,data);
	}
		
	private native byte[] GetVolumeAutomationData(int trackindex);

	private native void SetVolumeAutomationData(int trackindex,byte[] data);

	public void setFilterCutoffTrigger(boolean onornot){
		SetFilterCutoffTrigger(trackpos,onornot);
	}
	public float getAutomationFilterCutoff(){
		return GetAutomationFilterCutoff(trackpos);
	}
	public void clearFilterCutoffAutomation(){
		ClearFilterCutoffAutomation(trackpos);
	}
	public boolean getIsFilterCutoffAutomated(){
		return GetIsFilterCutoffAutomated(trackpos);
	}
	public String getFilterCutoffAutomationData(){
		return Base64.encodeToString(GetFilterCutoffAutomationData(trackpos), Base64.NO_WRAP | Base64.NO_PADDING);
	}
	public void setFilterCutoffAutomationData(String datain){
		byte data[]=Base64.decode(datain, Base64.NO_WRAP | Base64.NO_PADDING);
		SetFilterCutoffAutomationData(trackpos,data);
	}
		
	private native byte[] GetFilterCutoffAutomationData(int trackindex);

	private native void SetFilterCutoffAutomationData(int trackindex,byte[] data);

	public void setFilterResonanceTrigger(boolean onornot){
		SetFilterResonanceTrigger(trackpos,onornot);
	}
	public float getAutomationFilterResonance(){
		return GetAutomationFilterResonance(trackpos);
	}
	public void clearFilterResonanceAutomation(){
		ClearFilterResonanceAutomation(trackpos);
	}
	public boolean getIsFilterResonanceAutomated(){
		return GetIsFilterResonanceAutomated(trackpos);
	}
	public String getFilterResonanceAutomationData(){
		return Base64.encodeToString(GetFilterResonanceAutomationData(trackpos), Base64.NO_WRAP | Base64.NO_PADDING);
	}
	public void setFilterResonanceAutomationData(String datain){
		byte data[]=Base64.decode(datain, Base64.NO_WRAP | Base64.NO_PADDING);
		SetFilterResonanceAutomationData(trackpos,data);
	}
		
	private native byte[] GetFilterResonanceAutomationData(int trackindex);

	private native void SetFilterResonanceAutomationData(int trackindex,byte[] data);

	public void setDelayTimeTrigger(boolean onornot){
		SetDelayTimeTrigger(trackpos,onornot);
	}
	public float getAutomationDelayTime(){
		return GetAutomationDelayTime(trackpos);
	}
	public void clearDelayTimeAutomation(){
		ClearDelayTimeAutomation(trackpos);
	}
	public boolean getIsDelayTimeAutomated(){
		return GetIsDelayTimeAutomated(trackpos);
	}
	public String getDelayTimeAutomationData(){
		return Base64.encodeToString(GetDelayTimeAutomationData(trackpos), Base64.NO_WRAP | Base64.NO_PADDING);
	}
	public void setDelayTimeAutomationData(String datain){
		byte data[]=Base64.decode(datain, Base64.NO_WRAP | Base64.NO_PADDING);
		SetDelayTimeAutomationData(trackpos,data);
	}
		
	private native byte[] GetDelayTimeAutomationData(int trackindex);

	private native void SetDelayTimeAutomationData(int trackindex,byte[] data);

	public void setDelayFeedbackTrigger(boolean onornot){
		SetDelayFeedbackTrigger(trackpos,onornot);
	}
	public float getAutomationDelayFeedback(){
		return GetAutomationDelayFeedback(trackpos);
	}
	public void clearDelayFeedbackAutomation(){
		ClearDelayFeedbackAutomation(trackpos);
	}
	public boolean getIsDelayFeedbackAutomated(){
		return GetIsDelayFeedbackAutomated(trackpos);
	}
	public String getDelayFeedbackAutomationData(){
		return Base64.encodeToString(GetDelayFeedbackAutomationData(trackpos), Base64.NO_WRAP | Base64.NO_PADDING);
	}
	public void setDelayFeedbackAutomationData(String datain){
		byte data[]=Base64.decode(datain, Base64.NO_WRAP | Base64.NO_PADDING);
		SetDelayFeedbackAutomationData(trackpos,data);
	}
		
	private native byte[] GetDelayFeedbackAutomationData(int trackindex);

	private native void SetDelayFeedbackAutomationData(int trackindex,byte[] data);


	public void setTrackFilterOnOff(boolean on){
		SetSoundFilterOnOff(trackpos,on);
	}
	
	public boolean getTrackFilterOnOff(){
		return GetSoundFilterOnOff(trackpos);
	}
	
	public void setTrackFilter(float cutoff,float resonance){
		SetSoundFilter(trackpos,cutoff,resonance);
	}
	
	public float getTrackFilterCutoff(){
		return GetSoundFilterCutoff(trackpos);
	}
	
	public float getTrackFilterResonance(){
		return GetSoundFilterResonance(trackpos);
	}
	
	public void setTrackDistortionOnOff(boolean on){
		SetSoundDistortionOnOff(trackpos,on);
	}
	
	public boolean getTrackDistortionOnOff(){
		return GetSoundDistortionOnOff(trackpos);
	}
	
	public void setTrackDistortion(float threshold,float gain){
		SetSoundDistortion(trackpos,threshold,gain);
	}
	
	public float getTrackDistortionThreshold(){
		return GetSoundDistortionThreshold(trackpos);
	}
	
	public float getTrackDistortionGain(){
		return GetSoundDistortionGain(trackpos);
	}
	
	public void setTrackMute(boolean mute){
		setMute(trackpos,mute);
	}
	
	public boolean getTrackMute(){
		return getMute(trackpos);
	}
	
	/**
	 * Automation recording is a single switch shared by all tracks, which is why these two methods
	 * are static and take no track index.
	 */
	public static void doRecordAutomation(boolean ison){
		setAutomationRecord(ison);
	}

	public static boolean getAutomationIsRecording(){
		return getAutomationRecord();
	}
	
	private static native int SoundGetBuffer(int globalsamples,short []bufferout);
	private static native void InitSettings(float samplesperviewdivision);
	/**
	 * Fills `outarray` with two ints per display column (a top and a bottom y value);
	 * `BuildDrawArray` turns each pair into one vertical line.
	 */
	public static void GetDrawArray(int trackid,int []outarray,int displaywidth,int height){
		GetWavDrawArray(trackid,outarray,displaywidth,height);
	}
	private static native void GetWavDrawArray(int trackid,int []outarray,int displaywidth,int height);
	private static native boolean InitSoundBufferSettings(int minsamplebuffer,String lockstring);
	/**
	 * Turns the native loop on or off, keeps `globalSounds.loopison` in step, and re-sends the
	 * current right loop marker so the engine's end position matches the view whenever looping is
	 * toggled.
	 */
	public static void SetLoopActive(boolean onoroff){
		NativeSetLoopActive(onoroff);
		globalSounds.loopison=onoroff;
		NativeSetLoopEndPos(globalSounds.looprightpos);
	}
	public static boolean IsEndLoopTriggered(){
		return NativeIsEndLoopTriggered();
	}
	public static void SetLoopEndPos(int posin){
		NativeSetLoopEndPos(posin);
	}
	private static native boolean NativeIsEndLoopTriggered();
	private static native void NativeSetLoopActive(boolean onoroff);
	private static native void NativeSetLoopEndPos(int posin);
	private static native void NativeSetPlayingEventToCaret(int currentsample);
	private static native void NativeSetPlayingEventToCaretForBPMChange(int currentsample);
	private static native void ClearAllSounds();
	private static native void ClearTrackSounds();
	private static native void ClearEventList();
	private static native void ClearTrackEventList(int trackindex);
	private static native void SetSoundPitch(int trackid,float bpmin);
	private static native boolean StaticFilter(short [] outbuffer,int buffersize,float playpitchin);
	/**
	 * The preview methods use the engine's single preview slot rather than a track, so they are
	 * static.
	 */
	public static boolean PreviewWAVE(String filenamein,float bpmratio){
		return previewWAVE(filenamein,bpmratio);
	}
	public static boolean PreviewStaticFilter(short [] outbuffer,int buffersize,float playpitchin){
		return StaticFilter(outbuffer,buffersize,playpitchin);
	}
	public static int GetPreviewLength(){
		return GetPreviewSoundLength();
	}
	public void SetPitch(float pitchval){
		SetSoundPitch(trackpos,pitchval);
	}
	/**
	 * Only tracks recognised as loops follow the song tempo. The pitch percentage is song BPM over
	 * the loop's own BPM times 100; for example, a song at 120 and a loop at 100 give 120. That
	 * percentage also shrinks the default event width.
	 */
	public void SetBPM()
	{
		if (isloop){
			float tempsamplebpm = globalSounds.bpm/originalbpm*100;
			samplebpm=tempsamplebpm;
			SetSoundPitch(trackpos,tempsamplebpm);
			// A faster pitch plays the sample in fewer samples. With a length of 96000 and a pitch
			// of 120, 96000 × 100/120 = 80000 samples; divided by `samplesperviewdivision` (for
			// example 1000), that gives a default width of 80.
			float templenf=GetSoundLength(trackpos)*(100.0f/tempsamplebpm);
			float defaultwidthf=templenf/globalSounds.samplesperviewdivision;
			defaultwidth=(int)defaultwidthf;
		}
	}
	/**
	 * The volume is cached in `samplevolume` so `LoadSound` can re-apply it to a freshly loaded
	 * sample and `GetVolume` can answer without a native call.
	 */
	public void SetVolume(float volumein){
		samplevolume=volumein;
		SetSoundVolume(trackpos,volumein);
	}

	public float GetVolume(){
		return samplevolume;
	}

	private static native String GetNativeErrorMessage();
	
	public static String GetErrorMessage(){
		return GetNativeErrorMessage();
	}
	
	/**
	 * `selectedeventid` is a zero-based index into `trackEvents`, while the native engine
	 * identifies events from 1, hence the +1 here and in the other ById calls.
	 */
	public void SetSelectedEventVolume(int volumein){
		soundEvent tempevent=trackEvents.get(selectedeventid);
		tempevent.volume=volumein;
		SetEventVolumeByID(trackpos,(selectedeventid+1),volumein);
	}
	
	public int GetSelectedEventVolume(){
		return GetEventVolumeByID(trackpos,(selectedeventid+1) );
	}
	
	public void SetSelectedEventPitch(int pitchval){
		soundEvent tempevent=trackEvents.get(selectedeventid);
		tempevent.pitchval=pitchval;
		SetEventPitchByID(trackpos,(selectedeventid+1),pitchval);
	}
	
	public void ClearTrackEvents(){
		ClearTrackEventList(trackpos);
	}

	/**
	 * Splits the event under the caret in two. The new event runs from the caret to the old
	 * event's end and starts playing at the matching sample. When `AddEvent` runs `Resort`, the
	 * original event is trimmed so it ends at the caret.
	 */
	public void Slice()
	{
		// `isSliceInEvent` compares the caret directly with event positions, so the caret must
		// already be in track units. It also sets `selectedeventid`, which the next line relies
		// on.
		if (isSliceInEvent(globalSounds.caretleftpos,0))
		{
			soundEvent tempevent=trackEvents.get(selectedeventid);
			// Width of the right-hand piece: for an event at 100 with width 80 and the caret at
			// 130, this is 100 + 80 − 130 = 50.
			int sliceeventwidth=tempevent.drawx+tempevent.drawwidth-globalSounds.caretleftpos;
			long cursorsamplepos;
			
			// Loop track slicing
			if(isloop)
			{
				// For loops, samples per view division is recomputed from the loop's own BPM. With
				// `xspacing` 100 a beat is 50 pixels; at 120 BPM that is 2 beats/s, or 100
				// pixels/s; at 44100 Hz that gives 441 samples per division.
				float onebeatviewdivision = ((globalSounds.xspacing*2)/4.0f);
				float beatspersec = originalbpm/60.0f;
				float pixelspersec = (onebeatviewdivision*beatspersec);
				// The cast to long truncates the quotient before `Math.round`, so the rounding has
				// nothing left to change.
				float samplesperviewdivisionf=(long)(globalSounds.samplerate/pixelspersec);
				long samplesperviewdivision=Math.round(samplesperviewdivisionf);
				// Offset of the caret inside the event, converted to samples and added to the
				// event's own start frame, gives the sample where the new piece begins.
				cursorsamplepos=(globalSounds.caretleftpos*samplesperviewdivision)-(tempevent.drawx*samplesperviewdivision);
				cursorsamplepos=cursorsamplepos+tempevent.sampleStartFrame;
				// A loop event can be wider than one pass of the sample. The position is wrapped
				// back into a single pass: with a pass of 88200 samples, a position of 100000
				// becomes 100000 − 88200 = 11800. A position exactly equal to the pass length is
				// left as is.
				if(cursorsamplepos>defaultwidth*samplesperviewdivision)
				{
					long base=defaultwidth*samplesperviewdivision;
					int tempmult=(int)(cursorsamplepos/base);
					long newbase=base*tempmult;
					long newpos=(cursorsamplepos-newbase);
					cursorsamplepos=newpos;
				}
			}
			// Non-loop track slicing
			else
			{
				// Non-loop tracks use the global samples-per-division value; the long casts keep
				// the pixel-to-sample products from overflowing int.
				cursorsamplepos=(long)(((long)(globalSounds.caretleftpos)*globalSounds.samplesperviewdivision)-((long)(tempevent.drawx)*globalSounds.samplesperviewdivision));
				cursorsamplepos=cursorsamplepos+tempevent.sampleStartFrame;
			}
			
			soundEvent newEvent = new soundEvent();
			newEvent.sampleStartFrame=(int)cursorsamplepos;
			newEvent.drawx=globalSounds.caretleftpos;
			newEvent.drawwidth=sliceeventwidth;
			newEvent.pitchval=tempevent.pitchval;
			// Passing the old event's pitch and volume means the new piece sounds like the
			// original. `AddEvent` also registers it with the native engine and resorts the list.
			AddEvent(newEvent.drawx,newEvent.drawwidth,newEvent.sampleStartFrame,newEvent.pitchval,tempevent.volume);
		}
	}   // Slice()
	
	/**
	 * Moves the selected event's pitch one step up the `globalSounds.pitchvalues` table, stopping
	 * at a pitch of 200. If the current pitch is not found in the table, the stored pitch is left
	 * alone but the display counter still moves.
	 */
	public void SetSelectedEventPitchUp(){
		soundEvent tempevent=trackEvents.get(selectedeventid);
		float currentpitch=tempevent.pitchval;
		// The exact float comparison works because event pitches are always copied from the same
		// table values or from `samplebpm`.
		if(currentpitch!=200){
			int pitchspot=-1;
			for(int pitchpos=0;pitchpos<globalSounds.pitchvalues.length;pitchpos++){
				if(currentpitch==globalSounds.pitchvalues[pitchpos]){
					pitchspot=pitchpos;
					break;
				}
			}
			if(pitchspot!=-1){
				// After the break, `pitchspot` is the matching index, so the next table entry is
				// the next higher pitch.
				currentpitch=globalSounds.pitchvalues[pitchspot+1];
				SetEventPitchByID(trackpos,(selectedeventid+1),currentpitch);
				tempevent.pitchval=currentpitch;
			}
			
			// The display value is a table index, and the label counts semitones from index 12.
			// Index 14 shows "+2", index 12 shows "0", and index 10 shows "-2".
			tempevent.pitchdisplayval++;
			if(tempevent.pitchdisplayval<=12){
				tempevent.pitchvalstr=new String(new Integer(tempevent.pitchdisplayval-12).toString());
			}
			else{
				tempevent.pitchvalstr=new String("+"+new Integer(tempevent.pitchdisplayval-12).toString());
			}
		}
	}
	
	/**
	 * Mirror of the pitch-up step, with a floor at a pitch of 50. The loop breaks on a match, so
	 * `pitchpos` equals `pitchspot` and `pitchpos-1` is the previous table entry.
	 */
	public void SetSelectedEventPitchDown(){
		soundEvent tempevent=trackEvents.get(selectedeventid);
		float currentpitch=tempevent.pitchval;
		if(currentpitch!=50){
			int pitchspot=-1;
			int pitchpos=0;
			for(pitchpos=0;pitchpos<globalSounds.pitchvalues.length;pitchpos++){
				if(currentpitch==globalSounds.pitchvalues[pitchpos]){
					pitchspot=pitchpos;
					break;
				}
			}
			if(pitchspot!=-1){
				currentpitch=globalSounds.pitchvalues[pitchpos-1];
				SetEventPitchByID(trackpos,(selectedeventid+1),currentpitch);
				tempevent.pitchval=currentpitch;
			}
			
			tempevent.pitchdisplayval--;
			if(tempevent.pitchdisplayval<=12){
				tempevent.pitchvalstr=new String(new Integer(tempevent.pitchdisplayval-12).toString());
			}
			else{
				tempevent.pitchvalstr=new String("+"+new Integer(tempevent.pitchdisplayval-12).toString());
			}
		}
		
	}
	
	/**
	 * Unlike the selected-event methods, this passes `eventid` to the native engine unchanged
	 * while also using it as the list index.
	 */
	public void SetEventPitch(int eventid,float pitchval){
		soundEvent tempevent=trackEvents.get(eventid);
		tempevent.pitchval=pitchval;
		SetEventPitchByID(trackpos,eventid,pitchval);
	}
	
	public float GetEventPitch(int eventid){
		return GetEventPitchByID(trackpos,eventid);
	}
	
	public static void ClearAllEvents(){
		ClearEventList();
	}
	
	public static void ClearSoundOnTracks(){
		ClearTrackSounds();
	}
	
	public static void ClearSoundData(){
		ClearAllSounds();
	}
	
	public void SortNativeEvents(){
		NativeSortEvents(trackpos);
	}
	
	/**
	 * Asks the platform for the smallest stereo 16-bit PCM buffer at the global sample rate, and
	 * hands that size and the shared lock object to the engine for its output buffers.
	 */
	public static boolean InitSoundBuffers(){
		int minbuffersize = AudioTrack.getMinBufferSize(globalSounds.samplerate,AudioFormat.CHANNEL_CONFIGURATION_STEREO,AudioFormat.ENCODING_PCM_16BIT);
		return InitSoundBufferSettings(minbuffersize,globalSounds.lockstring);
	}

	public static void InitSampleSettings(){
		InitSettings(globalSounds.samplesperviewdivision);
	}
	public static int GetBuffer(int globalsamples,short []bufferout){
		return SoundGetBuffer(globalsamples,bufferout);
	}
	
	/**
	 * Re-applies tempo when the song BPM changes. The ratio is truncated to a whole percentage: a
	 * song at 130 with `samplebpm` 120 gives (int)108.33 = 108. A zero `samplebpm` is skipped to
	 * avoid dividing by it.
	 */
	public void RefitBPM()
	{
		if (samplebpm != 0)
		{
			float soundpitch = (int)((globalSounds.bpm/samplebpm)*100);
			SetSoundPitch(trackpos,soundpitch);
		}
	}
	
	//Renders the waveform once into an offscreen bitmap that Draw() copies from.
	private void BuildDrawArray()
	{
		bitmaperror=false;
		try{
			int bitmapxsize=defaultwidth;
			// The ratio of sample length to bitmap columns. `Draw` later divides an event's start
			// frame by this value to find its first bitmap column: a length of 88200 over 200
			// columns gives 441, so a start frame of 44100 maps to column 100.
			createdbitmapsamplesperviewdiv=((float)GetSoundLength(trackpos)/(float)bitmapxsize);
			// Holds two values (top and bottom y) for each of the `bitmapxsize` columns.
			drawarray=new int[(bitmapxsize*2)];
			GetDrawArray(trackpos,drawarray,bitmapxsize,globalSounds.yspacing);
			// The previous waveform bitmap is recycled before a new one is allocated, so reloading
			// a sample does not hold two bitmaps at once.
			if(membitmap!=null){
				membitmap.recycle();
			}
			membitmap=Bitmap.createBitmap(bitmapxsize,globalSounds.yspacing, Bitmap.Config.ARGB_8888);
			memcanvas=new Canvas(membitmap);
			int drawarraypos=0;
			int drawarraylen=drawarray.length;
			int drawxpos=0;
			bitmaprect.left=0;
			bitmaprect.right=bitmapxsize;
			bitmaprect.top=0;
			bitmaprect.bottom=globalSounds.yspacing;
			int stopval=bitmaprect.right;
			
			// Draws one vertical line per column from each y pair. It stops at whichever runs out
			// first, the pairs or the bitmap width.
			while(true){
				int point1=drawarray[drawarraypos];
				int point2=drawarray[drawarraypos+1];
				int tempdrawx=drawxpos;
				memcanvas.drawLine(tempdrawx, point1, tempdrawx, point2, boxpaint);
				drawarraypos+=2;
				drawxpos++;
				if(drawarraypos>=drawarraylen){
					break;
				}
				if(drawxpos>=stopval){
					break;
				}
			}
		}
		catch(Exception e){
			// Any failure, including running out of memory while allocating the bitmap or a zero
			// default width, sets `bitmaperror`. `Draw` then skips the waveform and adds a note to
			// the track name.
			bitmaperror=true;
		}
		catch(Throwable t){
			bitmaperror=true;
		}
		
	}
	
	/**
	 * Reloads the current sample, for example after a tempo change. The mute state is read first
	 * and written back afterwards, so reloading leaves the track's mute as it was. With no file
	 * name, nothing is loaded and the result is true.
	 */
	public boolean ReLoad(){
		boolean retval=true;
		
		if(samplefilename!=null){
			if(samplefilename.length()>0){
				boolean ismuted=getMute(trackpos);
				retval=LoadSound(samplefilename);
				setMute(trackpos,ismuted);
			}
		}
		return retval;
	}
	
	/**
	 * Loads a sample file into this track. The steps are: read a BPM from the file name, work out
	 * a playback pitch percentage, load the wave at that pitch, re-apply the volume, size the
	 * default event width, and build the waveform bitmap.
	 */
	public boolean LoadSound(String filename){
	  boolean retval=true;
	  // Moves the user-tip state from "new file" to "loaded file"; `AddEvent` later moves it on to
	  // "created event".
	  if(globalSounds.usermode==globalSounds.USER_FILE_NEW){
		  globalSounds.usermode=globalSounds.USER_TIP_LOADED_FILE;
	  }
	  // BPM patterns are tried in order until one matches. This first one takes 2 or 3 digits
	  // between underscores, so "drums_120_loop.wav" gives 120.
	  Pattern p = Pattern.compile("_([0-9]{2,3})_");
	  // `find(1)` resets the matcher and searches from the second character onward, so a match
	  // beginning at the very first character of the name is not seen.
	  Matcher m = p.matcher(filename!=null ? filename : "");
	  
	  samplebpm=0;
	  isloop=false;
	  if(filename==null){      //no file name, no BPM in it
		  samplebpm=0;
	  }
	  else if(m.find(1)){      //BPM search
		  Integer bpmint = new Integer(m.group(1));
		  samplebpm = bpmint.intValue();
		  originalbpm = samplebpm;
		  isloop=true;
	  } 
	  // additional bpm search
	  else{
		  // Second try: digits followed by "bpm" or "BPM", as in "beat_95bpm.wav" giving 95.
		  m = Pattern.compile("([0-9]{2,3})(bpm|BPM)").matcher(filename);
			  if(m.find(1)){      //BPM search
			  Integer bpmint = new Integer(m.group(1));
			  samplebpm = bpmint.intValue();
			  originalbpm = samplebpm;
			  isloop=true;
		  } 	
			  else{    //additional bpm search
				  // Third try: 2 or 3 digits, optionally more digits, then a letter. Only the
				  // first 2 or 3 digits are captured.
				  m = Pattern.compile("([0-9]{2,3})[0-9]*?[a-zA-Z]").matcher(filename);
				  if(m.find(1)){      //BPM search
					  Integer bpmint = new Integer(m.group(1));
					  samplebpm = bpmint.intValue();
					  originalbpm = samplebpm;
					  isloop=true;
				  } 
					  else{    //additional bpm search
						  // Fourth try: 2 or 3 digits followed by an underscore, without the
						  // leading underscore the first pattern needs.
						  m = Pattern.compile("([0-9]{2,3})_").matcher(filename);
							  if(m.find(1)){      //BPM search
							  Integer bpmint = new Integer(m.group(1));
							  samplebpm = bpmint.intValue();
							  originalbpm = samplebpm;
							  isloop=true;
						  } 
							  else{
								  // Last try: a decimal BPM between underscores, such as "_92.5_",
								  // parsed as a float.
								  m = Pattern.compile("_([0-9]{2,3}\\.[0-9]*?)_").matcher(filename);
								  if(m.find(1)){      //BPM search
								  Float bpmfloat = new Float(m.group(1));
								  samplebpm = bpmfloat.floatValue();
								  originalbpm = samplebpm;
								  isloop=true;
							  } 
								  else{
									  samplebpm=0;
								  }
							  }
					  }
			  }
	  }
	  
	  // Converts the BPM into a playback pitch percentage. If the loop's BPM already equals the
	  // song BPM, or no BPM was found, the pitch is 100.
	  float tempsamplebpm=0;
	  if(samplebpm!=0){
		  // For a song at 120 and a loop at 100: 120/100 × 100 = 120, so the loop plays 20%
		  // faster.
		  if(samplebpm != globalSounds.bpm){
			  tempsamplebpm = globalSounds.bpm/samplebpm*100;
		  }
		  else{
			  samplebpm=100;
			  tempsamplebpm=100;
		  }
	  }
	  else{
		  samplebpm=100;
		  tempsamplebpm=100;
	  }
	  
	  // Percentages outside 50 to 200 fall back to 100. A song at 120 with a loop at 50 would need
	  // 240, so that loop plays at its own speed instead.
	  if(tempsamplebpm>0){
		  samplebpm=tempsamplebpm;
		  if(samplebpm>200 || samplebpm<50){
			  samplebpm=100;
			  tempsamplebpm=100;
		  }
	  }
	  // The pitch percentage and loop flag go to the engine with the file. From here on
	  // `samplebpm` holds the percentage, not the parsed tempo.
	  retval=LoadWAVE(trackpos,filename,tempsamplebpm,isloop);
	  
	  // Re-applies the cached track volume to the newly loaded sound.
	  SetVolume(samplevolume);
	  
	  // Same width calculation as `SetBPM`. With a length of 88200, pitch 120 and 441 samples per
	  // division: 73500/441 = 166.67, truncated to 166.
	  float templenf=GetSoundLength(trackpos)*(100.0f/tempsamplebpm);
	  float defaultwidthf=templenf/globalSounds.samplesperviewdivision;
	  defaultwidth=(int)defaultwidthf;
	  if(retval){

		  samplefilename = filename;
		  // The short name is what follows the last '/'. With no '/', `lastIndexOf` returns -1 and
		  // `substring(0)` keeps the whole name.
		  int pos = samplefilename.lastIndexOf("/");
		  sampleshortfilename = samplefilename.substring(pos+1);
		  if(globalSounds.drawWaves){
			  
			  BuildDrawArray();
		  }
		  
	  }
	  else{
		  samplefilename = "";
		  sampleshortfilename = "";
	  }
	  
	  //A null filename counts as "file loaded ok".
	  if(!retval){
		// A null file name clears the track without counting as a failure, so callers only see
		// false when a named file failed to load.
		if(filename==null){
			retval=true;
		}
	  }
	  
	  return retval;
	}
	
	/**
	 * Writes every event as "drawx,width,startframe,pitch,volume:" followed by the "-1,-1,-1"
	 * terminator and CRLF. An event at 40, width 80, start 0, pitch 100 and volume 100 is written
	 * as "40,80,0,100.0,100:". A write failure sets the result to false and keeps the message in
	 * `errmessage`, but the remaining writes are still attempted.
	 */
	public boolean SaveEvents(FileOutputStream os){
		boolean retval=true;
		
		Integer xdraw=new Integer(-1);
		Integer xwidth=new Integer(-1);
		
		Integer xsamplestart=new Integer(-1);
		Float xpitch=new Float(-1);
		Integer xvolume=new Integer(-1);
		
		String tempstring;
		
		if(trackEvents.size()>0){
			Object thedata[]=trackEvents.toArray();
			soundEvent tempevent;
			int thedatalen=trackEvents.size();
			for(int count1=0;count1<thedatalen;count1++){
				tempevent=(soundEvent)thedata[count1];
				xdraw=tempevent.drawx;
				xwidth=tempevent.drawwidth;
				xsamplestart=tempevent.sampleStartFrame;
				xpitch=tempevent.pitchval;
				xvolume=tempevent.volume;
				
				// The boxed locals are concatenated through their `toString`, so a float pitch
				// always carries a decimal point, such as "100.0".
				tempstring=""+xdraw+","+xwidth+","+xsamplestart+","+xpitch+","+xvolume+":";
				try{
					os.write(tempstring.getBytes());
				}
				catch(Exception u){
					retval=false;
					errmessage=u.getMessage();
				}
			}
			
			//Bookend to signify end of all events
			//We may have zero events, and the "loadevents" function
			//needs something to signify end of data (if there were never any events to begin with)
			try{
				// The terminator is written even when the track has no events, so `LoadEvents`
				// always finds an end marker.
				String outstring="-1,-1,-1";
				os.write((outstring+"\r\n").getBytes());
			}
			catch(Exception p){
				retval=false;
				errmessage=p.getMessage();
			}
			
		}
		else{
			try{
				String outstring="-1,-1,-1";
				os.write((outstring+"\r\n").getBytes());
			}
			catch(Exception i){
				retval=false;
				errmessage=i.getMessage();
			}
		}
		return retval;
	}
	
	
	/**
	 * Rebuilds this track's events from text written by `SaveEvents`. The Java list is cleared
	 * first. Each event goes through `AddEvent`, so a sample must already be loaded; otherwise
	 * every event is dropped.
	 */
	public boolean LoadEvents(String inputdata,float dpiscale){
		boolean retval=true;
		
		removeAllEvents();
		Integer xdata=new Integer(-1);
		Integer xwidth=new Integer(-1);
		
		Integer xstart=new Integer(-1);
		Float xpitch=new Float(-1);
		Integer xvolume=new Integer(-1);
		String[] eventdata;
		// Events are separated by ':' and their fields by ','. Parsing stops at the first chunk
		// whose first three fields are each "-1".
		String[] splitdata=inputdata.split(":");
		for(int strcount=0;strcount<splitdata.length;strcount++){
			eventdata=splitdata[strcount].split(",");
			if(eventdata[0].compareTo("-1")==0){  //signifies end of chunk data;
				if(eventdata[1].compareTo("-1")==0){  //signifies end of chunk data;
					if(eventdata[2].compareTo("-1")==0){  //signifies end of chunk data;
						break;
					}
				}
			}
			xdata=new Integer(eventdata[0]);
			xwidth=new Integer(eventdata[1]);
			xstart=new Integer(eventdata[2]);			
			xpitch=new Float(eventdata[3]);
			xvolume=new Integer(eventdata[4]);
			
			// Positions saved at another screen density are rescaled. Saved at `dpiscale` 2.0 and
			// loaded where `DPIVAL` is 1.5, a position of 80 becomes 80/2.0 × 1.5 = 60. Start
			// frame, pitch and volume are not rescaled.
			if(dpiscale!=globalSounds.DPIVAL){
				xdata=(int)((xdata/dpiscale)*globalSounds.DPIVAL);
				xwidth=(int)((xwidth/dpiscale)*globalSounds.DPIVAL);
			}
			
			// `AddEvent` adds the event to the native engine and resorts after each one, so events
			// that overlap in the saved text are trimmed or removed as they load.
			AddEvent(xdata,xwidth,xstart,xpitch,xvolume);

		}

		return retval;
	}
	
	/**
	 * Tells the engine which events should be playing at the current global sample position. The
	 * `NoLock` variants make the native call without synchronising on `globalSounds.lockstring`.
	 */
	public static void SetPlayingEventToCaretNoLock()
	{
		NativeSetPlayingEventToCaret((int)globalSounds.currentsample);
	}
	
	public static void SetPlayEventToCaretForBPMNoLock()
	{
		NativeSetPlayingEventToCaretForBPMChange((int)globalSounds.currentsample);
	}
	
	/**
	 * Takes the shared lock object's monitor around the native call, the same object handed to the
	 * engine in `InitSoundBuffers`.
	 */
	public static void SetPlayingEventToCaret()
	{
		synchronized (globalSounds.lockstring){
			NativeSetPlayingEventToCaret((int)globalSounds.currentsample);
		}
	}
	
	/**
	 * Returns the selected event's start in track units, with no scroll offset or padding added.
	 */
	public int getSelectedEventTrackPosNotRemapped()
	{
		soundEvent tempevent=trackEvents.get(selectedeventid);
		return tempevent.drawx;
	}
	
	/**
	 * Returns the selected event's start plus scroll offset and track padding; `scale` is not
	 * applied.
	 */
	public int getSelectedEventTrackPos()
	{
		soundEvent tempevent=trackEvents.get(selectedeventid);
		return tempevent.drawx+globalSounds.xoffset+globalSounds.xtrackpadding;
	}
	
	public int getSelectedEventWidth()
	{
		soundEvent tempevent=trackEvents.get(selectedeventid);
		return tempevent.drawwidth;
	}

	/**
	 * Clears the names and the default width; events and the native sound are left as they are.
	 */
	public void removeSound()
	{
		//Reset default width to zero
		samplefilename="";
		sampleshortfilename="";
		defaultwidth=0;
	}
	
	public void removeAllEvents()
	{
		trackEvents.clear();
	}
	/**
	 * Removes the event from both lists using the index/id offset of one, then resorts.
	 */
	public void removedSelectedEvent()
	{
		trackEvents.remove(selectedeventid);
		NativeRemoveEvent(trackpos,(selectedeventid+1));
		Resort();
	}
	
	/**
	 * The index is shared by the Java list and, as index+1, by the native engine. This is used
	 * inside loops that must not reorder the list while they scan it.
	 */
	public void removeSelectedEventWithoutResort(int eventnum)
	{
		trackEvents.remove(eventnum);
		NativeRemoveEvent(trackpos,(eventnum+1));
	}
	
	/**
	 * Moves the selected event to where the ghost was dropped, by removing it and adding a copy.
	 * The ghost position comes from the currently selected track, not from this one.
	 */
	public void moveSelectedEvent()
	{
		soundEvent tempevent=trackEvents.get(selectedeventid);
		// Screen x is converted to track units by undoing scroll and padding and then the zoom.
		// With `xoffset` −200, padding 20, ghost at 300 and `scale` 2: (200 − 20 + 300)/2 = 240.
		int eventxpos = -globalSounds.xoffset-globalSounds.xtrackpadding+globalSounds.selectedTrack.ghostpos;    
		eventxpos=(int)(eventxpos/globalSounds.scale);
		soundEvent newevent=new soundEvent();
		newevent.drawx=eventxpos;
		newevent.drawwidth=tempevent.drawwidth;
		newevent.sampleStartFrame=tempevent.sampleStartFrame;
		newevent.pitchval=tempevent.pitchval;
		newevent.volume=tempevent.volume;
		newevent.pitchdisplayval=tempevent.pitchdisplayval;
		newevent.pitchvalstr=tempevent.pitchvalstr;
		// Removal (which resorts) happens before the copy is added, so the old and new positions
		// are never in the list together.
		removedSelectedEvent();
		trackEvents.add(newevent);
		NativeAddEvent(trackpos,newevent.drawx,newevent.drawwidth,newevent.sampleStartFrame,newevent.pitchval,newevent.volume);
		Resort();
	}
	
	/**
	 * Same as `moveSelectedEvent` without removing the original, so the copy is added at the ghost
	 * position. `Resort` then trims or drops whatever it overlaps.
	 */
	public void copySelectedEvent()
	{
		soundEvent tempevent=trackEvents.get(selectedeventid);
		int eventxpos = -globalSounds.xoffset-globalSounds.xtrackpadding+globalSounds.selectedTrack.ghostpos;    
		eventxpos=(int)(eventxpos/globalSounds.scale);
		soundEvent newevent=new soundEvent();
		newevent.drawx=eventxpos;
		newevent.drawwidth=tempevent.drawwidth;
		newevent.sampleStartFrame=tempevent.sampleStartFrame;
		newevent.pitchval=tempevent.pitchval;
		newevent.volume=tempevent.volume;
		newevent.pitchdisplayval=tempevent.pitchdisplayval;
		newevent.pitchvalstr=tempevent.pitchvalstr;
		trackEvents.add(newevent);
		NativeAddEvent(trackpos,newevent.drawx,newevent.drawwidth,newevent.sampleStartFrame,newevent.pitchval,newevent.volume);
		Resort();
	}
	
	/**
	 * Drags the left edge while the right edge stays put: an event at 100 with width 50 dragged to
	 * 80 becomes 80 with width 70. The native "end" call receives the new width.
	 */
	public void setSelectedEventLeftPos(int left)
	{
		soundEvent tempevent=trackEvents.get(selectedeventid);
		if(globalSounds.usesnap){
			// The change is refused if it would leave the event narrower than `snapamount` (with
			// snapping on) or `xspacing`/8 (with snapping off).
			int valdif=(tempevent.drawx+tempevent.drawwidth)-left;
			if(valdif>=globalSounds.snapamount){
				int olddrawx=tempevent.drawx;
				tempevent.drawx=left;
				tempevent.drawwidth+=(olddrawx-left);
				SetEventStartByID(trackpos,(selectedeventid+1),tempevent.drawx);
				SetEventEndByID(trackpos,(selectedeventid+1),tempevent.drawwidth);
			}
		}
		else{
			int valdif=(tempevent.drawx+tempevent.drawwidth)-left;
			if(valdif>=globalSounds.xspacing/8){
				int olddrawx=tempevent.drawx;
				tempevent.drawx=left;
				tempevent.drawwidth+=(olddrawx-left);
				SetEventStartByID(trackpos,(selectedeventid+1),tempevent.drawx);
				SetEventEndByID(trackpos,(selectedeventid+1),tempevent.drawwidth);
			}
		}
	}
	
	/**
	 * Sets the width from the new right edge (the parameter is named `left` but is the right
	 * position). Widths below the same minimums are refused.
	 */
	public void setSelectedEventRightPos(int left)
	{
		soundEvent tempevent=trackEvents.get(selectedeventid);
		int newsize;
		if(globalSounds.usesnap){
			newsize=(left-tempevent.drawx);
			if(newsize>=globalSounds.snapamount){
				tempevent.drawwidth=left-tempevent.drawx;
				SetEventEndByID(trackpos,(selectedeventid+1),tempevent.drawwidth);
			}
		}
		else{
			newsize=(left-tempevent.drawx);
			if(newsize>=globalSounds.xspacing/8){
				tempevent.drawwidth=left-tempevent.drawx;
				SetEventEndByID(trackpos,(selectedeventid+1),tempevent.drawwidth);
			}
		}
	}
	
	
	
	/**
	 * Sorts events by start position and removes overlaps. Each event is trimmed to end where the
	 * next one begins; an event trimmed to zero width is removed from both lists. The scan
	 * restarts after every removal because indices shift.
	 */
	public void Resort(){
		// `Collections.sort` is stable, so events with equal starts keep their insertion order.
		// The older one comes first, gets trimmed to zero and is removed, so a newly added event
		// replaces an old one at the same start.
		Collections.sort(trackEvents,new byxpos());
		int overlappos;
		soundEvent currEvent;
		soundEvent nextEvent;
		boolean foundoverlap=true;
		overlappos=0;
		while(foundoverlap==true){
			foundoverlap=false;
			int tracksize=trackEvents.size();
			for(int counter=0;counter<tracksize-1;counter++){
				currEvent=trackEvents.get(counter);
				nextEvent=trackEvents.get(counter+1);
				// Example: an event at 0 with width 100 followed by one at 60 is trimmed to width
				// 60.
				if((currEvent.drawx+currEvent.drawwidth)>nextEvent.drawx){
					currEvent.drawwidth=nextEvent.drawx-currEvent.drawx;
				}
				if(currEvent.drawwidth==0){
					overlappos=counter;
					foundoverlap=true;
					break;
				}
				else if((currEvent.drawx>=nextEvent.drawx)&&(currEvent.drawwidth<=nextEvent.drawwidth)){
					overlappos=counter;
					foundoverlap=true;
					break;
				}
			}
			if(foundoverlap==true){
				// The index removed is the current event, not the selected one; this call removes
				// without resorting and so does not recurse.
				removeSelectedEventWithoutResort(overlappos);
			}
		}
	}
	
	/**
	 * Moves the selected event to the ghost position in place, without removing or re-adding it.
	 * Only `Resort` follows, so nothing is sent to the native engine here.
	 */
	public void setSelectedEventPosition()
	{
		soundEvent tempevent=trackEvents.get(selectedeventid);
		int eventxpos = -globalSounds.xoffset-globalSounds.xtrackpadding+globalSounds.selectedTrack.ghostpos;    
		eventxpos=(int)(eventxpos/globalSounds.scale);
		tempevent.drawx=eventxpos;
		Resort();
	}
	
	/**
	 * True when the touch lands in the left resize handle of the selected event: the band
	 * `arrowwidth`/`scale` track units wide just before the event's start, on this track's row.
	 */
	public boolean isHitLeft(float xpos,float ypos,int selectedtrack)
	{
		boolean retval=false;
		if(trackEvents!=null)
		{
			if(trackEvents.size()!=0)
			{
				if(selectedeventid<trackEvents.size())
				{
					if (selectedeventid!=-1)
					{
						soundEvent tempevent=trackEvents.get(selectedeventid);
						int eventxpos = -globalSounds.xoffset-globalSounds.xtrackpadding+(int)xpos;
						eventxpos=(int)(eventxpos/globalSounds.scale);
						// Screen y is turned into a zero-based track row by undoing vertical
						// scroll and padding and dividing by the row height.
						int newtrack=(int)(((-globalSounds.yoffset+ypos)-globalSounds.ytrackpadding)/globalSounds.yspacing);
						if(eventxpos>(tempevent.drawx-(globalSounds.arrowwidth/globalSounds.scale)) && eventxpos<(tempevent.drawx))
						{
							if (newtrack==selectedtrack)
							{
								retval=true;
							}
						}
					}
				}
			}
		}
		return retval;
	}
	
	/**
	 * Same test for the right handle: the band of the same width just after the event's end.
	 */
	public boolean isHitRight(float xpos,float ypos,int selectedtrack)
	{
		boolean retval=false;
		if(trackEvents!=null)
		{
			if(trackEvents.size()!=0)
			{
				if(selectedeventid<trackEvents.size())
				{
					if (selectedeventid!=-1)
					{
						soundEvent tempevent=trackEvents.get(selectedeventid);
						int eventxpos = -globalSounds.xoffset-globalSounds.xtrackpadding+(int)xpos;
						eventxpos=(int)(eventxpos/globalSounds.scale);
						int newtrack=(int)(((-globalSounds.yoffset+ypos)-globalSounds.ytrackpadding)/globalSounds.yspacing);
						if(eventxpos>tempevent.drawx+tempevent.drawwidth && eventxpos<(tempevent.drawx+tempevent.drawwidth)+(globalSounds.arrowwidth/globalSounds.scale))
						{
							if (newtrack==selectedtrack)
							{
								retval=true;
							}
						}
					}
				}
			}
		}
		return retval;
	}
	
	/**
	 * Finds the event strictly containing a position already in track units and selects it. The
	 * search runs from last to first, so with sorted, non-overlapping events the single containing
	 * event is found. The `ypos` argument is not used.
	 */
	public boolean isSliceInEvent(float xpos,float ypos)
	{
		boolean retval=false;
		int eventxpos = (int)xpos;    
		if(trackEvents!=null)
		{
			if (trackEvents.size() > 0)
			{
				soundEvent tempevent;
				int tracksize=trackEvents.size();
				for(int counter=tracksize;counter>0;counter--){
					tempevent=trackEvents.get(counter-1);
					if(eventxpos>tempevent.drawx && eventxpos<tempevent.drawx+tempevent.drawwidth){
						selectedeventid=counter-1;
						return true;
					}
				}
			}
		}
		return retval;
	}
	
	/**
	 * Like `isSliceInEvent`, but takes a screen x and converts it to track units first. The edges
	 * themselves do not count as inside.
	 */
	public boolean isPointInEvent(float xpos,float ypos)
	{
		boolean retval=false;
		int eventxpos = -globalSounds.xoffset-globalSounds.xtrackpadding+(int)xpos;    
		eventxpos=(int)(eventxpos/globalSounds.scale);
		if(trackEvents!=null)
		{
			if (trackEvents.size() > 0)
			{
				soundEvent tempevent;
				int tracksize=trackEvents.size();
				for(int counter=tracksize;counter>0;counter--){
					tempevent=trackEvents.get(counter-1);
					if(eventxpos>tempevent.drawx && eventxpos<tempevent.drawx+tempevent.drawwidth){
						selectedeventid=counter-1;
						return true;
					}
				}
			}
		}
		return retval;
	}

	
	/**
	 * Returns the index of `bpmin` in the pitch table, or 0 if it is not found. That index drives
	 * the semitone label, so an unmatched pitch shows as "-12".
	 */
	private int GetPitchValData(float bpmin)
	{
		int retval=0;
		int arraylen=globalSounds.pitchvalues.length;
		for(int counter=0;counter<arraylen;counter++){
			if(bpmin==globalSounds.pitchvalues[counter]){
				retval=counter;
				break;
			}
		}
		return retval;
	}
	
	/**
	 * Only clears the selected flags; `selectedeventid` is left unchanged.
	 */
	public void ClearSelections()
	{
		if (trackEvents.size() > 0)
		{
			soundEvent tempevent;
			int tracksize=trackEvents.size();
			for(int counter=0;counter<tracksize;counter++){
				tempevent=trackEvents.get(counter);
				tempevent.selected=false;
			}
		}
	}

	/**
	 * Adds one event to both lists and resorts. A value of -1 for width, start, pitch or volume
	 * means: the default width, frame 0, the track's `samplebpm`, or volume 100.
	 */
	public void AddEvent(int xposin,int xdrawwidth,int samplestart,float pitchval,int volume){
		// Moves the user-tip state from "loaded file" to "created event".
		if(globalSounds.usermode==globalSounds.USER_TIP_LOADED_FILE){
			  globalSounds.usermode=globalSounds.USER_TIP_CREATED_EVENT;
		}
		// Tracks with no loaded sample ignore new events, which is why events must be loaded after
		// `LoadSound`.
		if(samplefilename==null || samplefilename.length()==0){
			return;
		}
		soundEvent tempevent=new soundEvent();
		tempevent.drawx=xposin;
		tempevent.selected=false;
		if(xdrawwidth==-1){
			tempevent.drawwidth=defaultwidth;
		}
		else{
			tempevent.drawwidth=xdrawwidth;
		}
		if(samplestart==-1){
			tempevent.sampleStartFrame=0;
		}
		else{
			tempevent.sampleStartFrame=samplestart;
		}
		Float xpitch=new Float(-1.0f);
		// Comparing a float with a Float unboxes it, so this is a numeric test for the -1 pitch
		// sentinel.
		if(pitchval==xpitch){
			tempevent.pitchval=samplebpm;
			tempevent.pitchdisplayval=GetPitchValData(samplebpm);
			if(tempevent.pitchdisplayval<=12){
				tempevent.pitchvalstr=new String(new Integer(tempevent.pitchdisplayval-12).toString());
			}
			else{
				tempevent.pitchvalstr=new String("+"+new Integer(tempevent.pitchdisplayval-12).toString());
			}
		}
		else{
			tempevent.pitchval=pitchval;
			tempevent.pitchdisplayval=GetPitchValData(pitchval);
			if(tempevent.pitchdisplayval<=12){
				tempevent.pitchvalstr=new String(new Integer(tempevent.pitchdisplayval-12).toString());
			}
			else{
				tempevent.pitchvalstr=new String("+"+new Integer(tempevent.pitchdisplayval-12).toString());
			}
		}
		if(volume==-1){
			tempevent.volume=100;
		}
		else{
			tempevent.volume=volume;
		}
		// The Java add and the native add happen together so both lists grow by one. `Resort` may
		// then trim or remove neighbours in both lists.
		trackEvents.add(tempevent);
		NativeAddEvent(trackpos,tempevent.drawx,tempevent.drawwidth,tempevent.sampleStartFrame,
				   tempevent.pitchval,tempevent.volume);
		Resort();
	}
  
	/**
	 * Must run before drawing. The caller passes a one-based track number, which is stored
	 * zero-based because the native engine and the row layout both count from 0.
	 */
	public void Init(int trackposin,int colorin,Drawable patchin,Drawable graypatchin){
		trackpos=trackposin-1;
		trackcolor=colorin;
		trackpaint=new Paint();
		trackpaint.setStyle(Style.FILL);
		trackpaint.setColor(trackcolor);
		// Event bodies are drawn in the track colour at partial opacity, so the waveform and grid
		// show through.
		trackpaint.setAlpha(120);
		redpaint=new Paint();
		redpaint.setColor(Color.RED);
		redpaint.setTypeface(globalSounds.myfont);
		redpaint.setTextSize(globalSounds.nametextsize);
		redpaint.setAntiAlias(true);
		
		blackpaint=new Paint();
		blackpaint.setColor(Color.BLACK);
		blackpaint.setTypeface(globalSounds.myfont);
		blackpaint.setTextSize(globalSounds.nametextsize);
		blackpaint.setAntiAlias(true);
		
		blacktextpaint=new Paint();
		blacktextpaint.setColor(Color.BLACK);
		blacktextpaint.setTypeface(globalSounds.myfont);
		blacktextpaint.setTextSize(globalSounds.nametextsize);
		blacktextpaint.setAntiAlias(true);
	
		selectedtrackpaint=new Paint();
		selectedtrackpaint.setColor(Color.RED);
		selectedtrackpaint.setStyle(Style.FILL);
		boxpaint=new Paint();
		boxpaint.setColor(Color.BLACK);
		boxpaint.setStyle(Style.STROKE);
		trackgraypaint=new Paint();
		trackgraypaint.setColor(Color.GRAY);
		trackgraypaint.setStyle(Style.FILL);
		
		whitepaint=new Paint();
		whitepaint.setColor(Color.WHITE);
		whitepaint.setStyle(Style.FILL);
	
		selectionpaint=new Paint();
		selectionpaint.setColor(Color.WHITE);
		selectionpaint.setAlpha(160);
		selectionpaint.setStyle(Style.FILL);
	
		ghostpaint=new Paint();
		ghostpaint.setStyle(Style.FILL);
		ghostpaint.setColor(trackcolor);
		ghostpaint.setAlpha(60);
	
		resizepaint=new Paint();
		resizepaint.setStyle(Style.FILL);
		resizepaint.setColor(Color.BLACK);
		resizepaint.setAlpha(255);
		trackpatch=patchin;
		trackgraypatch=graypatchin;
		volumepaint=new Paint();
		volumepaint.setStyle(Style.STROKE);
		volumepaint.setColor(Color.BLACK);
		volumepaint.setStrokeWidth(3);
		
		defaultwidth=0;
	}
	
	/**
	 * Shifts right by `insertamount` every event starting at or after the caret, walking backwards
	 * from the last event and stopping at the first one that starts before the caret. This relies
	 * on `trackEvents` being sorted.
	 */
	public void DoInsert()
	{
		if (trackEvents.size() > 0)
		{
			int tracksize=trackEvents.size();
			int beginstartx;
			int drawwidth;
			soundEvent tevent;
			tevent=trackEvents.get(tracksize-1);
			beginstartx=tevent.drawx;
			while (beginstartx>=globalSounds.caretleftpos)
			{
				if (tracksize<1)
				{
					break;
				}
				drawwidth=tevent.drawwidth;
				
				tevent.drawx+=globalSounds.insertamount;
				// `tracksize` is the current index plus one, which is the native event id. The
				// width is re-sent unchanged and only the start moves.
				SetEventEndByID(trackpos, (tracksize), tevent.drawwidth);
				SetEventStartByID(trackpos,(tracksize), tevent.drawx);

				tracksize--;
				if (tracksize<1)
				{
					break;
				}
				tevent=trackEvents.get(tracksize-1);
				beginstartx=tevent.drawx;
			}
		}
	}
	/**
	 * Marks events on this track as selected when the track's row lies in the vertical range and
	 * the event overlaps [left, right]; events on other tracks are deselected. Top and bottom are
	 * screen y values, while left and right are compared directly with event positions in track
	 * units.
	 */
	public void GatherSelectedEvents(int left,int right,int top,int bottom){
		int toptrack=((-globalSounds.yoffset+top)-globalSounds.ytrackpadding)/globalSounds.yspacing;
		int bottomtrack=((-globalSounds.yoffset+bottom)-globalSounds.ytrackpadding)/globalSounds.yspacing;

		// The single '&' evaluates both comparisons; for booleans the result matches '&&'.
		if((trackpos>=toptrack)&(trackpos<=bottomtrack)){
			if (trackEvents.size() > 0)
			{
				soundEvent tempevent;
				int tracksize=trackEvents.size();
				for(int counter=0;counter<tracksize;counter++){
					tempevent=trackEvents.get(counter);
					tempevent.selected=false;
					if(right>=tempevent.drawx && left<=(tempevent.drawx+tempevent.drawwidth)){
						tempevent.selected=true;
					}
				}
			}
		}
		else{
			if (trackEvents.size() > 0)
			{
				soundEvent tempevent;
				int tracksize=trackEvents.size();
				for(int counter=0;counter<tracksize;counter++){
					tempevent=trackEvents.get(counter);
					tempevent.selected=false;
				}
			}
		}
	}
	public void ClearSelectedEvents(){
		if (trackEvents.size() > 0)
		{
			soundEvent tempevent;
			int tracksize=trackEvents.size();
			for(int counter=0;counter<tracksize;counter++){
				tempevent=trackEvents.get(counter);
				tempevent.selected=false;
			}
		}
	}
	
	/**
	 * Pushes a copy of this track's events and then its track index onto the shared undo stack, so
	 * each snapshot takes two stack entries with the index on top. On any Throwable, such as
	 * running out of memory, it returns `UNDO_BUFFER_OUT_OF_MEMORY`; otherwise 0.
	 */
	public int SaveStack()
	{
		int retval=0;
		try
		{
			ArrayList<soundEvent> tempstack=new ArrayList<soundEvent>();
			soundEvent tempevent;
			int tracksize=trackEvents.size();
			for(int counter=0;counter<tracksize;counter++)
			{
				tempevent=trackEvents.get(counter);
				soundEvent newevent=new soundEvent();
				newevent.drawwidth=tempevent.drawwidth;
				newevent.drawx=tempevent.drawx;
				newevent.pitchdisplayval=tempevent.pitchdisplayval;
				newevent.pitchval=tempevent.pitchval;
				newevent.pitchvalstr=tempevent.pitchvalstr;
				newevent.volume=tempevent.volume;
				newevent.sampleStartFrame=tempevent.sampleStartFrame;
				newevent.selected=false;
				tempstack.add(newevent);
			}
			globalSounds.undostack.push(tempstack);
			globalSounds.undostack.push(trackpos);
			// Entries are added in pairs, so removing index 0 twice drops the oldest list together
			// with its track index.
			if(globalSounds.undostack.size()>globalSounds.STACK_DEPTH){
				//drop the oldest event list and its track id
				globalSounds.undostack.remove(0);
				globalSounds.undostack.remove(0);
			}
		}
		catch(Throwable t){
			retval=globalSounds.UNDO_BUFFER_OUT_OF_MEMORY;
		}
		return retval;
	}
	
	/**
	 * Restores this track from the undo stack. Both lists are cleared first, then the popped entry
	 * is cast to an event list, so the caller must already have popped the track index that
	 * `SaveStack` pushed on top. Events are re-added through `AddEvent`, which needs a loaded
	 * sample and resorts after each one.
	 */
	public void GetStack()
	{
		trackEvents.clear();
		ClearTrackEvents();
		if(!globalSounds.undostack.isEmpty() && globalSounds.stackdepth>0)
		{
			ArrayList<soundEvent> tempstack=(ArrayList<soundEvent>)(globalSounds.undostack.pop());
			soundEvent tempevent;
			int tracksize=tempstack.size();
			for(int counter=0;counter<tracksize;counter++){
				tempevent=tempstack.get(counter);
				soundEvent newevent=new soundEvent();
				newevent.drawwidth=tempevent.drawwidth;
				newevent.drawx=tempevent.drawx;
				newevent.pitchdisplayval=tempevent.pitchdisplayval;
				newevent.pitchval=tempevent.pitchval;
				newevent.pitchvalstr=tempevent.pitchvalstr;
				newevent.volume=tempevent.volume;
				newevent.sampleStartFrame=tempevent.sampleStartFrame;
				newevent.selected=false;
				AddEvent(newevent.drawx,newevent.drawwidth,newevent.sampleStartFrame,newevent.pitchval,newevent.volume);
			}
			Collections.sort(trackEvents,new byxpos());
		}
	}
	
	/**
	 * Replaces the clipboard with copies of the selected events, sorted by start so index 0 is the
	 * leftmost. Any exception or error is swallowed, which can leave the clipboard partly filled.
	 */
	public void CopySelectedEvents()
	{
		try{
		copiedEvents.clear();
		if (trackEvents.size() > 0){
			soundEvent tempevent;
			int tracksize=trackEvents.size();
			for(int counter=0;counter<tracksize;counter++){
				tempevent=trackEvents.get(counter);
				if(tempevent.selected==true){
					soundEvent newevent=new soundEvent();
					newevent.drawwidth=tempevent.drawwidth;
					newevent.drawx=tempevent.drawx;
					newevent.pitchdisplayval=tempevent.pitchdisplayval;
					newevent.pitchval=tempevent.pitchval;
					newevent.pitchvalstr=tempevent.pitchvalstr;
					newevent.volume=tempevent.volume;
					newevent.sampleStartFrame=tempevent.sampleStartFrame;
					newevent.selected=false;
					copiedEvents.add(newevent);
				}
			}
			Collections.sort(copiedEvents,new byxpos());
		}
		}
		catch(Exception i){}
		catch(Throwable t){}
	}
	
	/**
	 * Finds the leftmost start of copied events across the ten tracks. Tracks reporting -1 (an
	 * empty clipboard) are skipped, and if nothing is included the result stays 0.
	 */
	public static int FindStartOfSelectedEvents()
	{
		int retval;
		int []retvaltest=new int[11];
		retvaltest[0]=GetFirstStartXOfSelectedEvents(globalSounds.track1);
		retvaltest[1]=GetFirstStartXOfSelectedEvents(globalSounds.track2);
		retvaltest[2]=GetFirstStartXOfSelectedEvents(globalSounds.track3);
		retvaltest[3]=GetFirstStartXOfSelectedEvents(globalSounds.track4);
		retvaltest[4]=GetFirstStartXOfSelectedEvents(globalSounds.track5);
		retvaltest[5]=GetFirstStartXOfSelectedEvents(globalSounds.track6);
		retvaltest[6]=GetFirstStartXOfSelectedEvents(globalSounds.track7);
		retvaltest[7]=GetFirstStartXOfSelectedEvents(globalSounds.track8);
		retvaltest[8]=GetFirstStartXOfSelectedEvents(globalSounds.track9);
		retvaltest[9]=GetFirstStartXOfSelectedEvents(globalSounds.track10);
		boolean init=false;
		int testval=0;
		for(int counter=0;counter<globalSounds.MAX_TRACKS;counter++){
			if(retvaltest[counter]!=-1){
				if(init==true){
					if(retvaltest[counter]<testval){
						testval=retvaltest[counter];
					}
				}
				if(init==false){
					testval=retvaltest[counter];
					init=true;
				}
			}
		}
		retval=testval;
		return retval;
	}
	
	/**
	 * Finds the earliest event start across the ten tracks, using each track's first event; tracks
	 * with no events report -1 and are skipped.
	 */
	public static int FindStartOfAllEvents()
	{
		int retval;
		int []retvaltest=new int[11];
		retvaltest[0]=GetFirstStartXOfAllEvents(globalSounds.track1);
		retvaltest[1]=GetFirstStartXOfAllEvents(globalSounds.track2);
		retvaltest[2]=GetFirstStartXOfAllEvents(globalSounds.track3);
		retvaltest[3]=GetFirstStartXOfAllEvents(globalSounds.track4);
		retvaltest[4]=GetFirstStartXOfAllEvents(globalSounds.track5);
		retvaltest[5]=GetFirstStartXOfAllEvents(globalSounds.track6);
		retvaltest[6]=GetFirstStartXOfAllEvents(globalSounds.track7);
		retvaltest[7]=GetFirstStartXOfAllEvents(globalSounds.track8);
		retvaltest[8]=GetFirstStartXOfAllEvents(globalSounds.track9);
		retvaltest[9]=GetFirstStartXOfAllEvents(globalSounds.track10);
		boolean init=false;
		int testval=0;
		for(int counter=0;counter<globalSounds.MAX_TRACKS;counter++){
			if(retvaltest[counter]!=-1){
				if(init==true){
					if(retvaltest[counter]<testval){
						testval=retvaltest[counter];
					}
				}
				if(init==false){
					testval=retvaltest[counter];
					init=true;
				}
			}
		}
		retval=testval;
		return retval;
	}
	
	/**
	 * Finds the latest event end across the ten tracks, taking the largest value that is not -1.
	 */
	public static int FindEndOfAllEvents()
	{
		int retval;
		int []retvaltest=new int[11];
		retvaltest[0]=GetEndXOfAllEvents(globalSounds.track1);
		retvaltest[1]=GetEndXOfAllEvents(globalSounds.track2);
		retvaltest[2]=GetEndXOfAllEvents(globalSounds.track3);
		retvaltest[3]=GetEndXOfAllEvents(globalSounds.track4);
		retvaltest[4]=GetEndXOfAllEvents(globalSounds.track5);
		retvaltest[5]=GetEndXOfAllEvents(globalSounds.track6);
		retvaltest[6]=GetEndXOfAllEvents(globalSounds.track7);
		retvaltest[7]=GetEndXOfAllEvents(globalSounds.track8);
		retvaltest[8]=GetEndXOfAllEvents(globalSounds.track9);
		retvaltest[9]=GetEndXOfAllEvents(globalSounds.track10);
		boolean init=false;
		int testval=0;
		for(int counter=0;counter<globalSounds.MAX_TRACKS;counter++){
			if(retvaltest[counter]!=-1){
				if(init==true){
					if(retvaltest[counter]>testval){
						testval=retvaltest[counter];
					}
				}
				if(init==false){
					testval=retvaltest[counter];
					init=true;
				}
			}
		}
		retval=testval;
		return retval;
	}
	
	/**
	 * Returns the start of the first event, or -1 when there are none. This is the earliest start
	 * only because `Resort` keeps `trackEvents` sorted.
	 */
	public static int GetFirstStartXOfAllEvents(trackObj objin)
	{
	
	  int retval=-1;
	  int len=objin.trackEvents.size();
	  if(len>0){
		  soundEvent tempevent=objin.trackEvents.get(0);
		  retval=tempevent.drawx;
	  }
	  return retval;
	}
	
	/**
	 * Returns the end of the last event, or -1 when there are none. Sorting and overlap trimming
	 * make the last event the one that ends furthest right.
	 */
	public static int GetEndXOfAllEvents(trackObj objin)
	{
	
	  int retval=-1;
	  int len=objin.trackEvents.size();
	  if(len>0){
		  soundEvent tempevent=objin.trackEvents.get(objin.trackEvents.size()-1);
		  retval=tempevent.drawx+tempevent.drawwidth;
	  }
	  return retval;
	}
	
	/**
	 * Reads the clipboard, not the track, and relies on `CopySelectedEvents` having sorted it.
	 */
	public static int GetFirstStartXOfSelectedEvents(trackObj objin){
	
	  int retval=-1;
	  int len=objin.copiedEvents.size();
	  if(len>0){
		  soundEvent tempevent=objin.copiedEvents.get(0);
		  retval=tempevent.drawx;
	  }
	  return retval;
	}
	
	
	
	/**
	 * Adds a copy of every clipboard event shifted by `globalSounds.pastediff`, to both lists,
	 * then resorts once at the end. The pasted events are not marked as selected.
	 */
	public void PasteSelectedEvents(){
	    if(copiedEvents.size()>0){
	    	int len=copiedEvents.size();
				int i;
				for(i=0;i<len;i++){
					soundEvent newevent=new soundEvent();
					soundEvent tempevent=copiedEvents.get(i);
					int eventxpos = tempevent.drawx;    
					eventxpos+=globalSounds.pastediff;
					newevent.drawx=eventxpos;
					newevent.drawwidth=tempevent.drawwidth;
					newevent.sampleStartFrame=tempevent.sampleStartFrame;
					newevent.pitchval=tempevent.pitchval;
					newevent.volume=tempevent.volume;
					newevent.pitchdisplayval=tempevent.pitchdisplayval;
					newevent.pitchvalstr=tempevent.pitchvalstr;
					trackEvents.add(newevent);
					NativeAddEvent(
						trackpos,
						newevent.drawx,
						newevent.drawwidth,
						newevent.sampleStartFrame,
						newevent.pitchval,
						newevent.volume);
				}
				Resort();
	    	}
	    }
	
	/**
	 * Removes every selected event from both lists. The scan restarts after each removal because
	 * indices shift, and ends on a pass that finds none. No resort is needed since removing events
	 * cannot create overlaps.
	 */
	public void DeleteSelectedEvents(){
		 boolean eventwasfound=true;
		 soundEvent tempevent;
		while(eventwasfound==true){
			eventwasfound=false;
			if (trackEvents.size() > 0)
			{
				int tracksize=trackEvents.size();
				for(int counter=0;counter<tracksize;counter++){
					tempevent=trackEvents.get(counter);
					if(tempevent.selected==true){
						removeSelectedEventWithoutResort(counter);
						eventwasfound=true;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Draws a translucent preview of the event being added or copied at `ghostpos`/`ghostwidth`,
	 * in screen pixels, on this track's row.
	 */
	public void DrawGhost(Canvas canvas)
	{
		if(globalSounds.CURRENTMODE==globalSounds.ADDING_EVENT||globalSounds.CURRENTMODE==globalSounds.COPYING_EVENT){
			temprect.left=ghostpos;
			temprect.top=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing;
			temprect.bottom=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing+globalSounds.yspacing-globalSounds.basepadding;
			temprect.right=ghostwidth+ghostpos;
			trackpatch.setBounds(temprect);
			trackpatch.setAlpha(60);
			trackpatch.draw(canvas);

		}
	}
	
	
	/**
	 * Paints every event on this track: the body, an optional waveform and pitch label, and a
	 * volume line. It then adds overlays for the current edit mode and finally the sample name.
	 */
	public void Draw(Canvas canvas)
	{
		// A snapshot of the list taken up front; the overlay passes below index `trackEvents`
		// directly.
		temparray=trackEvents.toArray();
		int tracksize=trackEvents.size();
		if ((trackEvents!=null) && (tracksize>0))
		{
			int counter;
			for(counter=0;counter<tracksize;counter++){
				tempevent=(soundEvent)temparray[counter];
				
			    // Track units become screen x by applying `scale` and then adding padding and
			    // scroll: an event at 100 with `scale` 1.5, padding 20 and `xoffset` −50 starts at
			    // 20 − 50 + 150 = 120.
			    temprect.left=globalSounds.xtrackpadding+globalSounds.xoffset+(int)(tempevent.drawx*globalSounds.scale);
			    temprect.right=globalSounds.xtrackpadding+globalSounds.xoffset+(int)((tempevent.drawwidth*globalSounds.scale)+(tempevent.drawx*globalSounds.scale));
			
			    temprect.top=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing;
			    temprect.bottom=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing+globalSounds.yspacing-globalSounds.basepadding;
			
			    //Skip events outside the visible area
			    if ((temprect.right>0) && (temprect.left<globalSounds.loopviewwidth)){
			    	if ((temprect.top<globalSounds.loopviewheight) && (temprect.bottom>0)){
					    temprect.top=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing;
					    temprect.bottom=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing+globalSounds.yspacing-globalSounds.basepadding;
					    // During any resize mode, all events are drawn grey without waveforms so
					    // the resized event's overlay stands out.
					    if((globalSounds.CURRENTMODE==globalSounds.RESIZING_EVENT)||
					    	(globalSounds.CURRENTMODE==globalSounds.RESIZE_EVENT_LEFT)||
					    	(globalSounds.CURRENTMODE==globalSounds.RESIZE_EVENT_RIGHT)){			  
					    	canvas.drawRect(temprect,trackgraypaint);
					    	canvas.drawRect(temprect,boxpaint);
					    }
					    else{
					    	canvas.drawRect(temprect,trackpaint);
					    	canvas.drawRect(temprect,boxpaint);
					    	
					    	if(globalSounds.drawWaves==true && bitmaperror==false){
						    	// The first bitmap column is the event's start frame divided by
						    	// samples per column, as worked at `BuildDrawArray`.
						    	drawbitmaprect.left=(int)(tempevent.sampleStartFrame/createdbitmapsamplesperviewdiv);
						    	
						    	// The source strip is clipped at the bitmap's right edge
						    	// (`defaultwidth`) so it never reads past the end of the waveform.
						    	if((drawbitmaprect.left+tempevent.drawwidth)<defaultwidth){
						    		drawbitmaprect.right=drawbitmaprect.left+tempevent.drawwidth;
						    	}
						    	else{
						    		drawbitmaprect.right=drawbitmaprect.left+(defaultwidth-drawbitmaprect.left);
						    	}
						    	
						    	drawbitmaprect.top=0;
						    	drawbitmaprect.bottom=globalSounds.defaultyspacing;
						    	
						    	outputrect.top=temprect.top;
						    	outputrect.left=temprect.left;
						    	outputrect.bottom=temprect.bottom;
						    	
						    	if((drawbitmaprect.left+tempevent.drawwidth)<defaultwidth){
						    		outputrect.right=temprect.left+(int)(tempevent.drawwidth*globalSounds.scale);
						    	}
						    	else{
						    		// The on-screen width matches the clipped source width,
						    		// scaled.
						    		outputrect.right=outputrect.left+(((int)(defaultwidth*globalSounds.scale))-(int)(drawbitmaprect.left*globalSounds.scale));
						    	}
						    	
						    	canvas.drawBitmap(membitmap,drawbitmaprect,outputrect,boxpaint);
						    	
						    	if(isloop==true){
						    		//Repeat the waveform across the rest of a looped event
						    		int sizeleft=(drawbitmaprect.left+tempevent.drawwidth)-defaultwidth;
						    		int drawcount=1;
						    		boolean partialevent=false;
						    		if(drawbitmaprect.left>0){
						    			partialevent=true;
						    		}
						    		
						    		// Repeats the waveform after the first copy. With a start
						    		// column of 0, width 500 and a default width of 200: the first
						    		// copy covers 0 to 200, sizeleft becomes 300, a full tile goes
						    		// at +200 scaled, sizeleft becomes 100, and a 100-column tile
						    		// goes at +400 scaled.
						    		while(sizeleft>0){
							    		if(partialevent==true){
							    			outputrect.left=temprect.left+(((int)(defaultwidth*globalSounds.scale))-(int)(drawbitmaprect.left*globalSounds.scale));
							    			partialevent=false;
							    		}
							    		else{
							    			outputrect.left=temprect.left+(int)(defaultwidth*globalSounds.scale)*drawcount;
							    		}
							    		
							    		drawbitmaprect.left=0;
							    		if(sizeleft<defaultwidth){
							    			drawbitmaprect.right=drawbitmaprect.left+sizeleft;
							    		}
							    		else{
							    			drawbitmaprect.right=drawbitmaprect.left+defaultwidth;
							    		}
							    		if(sizeleft<defaultwidth){
							    			outputrect.right=outputrect.left+(int)(sizeleft*globalSounds.scale);
							    		}
							    		else{
							    			outputrect.right=outputrect.left+(int)(defaultwidth*globalSounds.scale);
							    		}
							    		
							    		canvas.drawBitmap(membitmap,drawbitmaprect,outputrect,boxpaint);
							    		
							    		sizeleft-=defaultwidth;
							    		drawcount++;
							    	}
						    	
							    }
						    }
						    // Only non-loop tracks show the semitone label, in a small white box
						    // at the event's bottom-left.
						    if(isloop==false){
						    	pitchrect.top=temprect.bottom-globalSounds.pitchrectsize-2;
						    	pitchrect.left=temprect.left+2;
						    	pitchrect.right=pitchrect.left+globalSounds.pitchrectsize;
						    	pitchrect.bottom=pitchrect.top+globalSounds.pitchrectsize;
							    canvas.drawRect(pitchrect,whitepaint);
							    canvas.drawText(tempevent.pitchvalstr,pitchrect.left,pitchrect.bottom-(pitchrect.bottom-pitchrect.top)/2,blacktextpaint);
						    }  
					    }
					    
					    //Volume line
					    int volypos=(int)((temprect.bottom-((globalSounds.yspacing/2)*(tempevent.volume/100.0f)+globalSounds.basepadding)));
					    // The line rises with volume: at 100 it sits half a row height plus
					    // `basepadding` above the bottom; at 0 it sits `basepadding` above the
					    // bottom.
					    canvas.drawLine(temprect.left, volypos, temprect.right, volypos, volumepaint);
			    	}
			    }
			}
			
			// When copying or touching, the selected event is redrawn with the patch drawable,
			// enlarged by 15 pixels on every side.
			if((globalSounds.CURRENTMODE==globalSounds.COPYING_EVENT)||(globalSounds.CURRENTMODE==globalSounds.TOUCHING_EVENT)){
				for(counter=0;counter<tracksize;counter++){
					tempevent=trackEvents.get(counter);
					if(counter==selectedeventid){
						temprect.left=globalSounds.xtrackpadding+globalSounds.xoffset+(int)((tempevent.drawx*globalSounds.scale))-15;
						temprect.top=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing-15;
						temprect.bottom=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing+globalSounds.yspacing-globalSounds.basepadding+15;
						temprect.right=globalSounds.xtrackpadding+globalSounds.xoffset+(int)(((tempevent.drawwidth*globalSounds.scale))+(tempevent.drawx*globalSounds.scale)+15);
						trackpatch.setBounds(temprect);
						trackpatch.setAlpha(255);
						trackpatch.draw(canvas);
					}
				}
			}
			// Selected events get a translucent white wash on top.
			if((globalSounds.CURRENTMODE==globalSounds.EVENTS_ARE_SELECTED)||(globalSounds.CURRENTMODE==globalSounds.SELECTING_EVENTS)){
				for(counter=0;counter<tracksize;counter++){
					tempevent=trackEvents.get(counter);
		  			if(tempevent.selected==true){
						temprect.left=globalSounds.xtrackpadding+globalSounds.xoffset+(int)((tempevent.drawx)*globalSounds.scale);
						temprect.top=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing;
						temprect.bottom=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing+globalSounds.yspacing-globalSounds.basepadding;
						temprect.right=globalSounds.xtrackpadding+globalSounds.xoffset+(int)((tempevent.drawwidth*globalSounds.scale)+(tempevent.drawx*globalSounds.scale));
						canvas.drawRect(temprect,selectionpaint);
					}
				}
			}
			
			// In resize modes, the selected event is redrawn with its left and right arrow
			// handles; the handle widths match the hit zones in `isHitLeft` and `isHitRight`.
			if((globalSounds.CURRENTMODE==globalSounds.RESIZING_EVENT)||
			   (globalSounds.CURRENTMODE==globalSounds.RESIZE_EVENT_LEFT)||
			   (globalSounds.CURRENTMODE==globalSounds.RESIZE_EVENT_RIGHT)){
				for(counter=0;counter<tracksize;counter++){
					tempevent=trackEvents.get(counter);
					if(counter==selectedeventid){
						temprect.left=globalSounds.xtrackpadding+globalSounds.xoffset+(int)((tempevent.drawx)*globalSounds.scale);
						temprect.top=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing;
						temprect.bottom=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing+globalSounds.yspacing-globalSounds.basepadding;
						temprect.right=globalSounds.xtrackpadding+globalSounds.xoffset+(int)((tempevent.drawwidth*globalSounds.scale)+(tempevent.drawx*globalSounds.scale));
						trackpatch.setBounds(temprect);
						trackpatch.setAlpha(255);
						trackpatch.draw(canvas);
						leftarrowrect.left=temprect.left-globalSounds.arrowwidth;
						leftarrowrect.right=(temprect.left-globalSounds.arrowwidth)+globalSounds.arrowwidth;
		        		leftarrowrect.top=temprect.top;
		        		leftarrowrect.bottom=temprect.bottom;
		        		globalSounds.leftselarrow.setBounds(leftarrowrect);
		        		globalSounds.leftselarrow.setAlpha(255);
		        		globalSounds.leftselarrow.draw(canvas);
						rightarrowrect.left=globalSounds.xtrackpadding+globalSounds.xoffset+(int)((tempevent.drawwidth*globalSounds.scale)+(tempevent.drawx*globalSounds.scale));
						rightarrowrect.right=globalSounds.xtrackpadding+globalSounds.xoffset+(int)((tempevent.drawwidth*globalSounds.scale)+(tempevent.drawx*globalSounds.scale)+globalSounds.arrowwidth);
		        		rightarrowrect.top=temprect.top;
		        		rightarrowrect.bottom=temprect.bottom;
		        		globalSounds.rightselarrow.setBounds(rightarrowrect);
		        		globalSounds.rightselarrow.setAlpha(255);
		        		globalSounds.rightselarrow.draw(canvas);
		        		if(isloop==false){
					    	pitchrect.top=temprect.bottom-globalSounds.pitchrectsize-2;
					    	pitchrect.left=temprect.left+2;
					    	pitchrect.right=pitchrect.left+globalSounds.pitchrectsize;
					    	pitchrect.bottom=pitchrect.top+globalSounds.pitchrectsize;
						    canvas.drawRect(pitchrect,whitepaint);
						    canvas.drawText(tempevent.pitchvalstr,pitchrect.left,pitchrect.bottom-(pitchrect.bottom-pitchrect.top)/2,blacktextpaint);
					    }  
					    
					    //Volume line
					    int volypos=(int)((temprect.bottom-((globalSounds.yspacing/2)*(tempevent.volume/100.0f)+globalSounds.basepadding)));
					    canvas.drawLine(temprect.left, volypos, temprect.right, volypos, volumepaint);
					}
				}
			}
		}
		
		
		// The name is drawn at the row's top-left, in red with "(MUTE) " when the engine reports
		// the track muted. A note is added when the waveform bitmap could not be built.
		if(sampleshortfilename!=""){
			temprect.left=globalSounds.xtrackpadding+globalSounds.nametextyoffset;
			temprect.top=globalSounds.ytrackpadding+globalSounds.yoffset+trackpos*globalSounds.yspacing+globalSounds.nametextyoffset;
			if (!bitmaperror){	//bitmaperror means the waveform bitmap could not be created. If so, we want to flag that.
				if(getMute(trackpos)==false){
				canvas.drawText(sampleshortfilename,temprect.left,temprect.top,blackpaint);
				}
				else{
					canvas.drawText("(MUTE) "+sampleshortfilename,temprect.left,temprect.top,redpaint);
				}
			}
			else
			{
				if(getMute(trackpos)==false){
				canvas.drawText(sampleshortfilename+"(no mem to display wave)",temprect.left,temprect.top,blackpaint);
				}
				else{
					canvas.drawText("(MUTE) "+sampleshortfilename+"(no mem to display wave)",temprect.left,temprect.top,redpaint);
				}
			}
		}
	}
	
	/**
	 * Orders events by start position. The result is negative when the first event starts earlier.
	 */
	public class byxpos implements Comparator<soundEvent>{
		@Override
		public int compare(soundEvent first,soundEvent second)
		{
			return first.drawx-second.drawx;
			}
	}
	
	public String sampleshortfilename="";
	/**
	 * Holds the parsed BPM only briefly inside `LoadSound`; afterwards it is the playback pitch
	 * percentage (50 to 200). `RefitBPM` and `AddEvent`'s default pitch both use it.
	 */
	float samplebpm;
	/**
	 * Tempo parsed from the file name, used by `SetBPM` and by loop slicing to derive samples per
	 * pixel.
	 */
	float originalbpm;
	/**
	 * Zero-based track index, passed to every native call and used for the row's y position.
	 */
	int trackpos;
	int tracksize;
	/**
	 * Index into `trackEvents` of the current event; native ids are this value plus one. Set by
	 * `isPointInEvent` and `isSliceInEvent`.
	 */
	int selectedeventid;
	int trackcolor;
	int sampleoffset;
	String errmessage;
	Paint trackpaint;
	Paint redpaint;
	Paint boxpaint;
	Paint selectedtrackpaint;
	Paint ghostpaint;
	Paint blackpaint;
	Paint blacktextpaint;
	Paint trackgraypaint;
	Paint whitepaint;
	Paint selectionpaint;
	Paint resizepaint;
	Paint volumepaint;
	Drawable trackpatch;
	Drawable trackgraypatch;
	Object []temparray;
	soundEvent tempevent;
	
	/**
	 * Events kept sorted by start and free of overlaps by `Resort`; each one has a native twin
	 * with id index+1.
	 */
	public ArrayList<soundEvent> trackEvents;
	/**
	 * Per-track clipboard filled by `CopySelectedEvents` and read by `PasteSelectedEvents`.
	 */
	public ArrayList<soundEvent> copiedEvents;
	
	soundEvent playingevent;
	long originalsamplesperviewdiv;
	
	Rect temprect;
	Rect leftarrowrect;
	Rect rightarrowrect;
	
	Rect pitchrect;
	
	RectF temprect4;
	
	long samplepostostartplayingevent=0;
	long samplepostoendplayingevent=0;
	long tempsamplepostostartplayingevent=0;
	long tempsamplepostoendplayingevent=0;
	
	boolean sampleplaying;
	int eventposinlist;
	
	public boolean isSelected;
	boolean isinsideevent;
	
	/**
	 * Last volume set through `SetVolume`, re-applied after each load; it starts at 0.5.
	 */
	public float samplevolume;
	
	Object []arr;
	
	/**
	 * Set when the waveform bitmap could not be built; `Draw` then skips waveforms and marks the
	 * name.
	 */
	boolean bitmaperror=false;
	
	Rect bitmaprect=new Rect();
	Rect drawbitmaprect=new Rect();
	Rect outputrect=new Rect();
	
	/**
	 * The column pairs from the engine used to paint `membitmap`.
	 */
	public int []drawarray;
	
	Canvas memcanvas;
	Bitmap membitmap;
	
	int counter=0;
	
	public String samplefilename;
	
	/**
	 * Samples per bitmap column at the time the bitmap was built, used to map start frames to
	 * columns.
	 */
	float createdbitmapsamplesperviewdiv;
	float createdbitmapratio;
	
	
	/**
	 * Only allocates the lists and scratch rectangles; paints and the track index come later from
	 * `Init`.
	 */
	public trackObj()
	{
		defaultwidth=0;
		showghost=false;
		isloop=false;
		ghostpos=0;
		ghostwidth=0;
		sampleshortfilename="";
	   	samplepostostartplayingevent=0;
		samplepostoendplayingevent=0;
		tempsamplepostostartplayingevent=0;
		tempsamplepostoendplayingevent=0;
		sampleplaying=false;
		eventposinlist=0;
		isinsideevent=false;
		sampleoffset=0;
		samplevolume=0.5f;
		isSelected=false;
		trackEvents=new ArrayList<soundEvent>();
		copiedEvents=new ArrayList<soundEvent>();
		temprect=new Rect();
		leftarrowrect=new Rect();
		rightarrowrect=new Rect();
		pitchrect=new Rect();
		temprect4=new RectF();
	}
  
	/**
	 * Width in track units of one full pass of the sample at its playback pitch. It is the width
	 * of events added with width -1 and the width of the waveform bitmap.
	 */
	public int defaultwidth=0;
	public boolean showghost=false;
	/**
	 * True when a BPM was found in the file name. Loop tracks follow song tempo, wrap slices and
	 * tile their waveform.
	 */
	public boolean isloop=false;
	/**
	 * Screen x of the drag preview. Move, copy and position read the selected track's value
	 * through `globalSounds`.
	 */
	public int ghostpos=0;
	public int ghostwidth=0;
}
