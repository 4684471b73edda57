/*
 * Holds the application-wide shared state as public static fields. These include the editor mode
 * codes and the current mode, playback and loop positions, layout and scaling sizes, storage
 * folder names, track references and shared drawables. Positions on screen are in view units, and
 * samplesperviewdivision converts them to sample positions. No field is volatile or guarded by a
 * lock, yet exportWavActivity's writer thread sets and later restores currentsample.
 */
package Loop.ReLoop;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Stack;

public class globalSounds extends Object
{
	  
	// Globals
	  public static final String PREFS_NAME = "ReLoopPrefs";
	  public static boolean  testdelay = true;
	  
	  // Editor Modes
	  public static int NONE = 0;
	  public static int MOVING_SCREEN = 1;
	  public static int COPYING_EVENT = 2;
	  public static int RESIZING_EVENT = 3;
	  public static int ADDING_EVENT = 4;
	  public static int TOUCHING_TRACK_NAMES = 5;
	  public static int TOUCHING_EVENT = 6;
	  public static int TOUCHING_SCREEN = 7;
	  public static int TOUCHING_TIMELINE = 8;
	  public static int ADDING_TIMELINE_LOOP = 9;
	  public static int MOVING_TIMELINE_CARET = 10;
	  public static int RESIZE_EVENT_LEFT = 11;
	  public static int RESIZE_EVENT_RIGHT = 12;
	  public static int SETTING_LOOP_LEFT = 13;
	  public static int SETTING_LOOP_RIGHT = 14;
	  public static int SELECTING_EVENTS = 15;
	  public static int EVENTS_ARE_SELECTED = 16;
	  public static int SETTING_FX = 17;

	  /**
	   * A separate group of codes whose values 1 to 4 overlap the editor modes, so each group only
	   * has meaning in its own variable.
	   */
	  public static int USER_FILE_NEW = 1;
	  public static int USER_TIP_LOADED_FILE = 2;
	  public static int USER_TIP_CREATED_EVENT = 3;
	  public static int USER_TIP_LONG_PRESSED = 4;
	  
	  public static int caretsetpostemp=0;
	  
	  public static int faderhighlightwidth = 18; 
	  public static int faderhighlightright = 10;
	  public static int faderhighlightheight = 11;

	  public static boolean showfirstrun = false;
	  public static boolean showusertips = false;
	  public static boolean showselecthelptip = false; 
	  
	  public static Typeface myfont;
	  
	  public static boolean drawWaves = true;
	  public static boolean drawselectionbox = false;
	  public static int movesensitive = 10;
	  public static int STACK_DEPTH = 10; 			// default

	  public static int UNDO_BUFFER_OUT_OF_MEMORY = 3;
	  /**
	   * Copied from STACK_DEPTH when the class loads; later changes to STACK_DEPTH do not reach
	   * it.
	   */
	  public static int stackdepth = STACK_DEPTH; // default
	  public static boolean autoscrollwhenplaying = false;
	  public static boolean usepriority = false;
	  
	  public static int buffersize = 2;
	  
	  /**
	   * When true, exportWavActivity exports between the loop markers; otherwise it exports from
	   * the first event to the end of the last.
	   */
	  public static boolean exportloop = false;
	  
	  
	  public static int pastediff=0; 	// time in bars where the paste is to occur

	  
	  public static int caretleftpos = 0;
	  public static int caretrightpos = 0;
	  public static int timelinepos = 0;
	  /**
	   * The loop markers are in view units; exportWavActivity multiplies them by
	   * samplesperviewdivision, so 160 becomes 44000 samples.
	   */
	  public static int loopleftpos = 160;
	  public static int looprightpos = 480;
	  public static boolean loopison = false;
	  public static boolean usesnap = true;

	  public static int insertamount;
	  
	  public static trackObj track1;
	  public static trackObj track2;
	  public static trackObj track3;
	  public static trackObj track4;
	  public static trackObj track5;
	  public static trackObj track6;
	  public static trackObj track7;
	  public static trackObj track8;
	  public static trackObj track9;
	  public static trackObj track10;
	  public static trackObj track11;
	  public static trackObj selectedTrack;
	  
	  public static String lockstring;
	  public static int usermode = 0;
	  public static ReLoop mainactivity;
	  public static loopView mainview; 
	  /**
	   * Twenty-five values rising from 50 at index 0 to 200 at index 24, with 100 at the middle
	   * index 12.
	   */
	  static float[] pitchvalues = { 50.0f, 52.9731f, 56.123f, 59.4603f, 62.996f, 66.7419f, 70.7106f, 74.9153f, 79.37f,
	    84.0896f, 89.0898f, 94.3874f, 100.0f, 105.9463f, 112.2462f, 118.9207f, 125.9921f, 133.4839f, 141.4213f,
	    149.8307f, 158.7401f, 168.1792f, 178.1797f, 188.7748f, 200.0f }; 
	  public static String subfolder = "samples";
	  public static String mainsubfolder = "/sdcard/reloop";
	  public static boolean IsOwnActivity = false;
	  
	  public static int loopviewwidth = 0;
	  public static int loopviewheight = 0;
	  
	  public static String songsavesubfolder = "songs";
	  /**
	   * Path relative to /sdcard/reloop. The exportwav activity descends by appending "/name" and
	   * climbs by cutting at the last slash, stopping at "exported".
	   */
	  public static String exportsubfolder = "exported";
	  
	  public static boolean firsttimestartup = false;
	  public static Stack undostack;
	  
	  public static int arrowwidth = 60;
	  
	  public static long playingbarpos = 0;
	  
	  /**
	   * Measured in samples. The export thread saves it, moves it to the export start while it
	   * renders, and restores it afterwards.
	   */
	  public static long currentsample; // current playback sample pos
	  public static boolean IsPlaying;
	  public static int samplerate = 44100;
	  
	  public static int density;
	  public static int mixerknobsizex = 46;
	  /**
	   * Knob size in pixels, used by fadercontrol both as the drawable bounds and, halved in
	   * height, to centre the knob on its volume point.
	   */
	  public static int mixerknobsizey = 80;
	  public static float nametextsize = 11.0f;
	  public static int nametextyoffset = 10;
	  
	  public static int barsnapamount = 0;
	  public static int CURRENTMODE = NONE;
	  
	  
	  /**
	   * For example, a loop end of 480 view units is 480 × 275 = 132000 samples.
	   */
	  public static float samplesperviewdivision = 275.0f; // divide sample pos by this for screen pos
	  public static long samplesperbar = 0;
	  public static long caretpos = 0;

	  public static boolean Initialized = false;
	  public static boolean cursorInitialized = false;
	  public static int cursorsamplecounter = 0;
	  public static double globalVolume = 0.5; 
	  public static int samplesplayed = 0;
	  
	  // reLoop globals

	  public static float bpm = 128.0f;

	  public static int moveeventfingeroffset = 0;
	  public static int caretwidth = 30;
	  public static int xtrackpadding = 50;
	  public static int ytrackpadding = 25;
	  public static int pitchrectsize = 20;
	  public static int snapamount = 0;
	  
	  public static int bartextoffset = 5;
	  public static int basepadding = 5;	// general padding to make things look nicer
	  
	  public static float roundradius = 2;

	  public static float trackradius = 8;
	 	  
	  public static int realhalfbarlength = 0;
	  
	  public static float scale = 1;
	  public static int defaultxspacing = 80;
	  /**
	   * Takes the default once, when the class loads; later changes to defaultxspacing are not
	   * followed.
	   */
	  public static int xspacing = defaultxspacing;	
	  
	  public static int defaultyspacing = 80;
	  public static int yspacing = defaultyspacing;
	  
	  // current pan offset in pixels
	  public static int xoffset = 0;
	  /**
	   * Pan offsets in pixels, starting with no pan.
	   */
	  public static int yoffset = 0;
	  public static int movemag = 2;
	  public static int MAX_TRACKS = 10;

	  // GLOBAL DPI CORRECTION VALUE
	  public static float DPIVAL = 1.0f;
	  
	  public static Drawable  leftposcaret = null;
	  public static Drawable  leftloopcaret = null;
	  public static Drawable  rightloopcaret = null;
	  public static Drawable  selecttip = null;
	  public static Drawable  leftselarrow= null;
	  public static Drawable  rightselarrow= null;
	  public static Drawable  soundloadtip = null;
	  public static Drawable  soundloadtip2 = null;
	  public static Drawable  soundloadtip3 = null;
	  public static Drawable  soundloadtip4 = null;
	  
}
