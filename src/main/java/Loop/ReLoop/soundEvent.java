/*
 * Holds the data for one sound event: its start frame, volume, selection flag, pitch values and
 * drawing position and width.
 */
package Loop.ReLoop;

public class soundEvent
{
	public int sampleStartFrame;
	public int pitchdisplayval;
	
	public int volume;
	
	public boolean selected;
	
	public String pitchvalstr;
	
	public int drawx;
	
	public int drawwidth;
	
	public float pitchval;
}
