/*
 * Custom Android view that draws a ten-track loop timeline and turns touches into edits of the
 * shared globalSounds state. onDraw repaints everything from globalSounds each frame: the grid,
 * the tracks' events, the selection box, the top ruler with bar numbers, the loop band and carets,
 * the left track panel and any tip images, each layer covering the ones painted before it.
 * onTouchEvent runs a mode machine kept in globalSounds.CURRENTMODE. ACTION_DOWN picks a
 * provisional mode from where the finger lands, ACTION_MOVE promotes it once the finger passes a
 * distance threshold, and ACTION_UP commits the gesture and usually returns to NONE. Two runnables
 * posted on the view's handler add timing: a one-shot long-press check and a self-repeating tick
 * that auto-scrolls while a drag sits at an edge. Timeline positions are unscaled pixel units
 * mapped to the screen as xtrackpadding + xoffset + pos * scale, and InitBPMSettings ties those
 * units to audio samples.
 */
package Loop.ReLoop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.TimerTask;

public class loopView extends View {
	
	/**
	 * Screen coordinates of the last touch sample. They are set on ACTION_DOWN and overwritten at
	 * the end of every ACTION_MOVE, so move thresholds and pan deltas measure from the previous
	 * sample, not from where the finger first landed.
	 */
	float OldX;
	float OldY;  
	
	/**
	 * Selection-box corners in content coordinates, meaning screen position with xtrackpadding
	 * removed and the scroll offsets undone. The Old pair is the anchor from ACTION_DOWN; the New
	 * pair follows the finger and is also pushed along by the auto-scroll tick.
	 */
	float OldSelectX;
	float OldSelectY;  
	float NewSelectX;
	float NewSelectY;  
	
	/**
	 * Pan delta of the current move sample, multiplied by movemag before being added to the scroll
	 * offsets.
	 */
	float xdiff;
	float ydiff;  
	
   int mywidth;
   
   /**
    * Used only to open the FX dialog; every other activity call goes through
    * globalSounds.mainactivity.
    */
   ReLoop mainactivity;
   
	/**
	 * View size captured in onDraw; both stay 0 until the first draw.
	 */
	int drawwidth;
	int drawheight;
	
	/**
	 * Pan limits: MOVING_SCREEN never lets xoffset or yoffset rise above these values, which are
	 * captured only inside SetScaling.
	 */
	int originalxoffset;
	int originalyoffset;
	
	/**
	 * Track row under a touch on the left panel. selectedtracknum copies it for onDraw's highlight
	 * and is reset to -1, meaning no row, on every ACTION_UP.
	 */
	int selectedtrack=0;
	int selectedtracknum=-1;
	
	/**
	 * Scratch shapes reused by every draw instead of allocating per frame; each user rewrites all
	 * the fields it needs before drawing.
	 */
	Rect temprect= new Rect();
	RectF folderrect= new RectF();
	RectF fxrect= new RectF();
	
	Integer tempint=new Integer(1);
	
	/**
	 * Cursor shared by the grid, bar-number and panel loops in onDraw; each loop resets it before
	 * starting.
	 */
	int position=0;
	
	/**
	 * Edge auto-scroll requests, set by ACTION_MOVE while the finger sits near an edge and read by
	 * performTimerMove on each tick. scrollup and scrolldown name the direction the content moves,
	 * not the edge the finger is at.
	 */
	boolean scrollright=false;
	boolean scrollleft=false;
	boolean scrollup=false;
	boolean scrolldown=false;

	// used to draw bar numbers
	
	int counter=0;
	/**
	 * Grid phase: flip alternates 0,1 per division and barcounter increments every second
	 * division, so flip==0 marks a bar start.
	 */
	int flip=0;
	int barcounter=1;
   /**
    * Track row recorded by the long press that entered TOUCHING_EVENT; the next ACTION_DOWN passes
    * it to the resize hit tests.
    */
   int resizeselectedtrack=0;

   /**
    * Delay in ms before a long press fires or before the first auto-scroll tick.
    */
   private static final int INITIAL_DELAY = 650;
   /**
    * Gap in ms between auto-scroll ticks once they have started.
    */
   private static final int REPEAT_INTERVAL = 110;
   
   /**
    * One-shot long-press check. It is posted on ACTION_DOWN and removed on ACTION_UP or once
    * movement passes the threshold. If it survives INITIAL_DELAY, it runs performLongPress on the
    * UI thread.
    */
   private TimerTask mTask = new TimerTask() {  // Execute a long-press event
      @Override
	public void run() {
         performLongPress();
      }
   };

	/**
	 * Auto-scroll ticker: after its first post it re-posts itself every REPEAT_INTERVAL. It keeps
	 * running until removeCallbacks(mSelectionTimer), which ACTION_UP calls for the loop,
	 * selecting and resize modes. Clearing a scroll flag does not stop it; the tick simply moves
	 * nothing. Each further postDelayed adds another pending post, and removeCallbacks clears all
	 * of them.
	 */
	private TimerTask mSelectionTimer = new TimerTask() {  // Execute a selection move timer
		@Override
		public void run() {
		    performTimerMove();
		    postDelayed(this, REPEAT_INTERVAL);
		}
	};   
	 	
	
	Paint temppaint= new Paint();
	Paint backgroundpaint;
	Paint heavyline;
	Paint linepaint;
	Paint playingbarpaint;

	/**
	 * fxname fills the FX half of each track row. selectedtrackname highlights whichever half of
	 * the touched row matches the current mode. box fills the ruler, the side panel and their
	 * shared corner.
	 */
	Paint fxname;
	Paint fxtext;
	Paint selectedtrackname;
	Paint box;
	Paint trackname;
	/**
	 * Folder image drawn in the top half of each track row and re-bounded for every row.
	 */
	Drawable trackfolder;
	
	Paint infotext;
	
	// --------------------------------------------------------------------------
	
	public loopView(Context context, AttributeSet attrs) {		
		super(context, attrs);
		temppaint.setColor(Color.RED);
		temppaint.setStyle(Paint.Style.FILL);
		backgroundpaint=new Paint();
		backgroundpaint.setColor(Color.LTGRAY);
		backgroundpaint.setStyle(Paint.Style.FILL);        
		//
		heavyline=new Paint();
		heavyline.setColor(Color.DKGRAY);
		heavyline.setAntiAlias(true);
		heavyline.setDither(true);
		//        
		linepaint=new Paint();
		linepaint.setColor(Color.BLACK);
		linepaint.setStyle(Paint.Style.STROKE);
		linepaint.setDither(true);
		//        
		playingbarpaint=new Paint();
		playingbarpaint.setColor(Color.BLUE);
		// Alpha 80 of 255 makes the loop band over the ruler translucent.
		playingbarpaint.setAlpha(80);
		playingbarpaint.setStyle(Paint.Style.FILL);        
		//
		fxname=new Paint();
		fxname.setColor(Color.rgb(102,0,153));
		fxname.setStyle(Paint.Style.FILL);        
		//
		fxtext= new Paint();
		fxtext.setColor(Color.WHITE);
		fxtext.setAntiAlias(true);
		//
		selectedtrackname=new Paint();
		selectedtrackname.setColor(Color.RED);
		selectedtrackname.setStyle(Paint.Style.FILL);        
		//
		box=new Paint();
		box.setColor(Color.LTGRAY);
		box.setStyle(Paint.Style.FILL);        
		//
		trackname= new Paint();
		trackname.setColor(Color.rgb(228,155,18));			
		trackname.setStyle(Paint.Style.FILL);        
		trackname.setAntiAlias(true);
		//
		trackfolder= getResources().getDrawable(R.drawable.folderbutton);
		//
		if (globalSounds.Initialized==false)
		{
				// SetScaling multiplies shared globals in place, so it must run only once; the
				// Initialized flag, set right after, keeps later constructions from applying the
				// density factor again.
				SetScaling();
				globalSounds.Initialized=true;
		}
		//
		infotext= new Paint();
		infotext.setColor(Color.BLACK);			
		infotext.setDither(true);
		// Raw pixel size used for bar numbers and track numbers.
		infotext.setTextSize(16);
		infotext.setAntiAlias(true);     
		
	
	}//loopview		
	// --------------------------------------------------------------------------
	public void setParentActivity( ReLoop in )
	{
		// Must be set before an FX-panel press is released, since ACTION_UP then calls
		// mainactivity.openFXDialog.
		mainactivity=in;
	}
	// ---------------------------------------------------------------------------
	//  SCALING (FOR DIFFERENT RESOLUTION DEVICES)
	// ---------------------------------------------------------------------------
	public void SetScaling()
	{
		// HERE - SCALE VARIOUS VALUES ACCORDING TO THE CURRENT DEVICE'S DPI
		
		globalSounds.DPIVAL= this.getContext().getResources().getDisplayMetrics().density;
		
		// Each size below is multiplied by the display density to turn base values into pixels; at
		// density 2, an xspacing of 40 becomes 80. A second call would double them again.
		globalSounds.xtrackpadding*=this.getContext().getResources().getDisplayMetrics().density;
		globalSounds.ytrackpadding*=this.getContext().getResources().getDisplayMetrics().density;
		
		globalSounds.mixerknobsizex*=this.getContext().getResources().getDisplayMetrics().density;
		globalSounds.mixerknobsizey*=this.getContext().getResources().getDisplayMetrics().density;
				
		// RE-SCALE GENERIC SIZES
		
		globalSounds.basepadding*=this.getContext().getResources().getDisplayMetrics().density;
		
		globalSounds.roundradius*=this.getContext().getResources().getDisplayMetrics().density;
		globalSounds.trackradius*=this.getContext().getResources().getDisplayMetrics().density;
		globalSounds.arrowwidth*=this.getContext().getResources().getDisplayMetrics().density;
		globalSounds.bartextoffset*=this.getContext().getResources().getDisplayMetrics().density;

		globalSounds.xoffset*=this.getContext().getResources().getDisplayMetrics().density;
		globalSounds.xspacing*=this.getContext().getResources().getDisplayMetrics().density;
		globalSounds.defaultxspacing*=this.getContext().getResources().getDisplayMetrics().density;


	   globalSounds.caretwidth*=this.getContext().getResources().getDisplayMetrics().density;
	   
		// Captured as the pan limits that MOVING_SCREEN clamps xoffset and yoffset to.
		originalxoffset=globalSounds.xoffset;
		originalyoffset=globalSounds.yoffset;

		globalSounds.nametextsize*=this.getContext().getResources().getDisplayMetrics().density;
		globalSounds.nametextyoffset*=this.getContext().getResources().getDisplayMetrics().density;

		globalSounds.yspacing*=this.getContext().getResources().getDisplayMetrics().density;
		globalSounds.defaultyspacing*=this.getContext().getResources().getDisplayMetrics().density;

		globalSounds.yoffset*=this.getContext().getResources().getDisplayMetrics().density;

		globalSounds.movemag*=this.getContext().getResources().getDisplayMetrics().density;

		globalSounds.pitchrectsize*=this.getContext().getResources().getDisplayMetrics().density;

		// The snap grid is a quarter of one division and barsnapamount is one bar of two
		// divisions; a scaled xspacing of 80 gives 20 and 160.
		globalSounds.snapamount=globalSounds.xspacing/4;
		globalSounds.barsnapamount=globalSounds.xspacing*2;

		
		// Must follow the xspacing scaling, because samples per pixel depend on the scaled
		// division width.
		InitBPMSettings();
		
		// drawheight and drawwidth are still 0 at construction time; onDraw rewrites both globals
		// with the real size every frame.
		globalSounds.loopviewheight=drawheight;
		globalSounds.loopviewwidth=drawwidth;

		trackObj.InitSampleSettings();
	}
	// ---------------------------------------------------------------------------
	@Override
	public void onDraw(Canvas canvas) {		
	
		super.onDraw(canvas);

	   // Size is read every frame so the shared loopviewwidth and loopviewheight always match the
	   // current layout.
	   drawwidth=getWidth();	
	   drawheight=getHeight();			

		globalSounds.loopviewheight=drawheight;
		globalSounds.loopviewwidth=drawwidth;

		
		temprect.left=0;
		temprect.top=0;
		temprect.right=drawwidth;
		temprect.bottom=drawheight;
			
		// Background first; every later layer paints over earlier ones, which is how the ruler and
		// side panel hide content scrolled underneath them.
		canvas.drawRect(temprect,backgroundpaint);
		
			position=0;
			counter=0;		
			flip=0;
			barcounter=1;
		
			
		// draw one line down every division and a second line at the start of every bar
		
		while (position < drawwidth) {
			// Screen x of each division. With xtrackpadding 60, xoffset -30, xspacing 40 and scale
			// 1, this gives 30, 70, 110 and so on. Positions at or left of 0 are skipped below,
			// and the loop stops once a position reaches the right edge.
			position=globalSounds.xtrackpadding+globalSounds.xoffset+(int)(counter*globalSounds.xspacing*globalSounds.scale);
	
	        if (position>0)
	        {
	        	canvas.drawLine(position,globalSounds.ytrackpadding,position,drawheight,heavyline);	      
	        }
					
             // A second line one pixel to the right thickens every other division, marking the
             // start of each bar.
             if (flip==0 && position>0)
	            {
	               canvas.drawLine(position+1,globalSounds.ytrackpadding,position+1,drawheight,heavyline);         	
	            }
	       	        
	        counter++;
	        flip++;         
	        
	        if (flip>1) {
	        	barcounter++;
	        	flip=0;
	        }
		}//while
		
		// draw active events
		
		if (globalSounds.track1 != null) {
			// Only track1 is tested; tracks 2 to 10 are drawn unchecked, so all ten must be set
			// together.
			globalSounds.track1.Draw(canvas);
			globalSounds.track2.Draw(canvas);
			globalSounds.track3.Draw(canvas);
			globalSounds.track4.Draw(canvas);
			globalSounds.track5.Draw(canvas);
			globalSounds.track6.Draw(canvas);
			globalSounds.track7.Draw(canvas);
			globalSounds.track8.Draw(canvas);
			globalSounds.track9.Draw(canvas);
			globalSounds.track10.Draw(canvas);
		}		// draw 10 tracks		
		
		
		// draw selection box in selection mode
		
		if (globalSounds.CURRENTMODE==globalSounds.SELECTING_EVENTS && globalSounds.drawselectionbox==true)
		{
				// The corners are content coordinates, so adding xtrackpadding+xoffset here, and
				// ytrackpadding+yoffset below, maps them back to the screen. The min/max ordering
				// lets the box be dragged in any direction from its anchor.
				if (OldSelectX < NewSelectX) 
				{
				   temprect.left=globalSounds.xtrackpadding+globalSounds.xoffset+(int)OldSelectX;
				   temprect.right=globalSounds.xtrackpadding+globalSounds.xoffset+(int)NewSelectX;
				}
				else{
				   temprect.left=globalSounds.xtrackpadding+globalSounds.xoffset+(int)NewSelectX;
				   temprect.right=globalSounds.xtrackpadding+globalSounds.xoffset+(int)OldSelectX;
				}
				if (OldSelectY < NewSelectY)
				{
				   temprect.top=globalSounds.yoffset+globalSounds.ytrackpadding+(int)OldSelectY;
				   temprect.bottom=globalSounds.yoffset+globalSounds.ytrackpadding+(int)NewSelectY;
				}
				else{
				   temprect.top=globalSounds.yoffset+globalSounds.ytrackpadding+(int)NewSelectY;
				   temprect.bottom=globalSounds.yoffset+globalSounds.ytrackpadding+(int)OldSelectY;
				}  
				
		   canvas.drawRect(temprect,linepaint);      	
		}//if selectmode selecting and moving user box
		
		
		// paint the top ruler area
		canvas.drawRect(0,0,drawwidth,globalSounds.ytrackpadding,box);               
		
		// draw bar numbers
		position=0;
		counter=0;
		barcounter=1;
		flip=0;	                
		
		while (position < drawwidth) {
			// Same division walk as the grid. A number is drawn at each bar start: 1 at counter 0,
			// 2 at counter 2, and so on, bartextoffset above the ruler's bottom.
			position=globalSounds.xtrackpadding+globalSounds.xoffset+(int)(counter*globalSounds.xspacing*globalSounds.scale);			
					
	        
 	             if (flip==0 && position>0)
		            {
	            	 	 tempint=barcounter;
		               canvas.drawText(tempint.toString(), position, globalSounds.ytrackpadding-globalSounds.bartextoffset, infotext);	               
		            }
		       	        
		        counter++;
		        flip++;         
		        
		        if (flip>1) {
		        	barcounter++;
		        	flip=0;
		        }              
		        
		}

		if (globalSounds.loopison)
		{

			// Band spans loopleftpos to looprightpos in timeline units, scaled and shifted like
			// the grid.
			temprect.left=globalSounds.xtrackpadding+globalSounds.xoffset+(int)(globalSounds.loopleftpos*globalSounds.scale);
			temprect.right=globalSounds.xtrackpadding+globalSounds.xoffset+(int)(globalSounds.looprightpos*globalSounds.scale);
			temprect.top=0; 
			temprect.bottom=globalSounds.ytrackpadding;

			canvas.drawRect(temprect,playingbarpaint);		
		}//if
		
		
		// left loop caret
		
		temprect.left=globalSounds.xtrackpadding+globalSounds.xoffset+(int)(globalSounds.loopleftpos*globalSounds.scale);
		// The left caret image starts at the loop start and extends caretwidth to the right, the
		// span DoLoopLeftHitTest accepts.
		temprect.right=temprect.left+globalSounds.caretwidth;
		temprect.top=0; 
		temprect.bottom=globalSounds.ytrackpadding;
		
		
		globalSounds.leftloopcaret.setBounds(temprect);			   
		globalSounds.leftloopcaret.setAlpha(255);
		globalSounds.leftloopcaret.draw(canvas);
		
		canvas.drawLine(globalSounds.xtrackpadding+globalSounds.xoffset+globalSounds.loopleftpos*globalSounds.scale, globalSounds.ytrackpadding, globalSounds.xtrackpadding+globalSounds.xoffset+globalSounds.loopleftpos*globalSounds.scale, drawheight, linepaint);

		// right loop caret
		
		temprect.left=globalSounds.xtrackpadding+globalSounds.xoffset+(int)(globalSounds.looprightpos*globalSounds.scale)-globalSounds.caretwidth+1;
		temprect.right=temprect.left+globalSounds.caretwidth;
		temprect.top=0; 
		temprect.bottom=globalSounds.ytrackpadding;
		
		globalSounds.rightloopcaret.setBounds(temprect);			   
		globalSounds.rightloopcaret.setAlpha(255);
		globalSounds.rightloopcaret.draw(canvas);
		
		canvas.drawLine(globalSounds.xtrackpadding+globalSounds.xoffset+(int)(globalSounds.looprightpos*globalSounds.scale), globalSounds.ytrackpadding, globalSounds.xtrackpadding+globalSounds.xoffset+globalSounds.looprightpos*globalSounds.scale, drawheight, linepaint);
		
		
		// draw caret
		if (globalSounds.leftposcaret != null) {
					
			// Play caret is centred on caretleftpos by shifting half its width left; its line runs
			// from the ruler to the bottom.
			temprect.left=globalSounds.xtrackpadding+globalSounds.xoffset+(int)(globalSounds.caretleftpos*globalSounds.scale)-globalSounds.caretwidth/2;
			temprect.right=temprect.left+globalSounds.caretwidth;
			temprect.top=0; 
			temprect.bottom=globalSounds.ytrackpadding;
			
			globalSounds.leftposcaret.setBounds(temprect);			   
			globalSounds.leftposcaret.setAlpha(255);
			globalSounds.leftposcaret.draw(canvas);

			canvas.drawLine(globalSounds.xtrackpadding+globalSounds.xoffset+(int)(globalSounds.caretleftpos*globalSounds.scale), globalSounds.ytrackpadding, globalSounds.xtrackpadding+globalSounds.xoffset+(int)(globalSounds.caretleftpos*globalSounds.scale), drawheight, linepaint);
		}	
		// draw side panel
		canvas.drawRect(0,0,globalSounds.xtrackpadding,drawheight,box);         
		
						
	        position=0;
			counter=0;		
			while (position < drawheight){
			    // Screen y of each row top. With ytrackpadding 40, yoffset -100 and yspacing 80,
			    // rows start at -60, 20, 100 and so on. Rows keep being drawn until one starts at
			    // or below the bottom edge.
			    position=globalSounds.ytrackpadding+globalSounds.yoffset+counter*globalSounds.yspacing;

			    // draw top part of blocks
			    folderrect.left=globalSounds.basepadding;
			    folderrect.right=globalSounds.xtrackpadding-globalSounds.basepadding;
			    folderrect.top=position;
			    folderrect.bottom=position+((globalSounds.yspacing/2)-globalSounds.basepadding);

			    // The touched row's folder half turns red only in TOUCHING_TRACK_NAMES; otherwise
			    // the normal folder image is drawn.
			    if (counter==selectedtracknum)
			    {
			    	if (globalSounds.CURRENTMODE==globalSounds.TOUCHING_TRACK_NAMES) {
						canvas.drawRect(folderrect,selectedtrackname);
					}
			    	else{
					   trackfolder.setBounds((int)folderrect.left,(int)folderrect.top, (int)folderrect.right, (int)folderrect.bottom);
					   trackfolder.draw(canvas);
			    	}
			    }
			    else
			    {
			       trackfolder.setBounds((int)folderrect.left,(int)folderrect.top, (int)folderrect.right, (int)folderrect.bottom);
				   trackfolder.draw(canvas);
			    }
			    
			    
			    // Lower half of the row is the FX block.
			    fxrect.left=globalSounds.basepadding;
			    fxrect.right=globalSounds.xtrackpadding-globalSounds.basepadding;
			    fxrect.top=position+(globalSounds.yspacing/2);
			    fxrect.bottom=position+(globalSounds.yspacing-globalSounds.basepadding);
								
			    // Red highlight on the FX half only while the touch is in SETTING_FX.
			    if (counter==selectedtracknum)
			    {
			    	 if (globalSounds.CURRENTMODE==globalSounds.SETTING_FX)
			    	 {
			    		 canvas.drawRect(fxrect,selectedtrackname);
			    	 }
			    	 else{
			    		 canvas.drawRect(fxrect,fxname);
			    	 }
			    }
			    else
			    {				
			 	   canvas.drawRect(fxrect,fxname);         
			    }
			    canvas.drawText("FX",globalSounds.basepadding*2,(position+globalSounds.yspacing-(globalSounds.basepadding*2)),fxtext);
			    
		        // Rows are numbered from 1. The same value picks which track's FX flags to draw,
		        // and rows past 10 get no flags.
		        tempint=counter + 1;
		    	// yspacing/4.5 puts the number's baseline about 22% of the way down the row.
		    	canvas.drawText(tempint.toString(),globalSounds.basepadding*3,(position+(int)(globalSounds.yspacing/4.5f)),infotext);


			    // draw the FX flags of this row's track
			    
			    switch (tempint) {
						case 1:
									drawFXText(canvas,globalSounds.track1,fxrect);
									break;
	
						case 2:
									drawFXText(canvas,globalSounds.track2,fxrect);
									break;

						case 3:
									drawFXText(canvas,globalSounds.track3,fxrect);
									break;

						case 4:
									drawFXText(canvas,globalSounds.track4,fxrect);
									break;
						case 5:
									drawFXText(canvas,globalSounds.track5,fxrect);
									break;
					
						case 6:
									drawFXText(canvas,globalSounds.track6,fxrect);
									break;
				
						case 7:
									drawFXText(canvas,globalSounds.track7,fxrect);
									break;
								
						case 8:
									drawFXText(canvas,globalSounds.track8,fxrect);
									break;
							
						case 9:
									drawFXText(canvas,globalSounds.track9,fxrect);
									break;
						
						case 10:
									drawFXText(canvas,globalSounds.track10,fxrect);
									break;
		    	}
			    
			    counter++;
			}//while
			
			
			 // The ghost is drawn after the panel, so it stays visible while an event is dragged
			 // over the panel.
			 if (globalSounds.selectedTrack != null)
			 {
				 globalSounds.selectedTrack.DrawGhost(canvas);
			 }
			    
			    
			// paint upper left corner with solid color to cover scrolled bits
			canvas.drawRect(0,0,globalSounds.xtrackpadding,globalSounds.ytrackpadding,box);               
			

			
			// Here - if showtip is true - draw the user tips
			
			if (globalSounds.showusertips==true)
   	{
			   // Tip images are 350 by 80 density units, vertically centred and 20 units right of
			   // the panel; the created-event tip below is 200 units tall.
			   if (globalSounds.usermode==globalSounds.USER_FILE_NEW)
			   {
				  temprect.top=(drawheight/2)-(int)(40*globalSounds.DPIVAL);
				  temprect.bottom=temprect.top+(int)(80*globalSounds.DPIVAL);
				  temprect.left=globalSounds.xtrackpadding+(int)(20*globalSounds.DPIVAL);
				  temprect.right=temprect.left+(int)(350*globalSounds.DPIVAL);
				  globalSounds.soundloadtip.setBounds(temprect);			   
				  globalSounds.soundloadtip.setAlpha(255);
				  globalSounds.soundloadtip.draw(canvas);		
			   }
		  

			if (globalSounds.usermode==globalSounds.USER_TIP_LOADED_FILE)
			{
				temprect.top=(drawheight/2)-(int)(40*globalSounds.DPIVAL);
				temprect.bottom=temprect.top+(int)(80*globalSounds.DPIVAL);
				temprect.left=globalSounds.xtrackpadding+(int)(20*globalSounds.DPIVAL);
				temprect.right=temprect.left+(int)(350*globalSounds.DPIVAL);
				globalSounds.soundloadtip2.setBounds(temprect);
				globalSounds.soundloadtip2.setAlpha(255);
				globalSounds.soundloadtip2.draw(canvas);
			}
			  
			  
			if (globalSounds.usermode==globalSounds.USER_TIP_CREATED_EVENT)
			{
				temprect.top=(drawheight/2)-(int)(100*globalSounds.DPIVAL);
				temprect.bottom=temprect.top+(int)(200*globalSounds.DPIVAL);
				temprect.left=globalSounds.xtrackpadding+(int)(20*globalSounds.DPIVAL);
				temprect.right=temprect.left+(int)(350*globalSounds.DPIVAL);
				globalSounds.soundloadtip4.setBounds(temprect);			   
				globalSounds.soundloadtip4.setAlpha(255);
				globalSounds.soundloadtip4.draw(canvas);
			}

			   // The first-run tip sits inside the tips block, so it also needs showusertips; any
			   // touch clears showfirstrun.
			   if (globalSounds.showfirstrun==true)
			    {
				     temprect.top=(drawheight/2)-(int)(40*globalSounds.DPIVAL);
				     temprect.bottom=temprect.top+(int)(80*globalSounds.DPIVAL);
				     temprect.left=globalSounds.xtrackpadding+(int)(20*globalSounds.DPIVAL);
				     temprect.right=temprect.left+(int)(350*globalSounds.DPIVAL);
				     globalSounds.soundloadtip3.setBounds(temprect);			   
				     globalSounds.soundloadtip3.setAlpha(255);
				     globalSounds.soundloadtip3.draw(canvas);
			     }
   	}
			    
			// if touch mode is in select
			if (globalSounds.showselecthelptip==true && globalSounds.CURRENTMODE==globalSounds.SELECTING_EVENTS)
			{
				// draw tip
		     temprect.top=(drawheight/2)-(int)(40*globalSounds.DPIVAL);
		     temprect.bottom=temprect.top+(int)(80*globalSounds.DPIVAL);
		     temprect.left=globalSounds.xtrackpadding+(int)(20*globalSounds.DPIVAL);
		     temprect.right=temprect.left+(int)(350*globalSounds.DPIVAL);
		     globalSounds.selecttip.setBounds(temprect);			   
		     globalSounds.selecttip.setAlpha(255);
		     globalSounds.selecttip.draw(canvas);
			}
			
						
	}//void ondraw		
	// ---------------------------------------------------------------------------------


	public void drawFXText(Canvas canvas, trackObj objin, RectF rectin)
	{
		// draw to the canvas using rect input

		if (objin.getTrackDelayOnOff()==false)
		{ canvas.drawText("DLY", rectin.left*5,rectin.top+10*globalSounds.DPIVAL, fxtext);}
		// Each label is drawn only when its getter returns false. The three stack 10 density units
		// apart from the FX block's top, with x taken as five times the block's left edge.
		if (objin.getTrackFilterOnOff()==false)
		{ canvas.drawText("FLT", rectin.left*5,rectin.top+20*globalSounds.DPIVAL, fxtext);}
		if (objin.getTrackDistortionOnOff()==false)
		{ canvas.drawText("DST", rectin.left*5,rectin.top+30*globalSounds.DPIVAL, fxtext);}
	}//drawFXText

	// ---------------------------------------------------------------------------------
	// *** CALCULATE BPM SETTINGS - IMPORTANT FOR SCALING AND TEMPO ***
	// ---------------------------------------------------------------------------------
	
	public static void InitBPMSettings()
	{		
		// A bar is two divisions, so one quarter note is xspacing*2/4 pixels.
		float onebeatviewdivision=(globalSounds.xspacing*2)/4.0f; //bar to quarter note width
		float beatspersec=(globalSounds.bpm/60.0f);
		float pixelspersec=(onebeatviewdivision*beatspersec);
		
		// Samples per unscaled pixel. xspacing 40 gives 20 px per beat, and 120 bpm is 2 beats per
		// second, or 40 px per second. At 44100 samples per second, that is 1102.5 samples per
		// pixel. Must be rerun whenever bpm, samplerate or xspacing change.
		float samplesperviewdivisionf=globalSounds.samplerate/pixelspersec;
		globalSounds.samplesperviewdivision=samplesperviewdivisionf;
	}
	// ---------------------------------------------------------------------------------
		
	public void UpdateCaretPos()
	{
		// Converts the play position from samples to timeline pixels, the inverse of currentsample
		// = caretleftpos * samplesperviewdivision set when the ruler is tapped.
		globalSounds.caretleftpos=(int)(globalSounds.currentsample/globalSounds.samplesperviewdivision);
		if (globalSounds.autoscrollwhenplaying==true)
		{
			int drawwidth=getWidth();
			//
			int temppos=globalSounds.xtrackpadding+globalSounds.xoffset+globalSounds.caretleftpos-(globalSounds.caretwidth/2);
			//
			if (temppos >(drawwidth/2) && temppos<drawwidth)
			{
					int movediff=temppos-(drawwidth/2);
					globalSounds.xoffset-=movediff;
			}						
		}//if
		// Redraw is requested even when nothing scrolls, so the caret moves on every call.
		invalidate();
	}//updatecaretpos

	
	// -----------------------------------------------------------------------------------
	// find who is getting touched
	// -----------------------------------------------------------------------------------
	
	private boolean  isUserPressingTrackEvent( float xpos, float ypos)
	{
		// Row index from screen y: undo the vertical scroll and ruler, then integer-divide by row
		// height. With ytrackpadding 40, yoffset -100, yspacing 80 and y 200, this gives 260/80 =
		// 3, the fourth track.
		int trackid=((int)ypos+(-globalSounds.yoffset)-globalSounds.ytrackpadding)/globalSounds.yspacing;
		
		// Rows outside 0 to 9 fall through the switch; track1 is then tested and selectedTrack
		// keeps its old value.
		trackObj temptrack=globalSounds.track1;
		
		// Besides choosing the track to test, each case sets globalSounds.selectedTrack, so
		// calling this changes the selection even when no event is hit.
		switch (trackid){
		   case 0:
			            temptrack=globalSounds.track1;
			            globalSounds.selectedTrack=globalSounds.track1;
			            break;
		   case 1:
		                temptrack=globalSounds.track2;
		                globalSounds.selectedTrack=globalSounds.track2;
		                break;
		   case 2:
			            temptrack=globalSounds.track3;
			            globalSounds.selectedTrack=globalSounds.track3;
			            break;			          
		   case 3:
			            temptrack=globalSounds.track4;
			            globalSounds.selectedTrack=globalSounds.track4;
			            break;
		   case 4:
			            temptrack=globalSounds.track5;
			            globalSounds.selectedTrack=globalSounds.track5;
			            break;			          
		   case 5:
			            temptrack=globalSounds.track6;
			            globalSounds.selectedTrack=globalSounds.track6;
			            break;
		   case 6:
			            temptrack=globalSounds.track7;
			            globalSounds.selectedTrack=globalSounds.track7;
			            break;			          
		   case 7:
			            temptrack=globalSounds.track8;
			            globalSounds.selectedTrack=globalSounds.track8;
			            break;		   			          
		   case 8:
			            temptrack=globalSounds.track9;
			            globalSounds.selectedTrack=globalSounds.track9;
			            break;		   			          
		   case 9:
			            temptrack=globalSounds.track10;
			            globalSounds.selectedTrack=globalSounds.track10;
			            break;		   			          	
		}//switch
		
		return temptrack.isPointInEvent(xpos,ypos);		
	}//isUserPressingTrackEvent
	
	
	// ----------------------------------------------------------------------------------
	
    private void performLongPress() {  // Long-pressed: show the caret dialog, or shift into touching-event mode
    	
    	// MAKE SURE THIS ISN'T FROM MOVING SCREEN
    	
    	if (globalSounds.CURRENTMODE != globalSounds.MOVING_SCREEN)
    	{
    	
    	// Runs from mTask once a finger has stayed down INITIAL_DELAY without passing the move
    	// threshold; the outer check ignores it if the gesture already became a pan. A press that
    	// began on the ruler (MOVING_TIMELINE_CARET) opens the caret dialog. Elsewhere, a long
    	// press on an event enters TOUCHING_EVENT.
    	if (globalSounds.CURRENTMODE == globalSounds.MOVING_TIMELINE_CARET)
  		{
  			globalSounds.mainactivity.ShowCaretSelectDialog();
 		}
  		else{ 			 
    		
     		// The SETTING_FX test comes first, so a panel press never runs the hit test, which
     		// would also change selectedTrack.
     		if (globalSounds.CURRENTMODE != globalSounds.SETTING_FX && isUserPressingTrackEvent((int)OldX,OldY))
     		{
     		   // long pressed on a track event, change mode to "EVENT pressed"
     		   // and let the touch handler figure out which mode to go into when the user releases their finger
     		   // or moves it.
     		   
     		   globalSounds.CURRENTMODE=globalSounds.TOUCHING_EVENT;
     		   
     		   // Same row formula as isUserPressingTrackEvent. The row is kept for the resize hit
     		   // tests when the next ACTION_DOWN arrives in RESIZING_EVENT.
     		   resizeselectedtrack=(int)((OldY+(-globalSounds.yoffset)-globalSounds.ytrackpadding)/globalSounds.yspacing);
     		   
					invalidate();
		   
     		}
  		}
    	}
    }//performlongpress
	

    /**
     * Called by mSelectionTimer every REPEAT_INTERVAL. Each branch reads the scroll flags set by
     * ACTION_MOVE and shifts the view for the current mode. Horizontal steps are a quarter
     * division, the snap size, and vertical steps are a sixteenth of a row.
     */
    private void performTimerMove() {
		// keep scrolling in the direction being pressed
		if (globalSounds.CURRENTMODE==globalSounds.SELECTING_EVENTS)
		{
			if (scrollup==true)
			{
				// Vertical scroll is bounded between 0 and the offset that puts the last track's
				// bottom at the view's bottom. With MAX_TRACKS 10, yspacing 80, height 600 and
				// ytrackpadding 40, the floor is -240.
				globalSounds.yoffset-=(globalSounds.yspacing/16);
		 	   if (globalSounds.yoffset <=-(globalSounds.MAX_TRACKS*globalSounds.yspacing)+getHeight()-globalSounds.ytrackpadding)
			    {				    	
					globalSounds.yoffset=-(globalSounds.MAX_TRACKS*globalSounds.yspacing)+getHeight()-globalSounds.ytrackpadding;
			    }
		 	   	// The selection corner moves with the content only while the offset is not pinned
		 	   	// at the floor, so the box stays over the same events.
		 	   	if (globalSounds.yoffset >-(globalSounds.MAX_TRACKS*globalSounds.yspacing)+getHeight()-globalSounds.ytrackpadding)
			    {				    	
					NewSelectY+=(globalSounds.yspacing/16);
			    }    
			}//scrollup
			
			if (scrolldown==true)
			{
				globalSounds.yoffset+=(globalSounds.yspacing/16);
			   // Scrolling the other way stops at 0, the unscrolled top; again the corner follows
			   // only while the offset is still below it.
			   if (globalSounds.yoffset>=0)
			   {
			   	globalSounds.yoffset=0;
			   }
 		  	   if (globalSounds.yoffset <0)
			    {				    	
					NewSelectY-=(globalSounds.yspacing/16);
			    }    
			}//scrolldown
			
			if (scrollright==true)
			{
				//user is pushing to the right, so keep scrolling the view
				globalSounds.xoffset-=(globalSounds.xspacing/4);
				NewSelectX+=(globalSounds.xspacing/4);
			}//if
			    	
			if (scrollleft==true)
			{
				//user is pushing to the left, scroll the view right
				globalSounds.xoffset+=(globalSounds.xspacing/4);
			   // xoffset is clamped at 0 so the view never scrolls left of the timeline start; the
			   // corner moves only while the view is still scrolled.
			   if (globalSounds.xoffset>=0)
			   {
			   	globalSounds.xoffset=0;
			   }
 		  	   if (globalSounds.xoffset <0)
			    {				    	
					NewSelectX-=(globalSounds.xspacing/4);
			    }    
				
			}//if
			invalidate();				
		}//if mode is appropriate

		
		
		//----------------------------------------------------------
		//
		if (globalSounds.CURRENTMODE==globalSounds.SETTING_LOOP_LEFT)
			   {
				   // Marker dragging scrolls only while the loop is wider than one snap step. The
				   // dragged marker moves by the same step as the view, so it stays under the
				   // finger at the edge.
				   if (globalSounds.looprightpos- globalSounds.loopleftpos>globalSounds.xspacing/4)
					{
					   if (scrollright==true)
						{
							globalSounds.xoffset-=(globalSounds.xspacing/4);
							globalSounds.loopleftpos+=(globalSounds.xspacing/4);
						}//if
						if (scrollleft==true)
						{
							globalSounds.xoffset+=(globalSounds.xspacing/4);
							if (globalSounds.xoffset>=0)
							{
								globalSounds.xoffset=0;
							}
							// The marker moves back only if the view actually scrolled, that is,
							// xoffset is still below 0 after clamping.
							if (globalSounds.xoffset<0)
							{
								globalSounds.loopleftpos-=(globalSounds.xspacing/4);
							}
						}//if scroll left
					}//if loop is an appropriate size for movement
			   }//if mode is appropriate

		//----------------------------------------------------------
		//
		if (globalSounds.CURRENTMODE==globalSounds.SETTING_LOOP_RIGHT)
			   {
				   if (globalSounds.looprightpos- globalSounds.loopleftpos>globalSounds.xspacing/4)
					{
					   if (scrollright==true)
						{
							globalSounds.xoffset-=(globalSounds.xspacing/4);
							globalSounds.looprightpos+=(globalSounds.xspacing/4);
						}//if
						if (scrollleft==true)
						{
							globalSounds.xoffset+=(globalSounds.xspacing/4);
							if (globalSounds.xoffset>=0)
							{
								globalSounds.xoffset=0;
							}
							if (globalSounds.xoffset<0)
							{
								globalSounds.looprightpos-=(globalSounds.xspacing/4);
							}
						}//if scroll left
						// trackObj receives the new end on every tick, as it does when ACTION_MOVE
						// moves the right marker.
						trackObj.SetLoopEndPos(globalSounds.looprightpos);
					}//if loop is an appropriate size for movement
			   }//if mode is set loop end appropriate

		//----------------------------------------------------------
		
		if (globalSounds.CURRENTMODE==globalSounds.RESIZE_EVENT_RIGHT)
			   {
				   // Resize modes only scroll; the edge itself follows the finger in the
				   // ACTION_MOVE handlers. Scrolling is gated on the selected event's width minus
				   // its track position exceeding one snap step.
				   if (globalSounds.selectedTrack.getSelectedEventWidth()-globalSounds.selectedTrack.getSelectedEventTrackPos()>globalSounds.xspacing/4)
					{
					   if (scrollright==true)
						{
							globalSounds.xoffset-=(globalSounds.xspacing/4);
						}//if
						if (scrollleft==true)
						{
							globalSounds.xoffset+=(globalSounds.xspacing/4);
							if (globalSounds.xoffset>=0)
							{
								globalSounds.xoffset=0;
							}
						}//if scroll left
					}//if event is an appropriate size for movement
			   }//if mode is appropriate




		//----------------------------------------------------------
		
		if (globalSounds.CURRENTMODE==globalSounds.RESIZE_EVENT_LEFT)
		   {
			   if (globalSounds.selectedTrack.getSelectedEventWidth()-globalSounds.selectedTrack.getSelectedEventTrackPos()>globalSounds.xspacing/4)
				{
				   if (scrollright==true)
					{
						globalSounds.xoffset-=(globalSounds.xspacing/4);
					}//if
					if (scrollleft==true)
					{
						globalSounds.xoffset+=(globalSounds.xspacing/4);
						if (globalSounds.xoffset>=0)
						{
							globalSounds.xoffset=0;
						}
					}//if scroll left
				}//if event is an appropriate size for movement
		   }//if mode is appropriate

		
		
		
		// Redraw on every tick, even in modes where nothing moved.
		invalidate();
	}//performTimerMove
	

    /**
     * Returns false when no track is selected; otherwise defers to that track's left-edge test for
     * the given row.
     */
    public boolean DoResizeHitLeftTest(float oldx, float oldy, int selectedtrack)
		{
			// test the selected track's event to see if it got hit on the left for resize
			boolean retval=false;
		
			if (globalSounds.selectedTrack != null)
			{
				retval=globalSounds.selectedTrack.isHitLeft(oldx, oldy, selectedtrack);
			}
			return retval;
		}//DoResizeLeft
		
		
		/**
		 * Same as the left test, using the track's right-edge check.
		 */
		public boolean DoResizeHitRightTest(float oldx, float oldy, int selectedtrack)
		{
			boolean retval=false;
		
			if (globalSounds.selectedTrack !=null)
			{
				retval= globalSounds.selectedTrack.isHitRight(oldx, oldy, selectedtrack);
			}
		return retval;
		}//DoResizeRight
		
		/**
		 * Maps screen x to timeline units and reports a hit in [loopleftpos, loopleftpos +
		 * caretwidth). With xoffset -200, xtrackpadding 60, x 160 and scale 1, the result is 300,
		 * a hit for loopleftpos 290 and caretwidth 20.
		 */
		public boolean DoLoopLeftHitTest(float xpos, float ypos)
		 {
		    //check to see if left loop caret is being set
		    //remap xpos into track position using xoffset
		    int eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)xpos);
		    // Dividing by scale converts zoomed screen pixels to timeline units; the int cast
		    // truncates the fraction.
		    eventxpos=(int)(eventxpos/globalSounds.scale);
		    if (eventxpos>=globalSounds.loopleftpos && eventxpos<globalSounds.loopleftpos+globalSounds.caretwidth)
		    {
		        return true;
		    }
		    else
		    {
		        return false;
		    }
		 }//DoLoopLeftHitTest
		
		/**
		 * Hit range is [looprightpos - caretwidth, looprightpos), ending at the loop end.
		 * ACTION_DOWN tries the left test first, so where the two ranges overlap on a narrow loop
		 * the left marker wins.
		 */
		public boolean DoLoopRightHitTest(float xpos, float ypos)
		{
		    //check to see if right loop caret is being set
		    int eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)xpos);
		    eventxpos=(int)(eventxpos/globalSounds.scale);
		    if (eventxpos>=globalSounds.looprightpos-globalSounds.caretwidth && eventxpos<globalSounds.looprightpos)
		    {
		        return true;
		    }
		    else
		    {
		        return false;
		    }
		 }//DoLoopRightHitTest

	// ---------------------------------------------------------------------------------
	// touch handling
	// ---------------------------------------------------------------------------------
		
	   @Override
	public boolean onTouchEvent(MotionEvent event) {
	    	
	    	// Any touch dismisses the first-run tip.
	    	if (globalSounds.showfirstrun==true)
	    	{
	    		globalSounds.showfirstrun=false;
	    	}
	    	
		   // here -  turn off the user tip shown after creating an event

	    	if (globalSounds.showusertips)
	    	{
		    	// The created-event tip moves to USER_TIP_LONG_PRESSED on the next touch, and tips
		    	// are switched off through the activity.
		    	if (globalSounds.usermode==globalSounds.USER_TIP_CREATED_EVENT)
		   	{
		   		globalSounds.usermode=globalSounds.USER_TIP_LONG_PRESSED;
		   		globalSounds.mainactivity.TurnOffShowUserTips();
		   	}
	    	}
			
			// Every touch event blocks the UI thread for 10 ms before being handled.
			try {
					Thread.sleep(10);
				} catch (Exception e) {}


	    	// Only ACTION_DOWN, ACTION_UP and ACTION_MOVE are handled; any other action, such as
	    	// an extra pointer or a cancel, falls through to return true.
	    	int eventid=event.getAction();
		   					
			  if (eventid==MotionEvent.ACTION_DOWN)
			  {
			     // Anchor for the move thresholds and for the long-press hit test.
			     OldX=event.getX();
			     OldY=event.getY();
			     
			     
			     //---------------------------------------
			     if (globalSounds.CURRENTMODE==globalSounds.SELECTING_EVENTS)
			     {
			    	 
			    	 // turn off selection mode tip
			    	 if (globalSounds.showselecthelptip==true)
			    	 {
			    		 globalSounds.mainactivity.TurnOffSelectShowTip();	    		 
			    	 }

			    	 // Selecting starts a fresh box anchored at the touch, in content coordinates,
			    	 // and clears any scroll requests. Returning here skips all other down
			    	 // handling.
			    	 globalSounds.drawselectionbox=true;
			    	 OldSelectX=((-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)OldX));
			         OldSelectY=(OldY+(-globalSounds.yoffset)-globalSounds.ytrackpadding);
			         scrollleft=false;
			         scrollright=false;
			         scrolldown=false;
			         scrollup=false;
			         return true;
			     }
			     //------------------------------
			     // ----- Selecting Loop Markers-----
			     // ------------------------------ 
			     if (OldX > globalSounds.xtrackpadding && OldY<globalSounds.ytrackpadding && globalSounds.CURRENTMODE==globalSounds.NONE)
			     {
			    	 //the top is being pressed
			    	 
			    	 int eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)OldX);
			    	 // Timeline unit under the finger, used for the play caret if neither loop
			    	 // marker is hit.
			    	 eventxpos=(int)(eventxpos/globalSounds.scale);
			    	 // ----- Turn on left loop marker drag-----
			    	 
			    	 if (DoLoopLeftHitTest(OldX,OldY))
			    	 {
			    		 // Ruler presses need mode NONE. A marker hit starts a marker drag that
			    		 // ACTION_MOVE follows and ACTION_UP ends.
			    		 globalSounds.CURRENTMODE=globalSounds.SETTING_LOOP_LEFT;
			    		 //
			    		 scrollleft=false;
			    		 scrollright=false;
			    		 // get out
			    		 return true;
			    	 }
			    	 // -----Turn on right loop marker drag
			    	 else if (DoLoopRightHitTest(OldX,OldY))
			    	 {
						 globalSounds.CURRENTMODE=globalSounds.SETTING_LOOP_RIGHT;
						//
						scrollleft=false;
						scrollright=false;
						// get out
						return true;
			    	 }
					else
					{
		 		   // Any other ruler press moves the play caret; the long press posted next opens
		 		   // the caret dialog if the finger is held.
		 		   globalSounds.CURRENTMODE=globalSounds.MOVING_TIMELINE_CARET;

		 		   postDelayed(mTask, INITIAL_DELAY);
					
		 			int snappos;
		 			
		 			if (globalSounds.usesnap)
		 			{	
		 				// Integer division floors to the snap grid: with snapamount 20, unit 237
		 				// becomes 220.
		 				snappos=(eventxpos/globalSounds.snapamount)*globalSounds.snapamount;
		 			}
		 			else{ snappos=eventxpos;}
		 			
		 			globalSounds.caretleftpos=snappos;
		 			globalSounds.caretsetpostemp=snappos;
		 			
		 			// Play position in samples follows the caret: caret 220 at 1102.5 samples per
		 			// pixel gives sample 242550.
		 			globalSounds.currentsample=(long)((globalSounds.caretleftpos)*globalSounds.samplesperviewdivision);						
		 				
		 			trackObj.SetPlayingEventToCaret();
		 			
		 			// place playing bar at the touched position
		 			eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)OldX);
		 			eventxpos=(int)(eventxpos/globalSounds.scale);
		 			//
		 			int newbarpos=eventxpos/(globalSounds.xspacing*2);
		 			globalSounds.playingbarpos=newbarpos;
		 			globalSounds.cursorInitialized=false;
		 			globalSounds.cursorsamplecounter=0;
		 			//
		 			invalidate();			    		 
					    
					}//if
			    	 
			     }//if turning on loop positions
			     
			     //------------------------------
			     // ----- Dragging Left / Right-------
			     // ------------------------------
			     if (OldX > globalSounds.xtrackpadding && OldY>globalSounds.ytrackpadding)
			     {
			    	 //possible press and drag
			    	 
			    	    if (globalSounds.CURRENTMODE==globalSounds.NONE)
						  {
	                       // here - turn off all the selected event flags
		 				  globalSounds.track1.selectedeventid= -1;			                     
		 				  // -1 marks no selected event on a track.
		 				  globalSounds.track2.selectedeventid= -1;
		 				  globalSounds.track3.selectedeventid= -1;
		 				  globalSounds.track4.selectedeventid= -1;
		 				  globalSounds.track5.selectedeventid= -1;
		 				  globalSounds.track6.selectedeventid= -1;
		 				  globalSounds.track7.selectedeventid= -1;
		 				  globalSounds.track8.selectedeventid= -1;
		 				  globalSounds.track9.selectedeventid= -1;
		 				  globalSounds.track10.selectedeventid= -1;
			                     
			                     
			    			  // A plain press in the track area arms the long-press check and
			    			  // waits in TOUCHING_SCREEN. Movement turns it into a pan; holding
			    			  // still over an event turns it into TOUCHING_EVENT.
			    			  postDelayed(mTask, INITIAL_DELAY);
			    			  
			    			  globalSounds.CURRENTMODE=globalSounds.TOUCHING_SCREEN;
			                     
			              }// if current mode == none
		
                     // RESIZING_EVENT is left by releasing a long-pressed event, and this press
                     // chooses an edge to drag. The left edge is tested first and the right only
                     // if it misses. If neither hits, the mode stays and ACTION_UP resets it to
                     // NONE.
                     if (globalSounds.CURRENTMODE==globalSounds.RESIZING_EVENT)
							 {
                   	    scrollright=false;
                        scrollleft=false;                        
                            			
			      		 boolean hitright=false;
			                     		 
			    		 // default resize back to false, and only set it to true if a test succeeds
			    		 
			      		 boolean hitleft=DoResizeHitLeftTest(OldX,OldY,resizeselectedtrack);
			      		 
			      		 if (hitleft==false)
			      		 {
			      			hitright=DoResizeHitRightTest(OldX,OldY,resizeselectedtrack);
			      		 }
			      		 
			      		 if (hitleft==true)
			      		 {
			      			// SaveStack runs before the resize mode is entered, so the track's
			      			// state is saved before any edge moves.
			      			globalSounds.selectedTrack.SaveStack();
			      			globalSounds.CURRENTMODE=globalSounds.RESIZE_EVENT_LEFT;
			      		 }
			      		 if (hitright==true)
			      		 {
			      			globalSounds.selectedTrack.SaveStack();
			      			globalSounds.CURRENTMODE=globalSounds.RESIZE_EVENT_RIGHT;
			      		 }
							 }//if resizing event
			     
						invalidate();

			     }//if dragging left / right
			     
			     // Side panel press: x left of the panel edge and y between the ruler and the
			     // bottom of the last track row on screen.
			     if (OldX < globalSounds.xtrackpadding && OldY>globalSounds.ytrackpadding && OldY<globalSounds.ytrackpadding+globalSounds.yoffset+globalSounds.MAX_TRACKS*globalSounds.yspacing)
			     {
			    	//set selectedtrack, determine the y pos, set range.
			    	//
		 		   selectedtrack=(int)((OldY+(-globalSounds.yoffset)-globalSounds.ytrackpadding)/globalSounds.yspacing);
		 		   selectedtracknum=selectedtrack;

			    	// Rows 0 to 9 select tracks 1 to 10; this switch only updates selectedTrack
			    	// and runs no hit test.
			    	switch (selectedtrack)
			    	{
			    	   case 0:
			    		   		globalSounds.selectedTrack=globalSounds.track1;
			    		   		break;
			    	   case 1:
		    		   			globalSounds.selectedTrack=globalSounds.track2;
		    		   			break;
			    	   case 2:
		    		   			globalSounds.selectedTrack=globalSounds.track3;
		    		   			break;
			    	   case 3:
		    		   			globalSounds.selectedTrack=globalSounds.track4;
		    		   			break;
			    	   case 4:
		    		   			globalSounds.selectedTrack=globalSounds.track5;
		    		   			break;		
			    	   case 5:
		    		   			globalSounds.selectedTrack=globalSounds.track6;
		    		   			break;
			    	   case 6:
		    		   			globalSounds.selectedTrack=globalSounds.track7;
		    		   			break;
			    	   case 7:
		    		   			globalSounds.selectedTrack=globalSounds.track8;
		    		   			break;
			    	   case 8:
		    		   			globalSounds.selectedTrack=globalSounds.track9;
		    		   			break;
			    	   case 9:
		    		   			globalSounds.selectedTrack=globalSounds.track10;
		    		   			break;		
			    	   }//switch	    	
			    	
			      //
			      	int touchpos=(int)OldY;
			      	
			      // DETERMINE IF FX NAME OR FOLD BUTTON WAS PRESSED
			      	
			      	int startpos=globalSounds.ytrackpadding+globalSounds.yoffset+(selectedtracknum*globalSounds.yspacing);
			      	int endpos=startpos+(globalSounds.yspacing/2);
			      	
			      	if (touchpos < endpos)
			      	{
			      		//touched fold button
			      		
			      		globalSounds.CURRENTMODE=globalSounds.TOUCHING_TRACK_NAMES;
			      	}
			      	else{ globalSounds.CURRENTMODE=globalSounds.SETTING_FX;}
			      	
			    	
					invalidate();
			    	
			     }//track name / FX panel pressed
			  	
			  }//if ACTION_DOWN
			  
			  //====================================================================================================
			  // ACTION_UP
			  //====================================================================================================
			  
			  if (eventid==MotionEvent.ACTION_UP)
			  {
					// Every release cancels a pending long press, disables the pitch and edit
					// buttons, hides the volume fader and clears the row highlight. TOUCHING_EVENT
					// below turns them back on.
					removeCallbacks(mTask);

					globalSounds.mainactivity.pitchdownbutton.setEnabled(false);
					globalSounds.mainactivity.pitchupbutton.setEnabled(false);
					
					globalSounds.mainactivity.editbutton.setEnabled(false);
					globalSounds.mainactivity.ShowVolumeFader(INVISIBLE);
					
					selectedtracknum=-1;
			    		
			    		// The mode checks below run in sequence on one release, so their order
			    		// decides which transitions happen together.
			    		if ( globalSounds.CURRENTMODE==globalSounds.SETTING_LOOP_LEFT||globalSounds.CURRENTMODE==globalSounds.SETTING_LOOP_RIGHT)
			    		{
			    			removeCallbacks(mSelectionTimer );
					
			    			globalSounds.CURRENTMODE=globalSounds.NONE;
			    		}//if set loop left or right
							
			    		//		    		
			    		if ( globalSounds.CURRENTMODE==globalSounds.EVENTS_ARE_SELECTED)
			    			 {
                   	// A release while events are already selected clears every track's selection.
                   	// This check precedes the one that turns SELECTING_EVENTS into
                   	// EVENTS_ARE_SELECTED, so a box just drawn survives until the next release.
                   	globalSounds.track1.ClearSelectedEvents();			                     
                   	globalSounds.track2.ClearSelectedEvents();
                   	globalSounds.track3.ClearSelectedEvents();
                   	globalSounds.track4.ClearSelectedEvents();
                   	globalSounds.track5.ClearSelectedEvents();
                   	globalSounds.track6.ClearSelectedEvents();
                   	globalSounds.track7.ClearSelectedEvents();
                   	globalSounds.track8.ClearSelectedEvents();
                   	globalSounds.track9.ClearSelectedEvents();
                   	globalSounds.track10.ClearSelectedEvents();			      					    		 
			      					    		 
					    		globalSounds.CURRENTMODE=globalSounds.NONE;
			    			 }//if selected events is true
			    			 if ( globalSounds.CURRENTMODE==globalSounds.SELECTING_EVENTS)
			    					 {
	                 // Ends the box drag: stop drawing the box and the ticker, and keep the
	                 // gathered selection.
	                 globalSounds.drawselectionbox=false;					    				 
										
					    				 removeCallbacks(mSelectionTimer);	                 

					    				 	globalSounds.CURRENTMODE=globalSounds.EVENTS_ARE_SELECTED;
			    					 }//if selecting events
					    			 
					    		 //
					    		 if ( globalSounds.CURRENTMODE==globalSounds.MOVING_TIMELINE_CARET)
					    		 {
							    				// The caret was already placed on ACTION_DOWN;
							    				// release only returns to NONE.
							    				globalSounds.CURRENTMODE=globalSounds.NONE;
					    		 }					    		 //
					    		 
					    		 // Touch and release Track Name Action "Folder" - just opens dialog
					    		 
	    if ( globalSounds.CURRENTMODE==globalSounds.TOUCHING_TRACK_NAMES)
	    {
			globalSounds.CURRENTMODE=globalSounds.NONE;
		    // Folder tap hands off to the activity's LoadSample; selectedTrack was set on
		    // ACTION_DOWN.
		    globalSounds.mainactivity.LoadSample();
	    }//




	    if ( globalSounds.CURRENTMODE==globalSounds.SETTING_FX)
	    {
			globalSounds.CURRENTMODE=globalSounds.NONE;
			// Uses the mainactivity field, so setParentActivity must have run before this point.
			mainactivity.openFXDialog();
	    }//
					    		 
	   if ( globalSounds.CURRENTMODE==globalSounds.TOUCHING_SCREEN)
	    {
				    			    globalSounds.CURRENTMODE=globalSounds.NONE;
	    }
	
	
		    		 
		 if ( globalSounds.CURRENTMODE==globalSounds.MOVING_SCREEN)
			{
	   			globalSounds.CURRENTMODE=globalSounds.NONE;
			}//if moving screen
		 
		 // An earlier RESIZING_EVENT is cleared here before TOUCHING_EVENT sets it further down. A
		 // release right after the long press therefore leaves it active for the next press.
		 if ( globalSounds.CURRENTMODE==globalSounds.RESIZING_EVENT)
			{
	   			globalSounds.CURRENTMODE=globalSounds.NONE;
			}//if resizing event
		 
					if (globalSounds.CURRENTMODE==globalSounds.RESIZE_EVENT_LEFT || globalSounds.CURRENTMODE==globalSounds.RESIZE_EVENT_RIGHT)
					{
							// Resort and make sure the caret is set to the current position
							
							synchronized (globalSounds.lockstring) {
							  
							// Events are re-sorted while holding globalSounds.lockstring, the lock
							// also taken around every event edit in this handler. The NoLock caret
							// update is used because the lock is already held.
							globalSounds.selectedTrack.Resort();
							globalSounds.selectedTrack.SortNativeEvents();	
							
								trackObj.SetPlayingEventToCaretNoLock();

							//
							   globalSounds.track1.selectedeventid= -1;			                     
							   globalSounds.track2.selectedeventid= -1;
							   globalSounds.track3.selectedeventid= -1;
							   globalSounds.track4.selectedeventid= -1;
							   globalSounds.track5.selectedeventid= -1;
							   globalSounds.track6.selectedeventid= -1;
							   globalSounds.track7.selectedeventid= -1;
							   globalSounds.track8.selectedeventid= -1;
							   globalSounds.track9.selectedeventid= -1;
							   globalSounds.track10.selectedeventid= -1;
							   //
							}//
					        removeCallbacks(mSelectionTimer);
					        globalSounds.CURRENTMODE=globalSounds.NONE;
							
					}//if resizing event left / right 
							

							if (globalSounds.CURRENTMODE==globalSounds.TOUCHING_EVENT)
							{
						     	// Pitch buttons are enabled only for non-loop tracks; edit and
						     	// volume apply to both kinds.
						     	if (!globalSounds.selectedTrack.isloop)
							    {
								    globalSounds.mainactivity.pitchdownbutton.setEnabled(true);
								    globalSounds.mainactivity.pitchupbutton.setEnabled(true);
							    }
			 
								globalSounds.mainactivity.editbutton.setEnabled(true);
								globalSounds.mainactivity.ShowVolumeFader(VISIBLE);
								globalSounds.mainactivity.SetVolumeFaderToEvent();

									// Entering RESIZING_EVENT makes the next ACTION_DOWN test this
									// event's edges.
									globalSounds.CURRENTMODE=globalSounds.RESIZING_EVENT;
							}
									  
					if (globalSounds.CURRENTMODE==globalSounds.ADDING_EVENT)
					{
							// add the event, reset the mode
							int eventxpos;
							
							// The ghost's screen x must be at or right of the panel edge, so a
							// drop over the panel adds nothing. Otherwise it is converted back to
							// timeline units for AddEvent.
							if (globalSounds.selectedTrack.ghostpos >= globalSounds.xtrackpadding)
							{
							     eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+globalSounds.selectedTrack.ghostpos;
							    eventxpos=(int)(eventxpos/globalSounds.scale);
										
									synchronized (globalSounds.lockstring) {   
										globalSounds.selectedTrack.SaveStack();						
				
							    //add an event
					  			globalSounds.selectedTrack.AddEvent(eventxpos,-1,-1,-1,-1);
								trackObj.SetPlayingEventToCaretNoLock();
								}
								
							}//if ok to process...
							
							globalSounds.CURRENTMODE=globalSounds.NONE;
					}//if adding event
					   
					if (globalSounds.CURRENTMODE==globalSounds.COPYING_EVENT)
					{
						// Releasing a dragged event over the side panel deletes it.
						if (event.getX() < globalSounds.xtrackpadding)
						{
								synchronized (globalSounds.lockstring) {  
									globalSounds.selectedTrack.SaveStack();	

									globalSounds.selectedTrack.removedSelectedEvent();
									trackObj.SetPlayingEventToCaretNoLock();
								}
								
								globalSounds.CURRENTMODE=globalSounds.NONE;
						}//if dragged back into the area on the left, delete.
						else
						{
							//test to see if the user moved it at all
							int eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+globalSounds.selectedTrack.ghostpos;
							eventxpos=(int)(eventxpos/globalSounds.scale);
							
							
							// Only a changed snapped position counts as a move; otherwise nothing
							// is saved or moved.
							if (eventxpos != globalSounds.selectedTrack.getSelectedEventTrackPosNotRemapped())
							{
									synchronized (globalSounds.lockstring) {  
										globalSounds.selectedTrack.SaveStack();							
	
										globalSounds.selectedTrack.moveSelectedEvent();
										trackObj.SetPlayingEventToCaretNoLock();
									}
									globalSounds.CURRENTMODE=globalSounds.NONE;
							}//if it actually moved
							else
							{
								globalSounds.CURRENTMODE=globalSounds.NONE;
							}
						}//if else dragged back into track area to move
					}//if copying event
					   
			    		
					  invalidate();													 
			  }//if event.getAction()==MotionEvent.ACTION_UP
			  
			//--------------------------------------------------------------------------
			//  ACTION_MOVE
			//--------------------------------------------------------------------------		  
			  
			  if (eventid==MotionEvent.ACTION_MOVE)
			  {
			      float mywidth=getWidth();
			      float myheight=getHeight();
			     	
			      float newX=event.getX();
			      float newY=event.getY();
			     	
			      
			      // Distances from the previous move sample, since OldX and OldY are updated at
			      // the end of this branch.
			      int diffx=(int)Math.abs(OldX-newX);
			      int diffy=(int)Math.abs(OldY-newY);
			      //
				 /* MOVE*/
			 if (globalSounds.CURRENTMODE==globalSounds.SETTING_LOOP_LEFT)
							    {
								    // MOVE THE LEFT LOOP POSITION AS THE USER MOVES THE FINGER
							    	
								    	int eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)newX);
								    	// Finger to timeline units, then snapped as on the ruler.
								    	eventxpos=(int)(eventxpos/globalSounds.scale);
											
					 					int snappos;

					 					if (globalSounds.usesnap)
					 					{	
					 						snappos=(eventxpos/globalSounds.snapamount)*globalSounds.snapamount;
					 					}
					 					else{ snappos=eventxpos;}
								    // only move it if there's enough room left for a selectable area
								    if (globalSounds.looprightpos-snappos >=globalSounds.xspacing)
								    {				
									    // The left marker moves only while it stays at least one
									    // division before the right marker; xspacing 40 and
									    // looprightpos 400 allow snappos up to 360.
									    globalSounds.loopleftpos=snappos;
								    }
										//auto scrolling: check which edge newX is close to, then start a repeater
									    if (newX>=mywidth-globalSounds.xtrackpadding)
									     {
										     //right edge
								    		  if (scrollright==false)
								    		   {
								    		     // A finger within xtrackpadding of the right edge
								    		     // starts the ticker once per entry, and leaving the
								    		     // zone clears the flag. The left zone is the side
								    		     // panel itself.
								    		     scrollright=true;
										 		 postDelayed(mSelectionTimer, INITIAL_DELAY);
								    		   }
									     }
									     else
									     {
									    	 scrollright=false;
									     }
									    if (newX<=globalSounds.xtrackpadding)
									    {
										     //left edge
								    		    if (scrollleft==false)
								    		    {
										     scrollleft=true;
										   	   postDelayed(mSelectionTimer, INITIAL_DELAY);
										    	}
									    }
									    else
									    {
									    	scrollleft=false;
									    }
								    //
								    invalidate();											
							    	}//if mode correct
							    
			 if (globalSounds.CURRENTMODE==globalSounds.SETTING_LOOP_RIGHT)
							    {
								    // MOVE THE RIGHT LOOP POSITION AS THE USER MOVES THE FINGER
								    	int eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)newX);
								    	eventxpos=(int)(eventxpos/globalSounds.scale);
										
					 					int snappos;

					 					if (globalSounds.usesnap)
					 					{	
					 						snappos=(eventxpos/globalSounds.snapamount)*globalSounds.snapamount;
					 					}
					 					else{ snappos=eventxpos;}
					 					
								    // Mirror rule: the right marker must stay at least one
								    // division after the left.
								    if ( (snappos-globalSounds.loopleftpos) >= globalSounds.xspacing)
								    {				
									     globalSounds.looprightpos=snappos;
									     
									     trackObj.SetLoopEndPos(snappos);
									     
								    }
									    if (newX>=mywidth-globalSounds.xtrackpadding)
									     {
									     //right edge
							    		  if (scrollright==false)
							    		   {
							    		     scrollright=true;
											   postDelayed(mSelectionTimer, INITIAL_DELAY);
							    		   }
									     }
									     else
									     {
									    	 scrollright=false;
									     }
									    if (newX<=globalSounds.xtrackpadding)
									    {
										     //left edge
								    		    if (scrollleft==false)
								    		    {
										     scrollleft=true;
										   	   postDelayed(mSelectionTimer, INITIAL_DELAY);
										    	}
									    }
									    else
									    {
									    	scrollleft=false;
									    }
								    //
								    invalidate();											

							    	}//if mode correct
							    
			      /*SELECT*/
			      if (globalSounds.CURRENTMODE==globalSounds.SELECTING_EVENTS)
			      {
			    	  // save the mouse position rather than looking it up from the viewpos when you need it.
			    	 NewSelectX=((-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)newX));
					 // Current corner in content coordinates, matching the anchor stored on
					 // ACTION_DOWN.
					 NewSelectY=((-globalSounds.yoffset)+newY-globalSounds.ytrackpadding);
	             
                int leftpos,rightpos;
                int toppos, bottompos;
                
 		     if (NewSelectX<OldSelectX)
			      {
			    	 // Horizontal bounds are divided by scale into timeline units.
			    	 leftpos=(int)(NewSelectX/globalSounds.scale);
			    	 rightpos=(int)(OldSelectX/globalSounds.scale);		      
			      }
			      else
			      {
			    	 leftpos=(int)(OldSelectX/globalSounds.scale);
			    	 rightpos=(int)(NewSelectX/globalSounds.scale);
			      }
                
	 		     if (OldSelectY < NewSelectY)
				 {
				   // Vertical bounds are turned back into screen y, so GatherSelectedEvents
				   // receives timeline x but screen y.
				   toppos=globalSounds.yoffset+globalSounds.ytrackpadding+(int)OldSelectY;
				   bottompos=globalSounds.yoffset+globalSounds.ytrackpadding+(int)NewSelectY;
				 }
				 else
				 {
				   toppos=globalSounds.yoffset+globalSounds.ytrackpadding+(int)NewSelectY;
				   bottompos=globalSounds.yoffset+globalSounds.ytrackpadding+(int)OldSelectY;
				 }    
				 //    Params are leftx,rightx,topy,bottomy
 	             globalSounds.track1.GatherSelectedEvents(leftpos,rightpos,toppos,bottompos);
	             // Every track re-gathers on each move, so the selection always matches the
	             // current box.
	             globalSounds.track2.GatherSelectedEvents(leftpos,rightpos,toppos,bottompos);
	             globalSounds.track3.GatherSelectedEvents(leftpos,rightpos,toppos,bottompos);
	             globalSounds.track4.GatherSelectedEvents(leftpos,rightpos,toppos,bottompos);
	             globalSounds.track5.GatherSelectedEvents(leftpos,rightpos,toppos,bottompos);
	             globalSounds.track6.GatherSelectedEvents(leftpos,rightpos,toppos,bottompos);
	             globalSounds.track7.GatherSelectedEvents(leftpos,rightpos,toppos,bottompos);
	             globalSounds.track8.GatherSelectedEvents(leftpos,rightpos,toppos,bottompos);
	             globalSounds.track9.GatherSelectedEvents(leftpos,rightpos,toppos,bottompos);
	             globalSounds.track10.GatherSelectedEvents(leftpos,rightpos,toppos,bottompos);
	             //
	             if (newY<=globalSounds.ytrackpadding)
	             {
	                     //top edge
						if (scrolldown==false)
						 {
						  // A finger over the ruler scrolls content down, with yoffset moving
						  // toward 0; near the bottom edge it scrolls the other way.
						  scrolldown=true;
						  postDelayed(mSelectionTimer, INITIAL_DELAY);
						 }
	             }
	             else
	             {
	                 scrolldown=false;
	             }

 		     if (newY>=myheight-globalSounds.ytrackpadding)
	             {
	                     //bottom edge
						if (scrollup==false)
						 {
						  scrollup=true;
						  postDelayed(mSelectionTimer, INITIAL_DELAY);
						 }
	             }
	             else
	             {
	                 scrollup=false;
	             }
	             
	             
			     if (newX>=mywidth-globalSounds.xtrackpadding)
			      {
			    	  //right edge
						if (scrollright==false)
						 {
						  scrollright=true;
						  postDelayed(mSelectionTimer, INITIAL_DELAY);
						 }
			      }
			      else
			      {
			    	  scrollright=false;
			      }
			     if (newX<=globalSounds.xtrackpadding)
			     {
				      //left edge
		    		    if (scrollleft==false)
		    		    {
				      scrollleft=true;
					   	   postDelayed(mSelectionTimer, INITIAL_DELAY);
				    	}
			     }
			     else
			     {
			    	 scrollleft=false;
			     }
				invalidate();											
			      }//selecting events
			      //
			      if (globalSounds.CURRENTMODE==globalSounds.TOUCHING_TRACK_NAMES)
					{
			    	// The threshold is movesensitive times density. Dragging off the folder half
			    	// cancels the long press and starts ADDING_EVENT, which places a ghost on
			    	// later moves.
			    	if (diffx>globalSounds.movesensitive*this.getContext().getResources().getDisplayMetrics().density || diffy>globalSounds.movesensitive*this.getContext().getResources().getDisplayMetrics().density)
			    	{
		    			removeCallbacks(mTask);
				 		globalSounds.CURRENTMODE=globalSounds.ADDING_EVENT;
			    	}//if moved beyond the threshold, cancel the long press and start adding
					}//if touching on track names and moving finger again
					

			      if (globalSounds.CURRENTMODE==globalSounds.TOUCHING_SCREEN)
					{
			    	if (diffx>globalSounds.movesensitive*this.getContext().getResources().getDisplayMetrics().density || diffy>globalSounds.movesensitive*this.getContext().getResources().getDisplayMetrics().density)
			    	{
		    			removeCallbacks(mTask);
				 		// Past the threshold, a plain track-area touch becomes a pan and the long
				 		// press is cancelled.
				 		globalSounds.CURRENTMODE=globalSounds.MOVING_SCREEN;
			    	}//if moved beyond the threshold, cancel the long press and start moving
					}//if touching the screen and moving finger again

					
			      
			      if (globalSounds.CURRENTMODE==globalSounds.TOUCHING_EVENT)
					{
			    	 // After a long press, moving past the threshold starts dragging the event.
			    	 // The COPYING_EVENT block below then runs in this same pass.
			    	 if (diffx>globalSounds.movesensitive*this.getContext().getResources().getDisplayMetrics().density || diffy>globalSounds.movesensitive*this.getContext().getResources().getDisplayMetrics().density)
			    	 {
				 		globalSounds.CURRENTMODE=globalSounds.COPYING_EVENT;
			    	 }//if
					}//if touching event

			      if (globalSounds.CURRENTMODE==globalSounds.COPYING_EVENT)
					{
                // The finger x minus moveeventfingeroffset is mapped to timeline units and
                // snapped, then scaled and shifted back to screen x. With scale 1.5, xoffset -100,
                // xtrackpadding 60, newX 300 and offset 20: 320, then 213, snapped to 210, then
                // 315, and screen x 275.
                int eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)newX-globalSounds.moveeventfingeroffset);
                eventxpos=(int)(eventxpos/globalSounds.scale);

					 					int snappos;

					 					if (globalSounds.usesnap)
					 					{	
					 						snappos=(eventxpos/globalSounds.snapamount)*globalSounds.snapamount;
					 					}
					 					else{ snappos=eventxpos;}

					 					snappos=(int)(snappos*globalSounds.scale);
					 					int remapsnapback=(snappos+globalSounds.xoffset)+globalSounds.xtrackpadding;

                globalSounds.selectedTrack.ghostpos=remapsnapback;
                
                // Ghost width is the selected event's width at the current zoom.
                globalSounds.selectedTrack.ghostwidth=(int)(globalSounds.selectedTrack.getSelectedEventWidth()*globalSounds.scale);
                invalidate();		
					}//if copying event
					
			    	 if (globalSounds.CURRENTMODE==globalSounds.MOVING_SCREEN)
			    	 {
								// clear the long press timer
								 removeCallbacks(mTask);

			    		  xdiff=newX-OldX;
								 ydiff=newY-OldY;
								 
								 // movemag amplifies the finger delta: a 10 px drag with movemag 2
								 // scrolls 20 px.
								 xdiff*=globalSounds.movemag;
								 ydiff*=globalSounds.movemag;
								 
								 globalSounds.xoffset+=xdiff;
								 // Offsets are capped at the values captured in SetScaling, so the
								 // view cannot pan before the start.
								 if (globalSounds.xoffset>originalxoffset)
								 {
									 globalSounds.xoffset=originalxoffset;
								 }	
								 globalSounds.yoffset+=ydiff;

								 if (globalSounds.yoffset>originalyoffset)
								 {
									 globalSounds.yoffset=originalyoffset;
								 }	
								
								 
								  // Same floor as the auto-scroll: the last track's bottom cannot
								  // rise above the view's bottom.
								  if (globalSounds.yoffset <-(globalSounds.MAX_TRACKS*globalSounds.yspacing)+getHeight()-globalSounds.ytrackpadding)
							    {				    	
									globalSounds.yoffset=-(globalSounds.MAX_TRACKS*globalSounds.yspacing)+getHeight()-globalSounds.ytrackpadding;
							    }	
								 								 								 
								 invalidate();
			    	 }//move screen

						if (globalSounds.CURRENTMODE==globalSounds.ADDING_EVENT)
						{
                     		  xdiff=newX-OldX;
			    				
			    		     // The new event's ghost follows the snapped finger, mapped back to
			    		     // screen x as in COPYING_EVENT, with the track's default width.
			    		     int eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)newX);
			    		     eventxpos=(int)(eventxpos/globalSounds.scale);
										
					 					int snappos;

					 					if (globalSounds.usesnap)
					 					{	
					 						snappos=(eventxpos/globalSounds.snapamount)*globalSounds.snapamount;
					 					}
					 					else{ snappos=eventxpos;}

					 					snappos=(int)(snappos*globalSounds.scale);
					 					int remapsnapback=(snappos+globalSounds.xoffset)+globalSounds.xtrackpadding;

                globalSounds.selectedTrack.ghostpos=remapsnapback;
                globalSounds.selectedTrack.ghostwidth=(int)(globalSounds.selectedTrack.defaultwidth*globalSounds.scale);

                invalidate();		
				}//if adding event was true
						      
						
						if (globalSounds.CURRENTMODE==globalSounds.RESIZE_EVENT_LEFT)
						{
                    		xdiff=newX-OldX;
			    				
			    		     int eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)newX);
			    		     eventxpos=(int)(eventxpos/globalSounds.scale);
								
				 				        				int snappos;
										 					if (globalSounds.usesnap)
										 					{	
										 						snappos=(eventxpos/globalSounds.snapamount)*globalSounds.snapamount;
										 					}
										 					else{ snappos=eventxpos;}


														  
			    		    // The left edge gets the snapped timeline position directly, with no
			    		    // mapping back to the screen.
			    		    globalSounds.selectedTrack.setSelectedEventLeftPos(snappos);
					            			
			    		    if (newX>=mywidth-globalSounds.xtrackpadding)
					         {
					    	  //right edge
								if (scrollright==false)
								 {
								  scrollright=true;
								  postDelayed(mSelectionTimer, INITIAL_DELAY);
								 }
					         }
					         else
					         {
					    	  scrollright=false;
					         }
					        if (newX<=globalSounds.xtrackpadding)
					        {
						      //left edge
				    		    if (scrollleft==false)
				    		    {
						      scrollleft=true;
							   	   postDelayed(mSelectionTimer, INITIAL_DELAY);
						    	}
					        }
					        else
					        {
					    	 scrollleft=false;
					        }
							    		              
                           invalidate();                               
						}//if moving left side
						
						if (globalSounds.CURRENTMODE==globalSounds.RESIZE_EVENT_RIGHT)
						{
                    		xdiff=newX-OldX;
			    				
			    		     int eventxpos=(-globalSounds.xoffset)-globalSounds.xtrackpadding+((int)newX);
			    		     eventxpos=(int)(eventxpos/globalSounds.scale);
								
				 				        				int snappos;
										 					if (globalSounds.usesnap)
										 					{	
										 						snappos=(eventxpos/globalSounds.snapamount)*globalSounds.snapamount;
										 					}
										 					else{ snappos=eventxpos;}

                        			
			    		    // The right edge likewise gets the snapped timeline position directly.
			    		    globalSounds.selectedTrack.setSelectedEventRightPos(snappos);

			    		    if (newX>=mywidth-globalSounds.xtrackpadding)
					         {
					    	  //right edge
								if (scrollright==false)
								 {
								  scrollright=true;
								  postDelayed(mSelectionTimer, INITIAL_DELAY);
								 }
					         }
					         else
					         {
					    	  scrollright=false;
					         }
					        if (newX<=globalSounds.xtrackpadding)
					        {
						      //left edge
				    		    if (scrollleft==false)
				    		    {
						      scrollleft=true;
							   	   postDelayed(mSelectionTimer, INITIAL_DELAY);
						    	}
					        }
					        else
					        {
					    	 scrollleft=false;
					        }
							    		              
                           invalidate();                            
						}//if moving right side						

						// This sample becomes the reference for the next move's distance and pan
						// delta.
						OldX=event.getX();
						OldY=event.getY();
				        
			  }//            endif(event.getAction()==MotionEvent.ACTION_MOVE)
			  //
			    
	    	return true;
	    	
	    }//ontouch event

	
}//class
// -----------------------------------------------------------------------------------
