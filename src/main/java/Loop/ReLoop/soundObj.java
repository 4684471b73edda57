/*
 * Keeps one sample in memory as 16-bit values and mixes it into an output buffer one value per
 * Tick call. LoadWaveFile opens a file and has LoadWav read the bits-per-sample and data-size
 * fields from the header, turning 8-bit data into 16-bit. Load reads raw 16-bit data after a fixed
 * 44-byte header. Pitch changes use the native filter from the "filter" library, which resamples a
 * saved copy of the original into a buffer twice its size. The factor comes either from
 * pitchvalues or from the global BPM against a BPM found in the filename. Play, Tick and
 * ResetSound drive playback through currsample, PlaySample and SampleDone.
 */
package Loop.ReLoop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class soundObj
{
	public String drumname;
	public static int NUM_PATTERNS=32;
	
	public boolean mute;
	
	public short[] sounddata;
	
	public String errmessage;
	
	public int samplelencount;
	String samplelenstr;
	public String samplefilename;
	
	short[] sounddatabackup;
	/**
	 * Original sample data saved on the first pitch change; every later change resamples from this
	 * copy, so changes do not compound.
	 */
	short[] storedupsample;
	int samplelencountbackup=0;
	public int startpos=0;
	int startposbackup=0;
	int sampleendposbackup=0;
	
	public boolean readnewpitch=false;
	public int samplefulllen=0;
	int samplefulllenbackup=0;
	public int samplelocation=0;
	public int samplecount=0;
	public boolean PlaySample=false;
	public int currsample=0;
	public int samplelen=0;
	public int samplesperslot=0;
	boolean PlaySlot=false;
	int OldSlotValue=-1;
	boolean SampleDone=false;
	boolean accentset=false;
	double soundmult=1;
	double volmult=1;
	public int currentpattern=0;
	
	public double samplelencut=1;
	public double samplevolume=1;
	/**
	 * Index into pitchvalues; 12 selects 100, which means no change.
	 */
	public int pitch=12;
	
	public boolean pitchfirsttime=false;
	
	public boolean dofitbpm=false;
	int samplebpm=0;
	int samplebpmbackup=0;
	
	/**
	 * Resample factors in percent for pitch indexes 0 to 23, ranging from 50 to 200, with index 12
	 * at 100.
	 */
	static int[] pitchvalues={50,53,56,59,63,67,70,75,79,84,89,94,100,112,119,126,133,141,150,159,168,178,189,200};
	
	static
	{
		// Loads the native library once, when the class is first used, before any call to filter.
		System.loadLibrary("filter");
	}
	
	public soundObj()
	{
		pitch=12;
	}
	
	public boolean DoFitBpm()
	{
		boolean retval;
		retval=true;
		// Bpm fitting happens only if dofitbpm was set beforehand; otherwise this just reapplies
		// the current pitch.
		retval=DoPitch();
		return retval;
	}
	
	private boolean DoPitch()
	{
		boolean retval;
		int downsample;
		retval=true;
		try
		{
			if(dofitbpm==true)
			{
				if(samplebpm==0)
				{
					retval=false;
					errmessage=new String("Error matching BPM.\nThe sample does not contain it's BPM in the sample's filename");
					return retval;
				}
				// Gives the wanted speed as a percent of the sample's BPM; the checks below keep
				// it inside the same 50 to 200 range used by pitchvalues.
				float bpmratio=(globalSounds.bpm/samplebpm)*100.0f;
				if(bpmratio>200)
				{
					retval=false;
					errmessage=new String("Error matching BPM.\nSample would need to shrink more than 2x. Not allowed!");
					return retval;

				}
				if(bpmratio<50)
				{
					retval=false;
					errmessage=new String("Error matching BPM.\nSample would need to stretch more than 2x. Not allowed!");
					return retval;
				}
				bpmratio=Math.round(bpmratio);
				downsample=(int)bpmratio;
			}
			else
			{
				downsample=pitchvalues[pitch];
			}
			// On the first change after a load, this saves the original and allocates 2n+1 values,
			// enough for the largest stretch (factor 50, twice as long).
			if(pitchfirsttime==false)
			{
				storedupsample=null;
				storedupsample=sounddata.clone();
			
				int newbuffersize=(sounddata.length*2)+1;
				sounddata=new short[newbuffersize];	
				System.gc();
			}
	
			filter(storedupsample, sounddata,downsample);
			// samplelencount becomes the full buffer length, and samplefulllen estimates the
			// resampled length: 1000 original values give a 2001-value buffer, 2001/2 = 1000, and
			// at factor 50 that yields 2000, while at factor 200 it yields 500.
			samplelencount=sounddata.length;
			samplefulllen=(int)((samplelencount/2)*(100.0f/downsample));
			pitchfirsttime=true;
		}
		catch (Exception e)
		{
			retval=false;
			errmessage=new String("Error changing pitch: "+samplelenstr+"\n\n"+e.getMessage());
		}
		// catch for OutOfMemoryError
        catch (Throwable e)
        {
            retval = false;
            errmessage = new String("Error changing pitch: "+samplelenstr+"\n\nMost likely we are out of memory!");
        }
		return retval;
	}

	//returns true if the pitch change was a success 
	public boolean SetPitch(int PitchValue)
	{
		// An index outside 0 to 23 throws inside DoPitch, which is caught there, so this returns
		// false.
		pitch=PitchValue;
		return DoPitch();
	}
	public void SetSampleLen(int samplelenin)
	{
		// samplelen limits how far Tick plays, separately from the length of sounddata.
		samplelen=samplelenin;
	}
	public void setStartFrame(int framein)
	{
		startpos=framein;
	}
	public void setSampleLocation(int location)
	{
		samplelocation=location;
	}
	
	public void ResetSound()
	{
		PlaySample=false;
		SampleDone=true;
		currsample=startpos;
	}
	public long GetSampleLen()
	{
		return samplelen;
	}
	
	public void Play()
	{
		PlaySample=true;
		SampleDone=false;
		currsample=startpos;
		mute=false;
	}
	
	public void Stop()
	{
		mute=true;
	}
	
	public void Tick(long TimeIn,short[] bufferin,int currdata)
	{
		// A muted sample returns without moving currsample, so its position holds.
		if(mute) return;
		int drummix;
		int outmix;
		if(SampleDone==false) PlaySample=true;
		if(PlaySample)
		{
			if(currsample<samplelen)
			{
				drummix = sounddata[currsample];
				outmix=bufferin[currdata]; 
				// Adds the scaled sample to what is already in the buffer; the sum is cast to
				// short, so results beyond the 16-bit range wrap around.
				bufferin[currdata]=(short)(outmix+(int)(drummix*soundmult*globalSounds.globalVolume));
			}
			else
			{
				// The call that reaches the end writes nothing and rewinds; the increment below
				// then leaves currsample at startpos+1.
				PlaySample=false;
				SampleDone=true;
				accentset=false;
				currsample=startpos;
			}
			currsample++;
		}
		
	}
	
	public native void filter( short[] input, short[] output,int factor);

	
	public boolean Load(InputStream fs,int size)
	{
		boolean retval;
		retval = true;
		try
		{
			// size includes the header: 1044 bytes leave 1000 data bytes, which give 500 16-bit
			// values.
			samplelencount=size;

			int counter1;
			counter1=0;
			
			// skip the 44-byte wave header
			samplelencount=samplelencount-44;
			int datalen=samplelencount;
			
			{
				samplelencount=samplelencount/2;
				sounddata=new short[samplelencount];
				samplelen=samplelencount;
				samplefulllen=samplelen;
				startpos=0;
				currsample=0;
				
				// Rewinds the stream and skips the header, so the stream must support reset.
				fs.reset();
				fs.skip(44);

				ByteBuffer tempbuff1 = ByteBuffer.allocate(datalen);
				byte[] tempdata = new byte[datalen];
				fs.read(tempdata);
				tempbuff1.put(tempdata);
				
				tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
				short tempval=0;
				for (counter1=0;counter1<samplelencount;counter1++)
				{
					tempval=tempbuff1.getShort(counter1*2);
					sounddata[counter1]=tempval;
				}
			}
			fs.close();
			// New data makes the saved original out of date, so the next DoPitch saves a fresh
			// copy.
			pitchfirsttime=false;
			// readnewpitch keeps a pitch set by the caller through a single load; otherwise pitch
			// goes back to 12.
			if(readnewpitch)
			{
				readnewpitch=false;
			}
			else
			{
				pitch=12;
			}
			dofitbpm=false;
		}
		catch (Exception e)
		{
			retval = false;
			this.errmessage = new String("Error reading sound data: \n" + e.getMessage());
		}
		return retval;
	}

	
	public boolean LoadWaveFile(String filename)
	{
		boolean retval;
		try
		{
			File tempfile=new File(filename);
			long tempfilelen=tempfile.length();
			
			FileInputStream tempfs;
			tempfs=new FileInputStream(tempfile);
			try
			{
				retval=LoadWav(tempfs, tempfilelen);
			}
			finally
			{
				tempfs.close();
			}
			if(retval)
			{
				samplefilename=filename;
			}
			else
			{
				samplefilename=null;
			}
			
			
			//get the suggested bpm in the filename
			Pattern p = Pattern.compile ("_([0-9]+)_");
			Matcher m=p.matcher(filename);
			dofitbpm=false;
			// find(1) starts searching at index 1 of the filename.
			if (m.find(1))
			{
				Integer bpmint=new Integer(m.group(1));
				samplebpm=bpmint.intValue();
			}
			else samplebpm=0;
		}
		catch (Exception e)
		{
			retval=false;
			samplefilename=null;
			samplelen=0;
			errmessage=new String("Error loading file: "+e.getMessage());
		}
		return retval;
	}
	
	public boolean LoadWav(FileInputStream fs,long FileLen)
	{
		boolean retval;
		retval=true;
		try
		{
			int TestVal=0;
			boolean Is16Bit;

			// bits per sample field of the wave header
			fs.skip(34);
			TestVal=fs.read();
			Is16Bit=false;
			if(TestVal==16)
			{
				Is16Bit=true;
			}
			// Moves from byte 35 to byte 40, the data-size field in a 44-byte header.
			fs.skip(5);
			
			ByteBuffer sizebuff=ByteBuffer.allocate(8);
			byte[] sizeval=new byte[4];
			fs.read(sizeval);
			sizebuff.put(sizeval);
			// The 4 bytes fill the 8-byte buffer twice, but getInt(0) reads only the first copy,
			// as little-endian.
			sizebuff.put(sizeval);
			sizebuff.order(ByteOrder.LITTLE_ENDIAN);
			int RealSize=0;
			RealSize = sizebuff.getInt(0);
			// the data chunk cannot be larger than what follows the 44-byte header
			long available=Math.max(0L, Math.min(FileLen-44, (long)Integer.MAX_VALUE));
			// A negative size, or one larger than the file holds, is replaced by the bytes
			// available: a header claiming 10000 in a 5044-byte file gives 5000.
			if(RealSize<0 || RealSize>available)
			{
				RealSize=(int)available;
			}
			samplelencount=RealSize;
			
			
			Integer sampleintdata=new Integer(samplelencount);
			// Kept as text for the error messages of later pitch changes.
			samplelenstr=new String(sampleintdata.toString());

			int counter1;
			counter1=0;
			
			int datalen=samplelencount;
			if(Is16Bit==true)
			{
				// Converts the byte count to a count of 16-bit values; an odd final byte is
				// dropped.
				samplelencount=samplelencount/2;
				sounddata=new short[samplelencount];
				samplelen=samplelencount;
				samplefulllen=samplelen;
				startpos=0;
				currsample=0;
				
				ByteBuffer tempbuff1 = ByteBuffer.allocate(datalen);
				byte[] tempdata = new byte[datalen];
				
				fs.read(tempdata);
				tempbuff1.put(tempdata);
				
				tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
				short tempval=0;
				for (counter1=0;counter1<samplelencount;counter1++)
				{
					tempval=tempbuff1.getShort(counter1*2);
					sounddata[counter1]=tempval;
				}
			}
			else
			{
				sounddata=new short[samplelencount];
				samplelen=samplelencount;
				samplefulllen=samplelen;
				startpos=0;
				currsample=0;
				
				ByteBuffer tempbuff1 = ByteBuffer.allocate(datalen);
				byte[] tempdata = new byte[datalen];
				fs.read(tempdata);
				tempbuff1.put(tempdata);
				short tempval=0;
				for (counter1=0;counter1<samplelencount;counter1++)
				{
					// 8-bit data is unsigned; masking and subtracting 128 gives -128 to 127, and
					// the formula reduces to t/128*32760, so byte 255 becomes 32504, byte 128
					// becomes 0 and byte 0 becomes -32760.
					tempval=(short)(tempbuff1.get(counter1)&0x00FF);
					tempval=(short)(tempval-128);
					double multval=(1.0-((128.0-tempval)/128.0))*32760;
					tempval= (short)multval;
					sounddata[counter1]=tempval;
				}
			}
			fs.close();
			pitchfirsttime=false;
			if(readnewpitch)
			{
				readnewpitch=false;
			}
			else
			{
				pitch=12;
			}
		}
		catch (IOException e)
		{
			// Only IOException is caught here; other exceptions reach the catch in LoadWaveFile,
			// which also clears samplefilename and samplelen.
			retval = false;
			errmessage=new String("Error reading sound data: "+samplelenstr+"\n\n"+e.getMessage());
		}
		return retval;
	}
}
