/*
 * Lets the user browse WAV samples under one of two root folders, preview them, and hand the
 * chosen file's path back to the calling activity. The current folder is
 * globalSounds.mainsubfolder plus globalSounds.subfolder; the root buttons, clicks on directory
 * entries and the browse-up button change it, and each then calls ShowSampleFiles to rebuild the
 * list. Clicking a file previews it: while the song plays it is scheduled on track11 at bar
 * positions, otherwise it is tempo-matched through trackObj and played through an AudioTrack.
 * onCreate saves the selected track's mute state and onPause puts it back.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class drumsample extends Activity {
	 int ScreenHeight;
	 int ScreenWidth;
	    Button stopbutton;
	    Button okbutton;
	    Button browseupbutton;
	    Button reloopbutton;
	    Button electrumbutton;
	    ListView filelist;
	    String selectedfilename;
	    TextView selectedname;
	    /**
	     * Mute state of globalSounds.selectedTrack when the screen opened; onPause restores it.
	     */
	    boolean oldtrackmutevalue;
	    /**
	     * Player for previews made while the song is stopped; PlaySample and StopPlaying stop and
	     * release it before it is replaced.
	     */
	    AudioTrack audioplayer;
	    int sampleID;
	    int streamID;
	    int selectedPosition;
	    boolean SetbyCode=false;
	    private OnClickListener stopclick = new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	try {
	        	// Mutes the preview track used while the song plays, then stops any AudioTrack
	        	// preview; exceptions are ignored, so the button works in either mode.
	        	globalSounds.track11.setTrackMute(true);
	        	StopPlaying();
	        	} catch (Exception e) {
	        		
	        	}
	        }
	    };
	    private OnClickListener reloopclick = new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	globalSounds.subfolder="samples";
	        	// Both buttons are reset to black before the chosen one turns red, so only the
	        	// active root is highlighted.
	        	reloopbutton.setTextColor(Color.BLACK);
	        	electrumbutton.setTextColor(Color.BLACK);
	        	reloopbutton.setTextColor(Color.RED);
	        	// Together with subfolder this gives the listed path, e.g. /sdcard/reloop/samples.
	        	globalSounds.mainsubfolder="/sdcard/reloop";
	        	ShowSampleFiles();
	        }
	        };
	     private OnClickListener electrumclick = new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	File TestFile=new File("/sdcard/electrum/exported");
	        	// Without the exported folder there is nothing to list, so the electrumad page
	        	// opens instead and the current folder stays as it was.
	        	if (TestFile.exists()==false) {
	        		Intent i = new Intent(drumsample.this, electrumad.class);
	        		startActivity(i);
	        	} else {
	        	globalSounds.subfolder="exported";
	        	reloopbutton.setTextColor(Color.BLACK);
	        	electrumbutton.setTextColor(Color.BLACK);
	        	electrumbutton.setTextColor(Color.RED);
	        	globalSounds.mainsubfolder="/sdcard/electrum";
	        	ShowSampleFiles();
	        	}
	        }
	        };
	        
	       AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView adapter, View v, int position,
	                    long id) {
	            	boolean IsFile=true;
	            	StopPlaying(); 
	            	// Directory entries carry a leading slash added by ShowSampleFiles; removing
	            	// slashes gives the bare name to join to the current path.
	            	selectedfilename=(String)filelist.getItemAtPosition((int)id);
	            	selectedfilename=selectedfilename.replace("/","");
					File TestFile=new File(globalSounds.mainsubfolder+"/"+globalSounds.subfolder+"/"+selectedfilename);
					// Directories are entered by appending their name to subfolder; files are
					// shown by name and previewed.
					if (TestFile.isDirectory()) {
						IsFile=false;
					}
					if (IsFile==false) {
						globalSounds.subfolder=globalSounds.subfolder+"/"+selectedfilename;
						ShowSampleFiles();	
						}
					if (IsFile==true) {
						selectedname.setText(selectedfilename);
						PlaySample();
					}
	            }
	        };
	          
	         MediaPlayer.OnCompletionListener onComplete = new MediaPlayer.OnCompletionListener() {
	       
	         public void onCompletion(MediaPlayer mp) {
	                mp.release();
	            }
	         };
	            
	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        setContentView(R.layout.drumsamplesetting);
	        reloopbutton=(Button) this.findViewById(R.id.reloopselect);
	        electrumbutton=(Button) this.findViewById(R.id.electrumselect);
	        stopbutton=(Button) this.findViewById(R.id.previewstopbutton);
	        filelist=(ListView) this.findViewById(R.id.samplelist);
	        selectedname=(TextView) this.findViewById(R.id.samplefileselectedtext);
	        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        okbutton=(Button) this.findViewById(R.id.sampleokbutton);
	        okbutton.setOnClickListener(btnOkClick);
	        browseupbutton=(Button) this.findViewById(R.id.browseupbutton);
	        browseupbutton.setOnClickListener(browseupClick);
	        stopbutton.setOnClickListener(stopclick);
	        reloopbutton.setOnClickListener(reloopclick);
	        electrumbutton.setOnClickListener(electrumclick);
	        reloopbutton.setTextColor(Color.BLACK);
        	electrumbutton.setTextColor(Color.BLACK);
        	// Highlights whichever root was last used, since the choice is kept in globalSounds
        	// between visits.
        	if (globalSounds.mainsubfolder.compareTo("/sdcard/electrum")==0) {
        	electrumbutton.setTextColor(Color.RED);
        	} else {
        	reloopbutton.setTextColor(Color.RED);
        	}
	        // Saved before any preview mutes the selected track, so onPause can restore it.
	        oldtrackmutevalue=globalSounds.selectedTrack.getTrackMute();
  
			ShowSampleFiles();
	    }
	    
	    /**
	     * Lists the current folder through Filter, sorted case-insensitively, then marks
	     * directories with a leading slash after sorting so they keep their alphabetical place. If
	     * list returns null the previous list stays on screen; other exceptions show a toast.
	     */
	    private void ShowSampleFiles() {
	    	SetbyCode=true;
	    	int count=0;
	    Filter myfilter=new Filter();
			try {
				File dir =new File(globalSounds.mainsubfolder+"/"+globalSounds.subfolder);
				String[] children = dir.list(myfilter);
				if (children!=null) {
					Arrays.sort(children, String.CASE_INSENSITIVE_ORDER);

				    for (count = 0; count < children.length; count++) {
				    	File test=new File(globalSounds.mainsubfolder+"/"+globalSounds.subfolder+"/"+children[count]);
				    	if (test.isDirectory()) {
				    		children[count]="/"+children[count];
				    	}
				    }
			ArrayAdapter <String> spinnerArrayAdapter = new ArrayAdapter <String> (this, R.layout.file2_row, children);
			filelist.setAdapter(spinnerArrayAdapter);
			filelist.setFocusable(true);
			filelist.setFocusableInTouchMode(true);
			filelist.setItemsCanFocus(true);
			filelist.setOnItemClickListener(listClick);
		}} catch (Exception e) {
			Toast temptoast=Toast.makeText(this,new String("Error loading sample folder filenames\r\n"+e.getMessage()), Toast.LENGTH_SHORT);
			temptoast.show();
		}		
	    }
	    /**
	     * Stops and releases the preview AudioTrack; when there is none, or it was already
	     * released, the exception thrown is ignored.
	     */
	    private void StopPlaying() {
	        try {
			audioplayer.stop();
			audioplayer.release();
	    	} catch (Exception e) {
	    		
	    	}
	    }
	    
		  @Override
		public void onPause() {
			super.onPause();
			StopPlaying();
			// Leaving the screen silences both preview paths and gives the selected track back the
			// mute state saved in onCreate.
			globalSounds.track11.setTrackMute(true);
			globalSounds.selectedTrack.setTrackMute(oldtrackmutevalue);
			}
	    /**
	     * Checks the file, then previews it in one of two ways depending on whether the song is
	     * playing. Running out of memory on a large sample is caught separately with its own
	     * message.
	     */
	    private void PlaySample() {
	    	try {
					File tempfile=new File(globalSounds.mainsubfolder+"/"+globalSounds.subfolder+"/"+selectedfilename);
					FileInputStream tempfs=new FileInputStream(tempfile);
					// Only the first byte is read; a file whose first byte is not R is refused
					// without loading it.
					int firstchar=tempfs.read();
					tempfs.close();
					// 82 is 'R', the first byte of a RIFF/WAV header
					if (firstchar!=82) {
						selectedname.setText("Invalid file: Not a WAV file");
					} else {
						// While the song plays the sample goes on track11, with the selected track
						// muted so the preview takes its place in the mix.
						if (globalSounds.IsPlaying==true) {
							globalSounds.selectedTrack.setTrackMute(true);
							globalSounds.track11.setTrackMute(true);
						
							if (globalSounds.track11.LoadSound(globalSounds.mainsubfolder+"/"+globalSounds.subfolder+"/"+selectedfilename)==false) {
								String errmessage=trackObj.GetErrorMessage();
								Toast.makeText(this,"Error previewing sound sample: \n"+errmessage, Toast.LENGTH_LONG).show();
							} else {
								// Four beats in samples, e.g. 120 bpm at 44100 Hz gives 2 beats
								// per second, 2 seconds, 88200 samples.
								float beatspersec=globalSounds.bpm/60.0f;
								float totalseconds=4/beatspersec;
								int totalsamplesrequired=(int)(globalSounds.samplerate*totalseconds);
								// The clear and all fourteen additions happen while holding
								// globalSounds.lockstring, so any code taking the same lock sees
								// them as one step.
								synchronized(globalSounds.lockstring) {
								globalSounds.track11.ClearTrackEvents();
								globalSounds.track11.removeAllEvents();
								int currentcount=1;
									// Rounds the playhead down to the start of its four-beat block
									// (sample 200000 with 88200 per block gives 176400), converts
									// that to view divisions, then rounds down to a multiple of
									// barsnapamount.
									int rootpreviewstartpos=(int) ((float)(int) ((int)(globalSounds.currentsample/totalsamplesrequired)*totalsamplesrequired/globalSounds.samplesperviewdivision)/globalSounds.barsnapamount)*globalSounds.barsnapamount;
									int previewstartpos=rootpreviewstartpos;
								// With looping on, only the first event moves to the loop's left
								// edge; later ones still follow the rounded playhead.
								if (globalSounds.loopison==true) {
									previewstartpos=globalSounds.loopleftpos;
								}
								// Adds 14 events: the first at previewstartpos, then root plus 1
								// snap, root plus 2 snaps, and so on up to root plus 13 snaps.
								for (currentcount=1;currentcount<15;currentcount=currentcount+1) {
									globalSounds.track11.AddEvent(previewstartpos,-1,-1,-1,-1);
									float nextstartpos=rootpreviewstartpos+currentcount*globalSounds.barsnapamount;
									previewstartpos=(int)(nextstartpos/globalSounds.barsnapamount)*globalSounds.barsnapamount;
								}
								globalSounds.track11.setTrackMute(false);
								trackObj.SetPlayingEventToCaretNoLock();
							} }
						} else {
							Pattern p=null; 
							Matcher m=null;
							float samplebpm=0;
							// Tempo is guessed by trying patterns in order until one matches:
							// _128_, 90bpm, two or three digits followed by more digits and a
							// letter, 128_, then a decimal such as _92.5_. Each runs on the whole
							// path, and find(1) starts searching at index 1.
							p = Pattern.compile("_([0-9]{2,3})_");
							 m=p.matcher(globalSounds.mainsubfolder+"/"+globalSounds.subfolder+"/"+selectedfilename);
							if (m.find(1)) {
								samplebpm=new Integer(m.group(1));
							} else {
								p = Pattern.compile("([0-9]{2,3})(bpm|BPM)");
								m=p.matcher(globalSounds.mainsubfolder+"/"+globalSounds.subfolder+"/"+selectedfilename);
								if (m.find(1)) {
									samplebpm=new Integer(m.group(1));
								} else {
									p = Pattern.compile("([0-9]{2,3})[0-9]*?[a-zA-Z]");
									m=p.matcher(globalSounds.mainsubfolder+"/"+globalSounds.subfolder+"/"+selectedfilename);
									if (m.find(1)) {
										samplebpm=new Integer(m.group(1));
									} else {
										p = Pattern.compile("([0-9]{2,3})_");
										m=p.matcher(globalSounds.mainsubfolder+"/"+globalSounds.subfolder+"/"+selectedfilename);
										if (m.find(1)) {
											samplebpm=new Integer(m.group(1));
										} else {
											p = Pattern.compile("_([0-9]{2,3}\\.[0-9]*?)_");
											m=p.matcher(globalSounds.mainsubfolder+"/"+globalSounds.subfolder+"/"+selectedfilename);
											if (m.find(1)) {
												samplebpm=new Float(m.group(1));
											} else { samplebpm=0f; 
											}
										}
									}
								}
							}
							// samplebpm becomes a speed in percent: 100 when no tempo was found or
							// it equals the song's, otherwise song bpm over sample bpm, e.g. 120
							// over 100 gives 120.
							float tempsamplebpm=0;
							if (samplebpm==0) {
								samplebpm=100; tempsamplebpm=100;
							} else {
								if (samplebpm==globalSounds.bpm) {
									samplebpm=100;
									tempsamplebpm=100;
								} else {
								tempsamplebpm=(globalSounds.bpm/samplebpm)*100;
								}
							}
							if (tempsamplebpm>0) {
								samplebpm=tempsamplebpm;
							}
							// Speeds outside 50 to 200 percent are played unchanged at 100.
							if (samplebpm<50 || samplebpm>200) {
								samplebpm=100;
							}
									if (trackObj.PreviewWAVE(globalSounds.mainsubfolder+"/"+globalSounds.subfolder+"/"+selectedfilename,samplebpm)) {
										trackObj.GetErrorMessage();
										int wavesize=trackObj.GetPreviewLength();
											// Output length shrinks as speed rises: 1000 source
											// samples at 120 percent give round(833.3) = 833.
											int templen=Math.round(wavesize*(100/samplebpm));
											short[] sounddata = new short[templen];
											if (trackObj.PreviewStaticFilter(sounddata, wavesize,samplebpm)==true) {
												// A preview still held from an earlier file is
												// stopped and released before the field is replaced.
												if (audioplayer!=null) {
													try {
														audioplayer.stop();
														audioplayer.release();
													} catch (Exception e) {
														
													}
												}
												// In static mode the whole clip is written once and
												// then played; NO_STATIC_DATA after the write means
												// nothing was loaded.
												audioplayer=new AudioTrack(AudioManager.STREAM_MUSIC,globalSounds.samplerate,AudioFormat.CHANNEL_CONFIGURATION_STEREO,AudioFormat.ENCODING_PCM_16BIT,sounddata.length*4,AudioTrack.MODE_STATIC);
												if (audioplayer!=null && audioplayer.getState()!=AudioTrack.STATE_UNINITIALIZED) {
														audioplayer.write(sounddata,0,sounddata.length);
														audioplayer.flush();
														if (audioplayer.getState()!=AudioTrack.STATE_NO_STATIC_DATA) {
															audioplayer.play();
														} else {
															Toast.makeText(this, new String("Could not load data to preview audiotrack"), Toast.LENGTH_SHORT).show();
														}
												} else {
													Toast.makeText(this, new String("Could not create audiotrack to play preview"), Toast.LENGTH_SHORT).show();										
												}
	
											} else {
												Toast.makeText(this, new String("Error on preview filter: \n"+trackObj.GetErrorMessage()), Toast.LENGTH_SHORT).show();
											}
									} else {
										Toast.makeText(this, new String("Error on preview load: \n"+trackObj.GetErrorMessage()), Toast.LENGTH_SHORT).show();
									}
					
						}
					}
				} catch (Exception e) {
					Toast.makeText(this, new String("Error playing sample "+e.getMessage()), Toast.LENGTH_SHORT).show();
				} catch (OutOfMemoryError e) {
					Toast.makeText(this, new String("Error playing sample - Sorry, not enough memory to preview this sample! "), Toast.LENGTH_SHORT).show();
				}
	    }
	    
		    private OnClickListener btnOkClick = new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            Intent i = new Intent();
		    		if (selectedfilename!=null) {
		    			if (selectedfilename.compareTo("")!=0) {
		    				// selectedfilename becomes the full path here, so the result extra
		    				// carries e.g. /sdcard/reloop/samples/kick.wav.
		    				selectedfilename=globalSounds.mainsubfolder+"/"+globalSounds.subfolder+"/"+selectedfilename;
			    			File testfile=new File(selectedfilename);
			    			// A directory name left selected is refused; only an existing regular
			    			// file is returned.
			    			if (testfile.isFile()) {
			    		            i.putExtra("selectedsamplefile", selectedfilename);
			    		            setResult(RESULT_OK, i);
			    		            // Unmutes the selected track before finish; finishing also
			    		            // runs onPause, which then sets it to the mute state saved in
			    		            // onCreate.
			    		            globalSounds.track11.setTrackMute(true);
			    		            globalSounds.selectedTrack.setTrackMute(false);
			    					finish();
		    		            } else {
		    		            	Toast temptoast=Toast.makeText(drumsample.this, new String("You didn't select a sample file, only a directory!"), Toast.LENGTH_SHORT);
		    						temptoast.show();
		    		            }
		    		            } else {
		    		            	Toast temptoast=Toast.makeText(drumsample.this, new String("You must click on or touch a sample to select it first"), Toast.LENGTH_SHORT);
		    						temptoast.show();
		    		            }
		    				} else {
		    					Toast temptoast=Toast.makeText(drumsample.this, new String("You must click on or touch a sample to select it first"), Toast.LENGTH_SHORT);
		    					temptoast.show();
		    				}
		        }
		        };
		      private OnClickListener browseupClick = new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	String folder=globalSounds.subfolder;
			        	String testend=folder.toLowerCase();
			        	// stay inside the top-level sample folders
			        	if (testend.equals("samples")) {
			        	} else if (testend.equals("exported")) {
			        	} else {
			        	// Drops the last path segment, e.g. samples/kicks/909 becomes
			        	// samples/kicks, then relists.
			        	int SlashPos=folder.lastIndexOf("/");
			        	String parentfolder=folder.substring(0,SlashPos);
			        	globalSounds.subfolder=parentfolder;
			        	ShowSampleFiles();
			        	}
			        }
			        };
	        }
