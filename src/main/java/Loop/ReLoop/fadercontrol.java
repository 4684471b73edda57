/*
 * Draws a vertical mixer fader whose knob position shows a volume value, and lets the user drag
 * the knob to change it. The volume maps linearly onto the view height, 1.0 at the top and 0 at
 * the bottom, with the knob centred on that point. onDraw turns volumeval into the knob's top y
 * (newypos), and onTouchEvent turns a drag of the knob back into volumeval. A text label is drawn
 * along the fader, and a red outline marks automation.
 */
package Loop.ReLoop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class fadercontrol extends ImageView {

	int slidery=0;
	float volumeval = 0.5f; 
	boolean ismoving = false;
	
	int newypos=0;
	float oldy;
	float ydiff;
	Paint colorpaint;
	
	private String mText = "temp";
	private boolean isAutomated = false;
	
	float DPIVAL; // screen density correction value for dpi
	
    Drawable fadeknob;
    Drawable fadeknobtouch;
    
    Paint highlightpaint;
    Paint automationpaint;
    private TextPaint mTextPaint;
   
	public fadercontrol(Context c) {
		super(c);
	}
	
	public fadercontrol(Context c, AttributeSet as) {
		super(c,as);
		
		// Drawables, paints and the density factor are set up only in this constructor, which is
		// the one used when the view is inflated from a layout.
		DPIVAL = this.getContext().getResources().getDisplayMetrics().density;
		
	    fadeknob = getResources().getDrawable(R.drawable.faderknob);
	    fadeknobtouch = getResources().getDrawable(R.drawable.faderknob_pushed);
		highlightpaint = new Paint();
	    highlightpaint.setStyle(Paint.Style.FILL);
	    highlightpaint.setColor(Color.argb(0xff, 0x5d, 0x5d, 0xff));
	    automationpaint = new Paint();
	    automationpaint.setStyle(Paint.Style.STROKE);
	    automationpaint.setColor(Color.RED);
	    
	    mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(11.0f*DPIVAL);
        mTextPaint.setColor(Color.WHITE);
	}

	public void SetIsAutomated(boolean isautomated) {
		isAutomated =  isautomated;
	}
	
	public void setText(String text) {

		mText = text;
		
		this.invalidate();
		
	}


	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int _height = MeasureSpec.getSize(heightMeasureSpec);
        // The width is fixed at 45 density-independent pixels; the height is whatever the parent
        // offers.
        int _width = (int)(45*DPIVAL);
        setMeasuredDimension(_width, _height);
	}
	
	public void SetColor(int colorin) {
		colorpaint = new Paint ();
		colorpaint.setAlpha(70);
		colorpaint.setColor(colorin);
		colorpaint.setStyle(Paint.Style.STROKE);

		
	}
	
	public void SetVolume(float volumein) {
		volumeval = volumein;
		invalidate();
	}
	
	public float GetVolume() {
		return volumeval;
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float heightval = getHeight();
		float scale = 100f / heightval;
		// newypos = height minus volume times height. For example, a height of 400 and volume 0.5
		// give 200, and subtracting half the 80-pixel knob gives a knob top of 160.
		newypos = (int) (heightval - ((volumeval*100) / scale));
		newypos = (int) (newypos - (globalSounds.mixerknobsizey/2.0f));
		// label is drawn vertically along the fader
		canvas.rotate(90);
		canvas.drawText(mText, 12*DPIVAL, -5*DPIVAL, mTextPaint); 
		canvas.rotate(-90);
		
		if (!ismoving) {
			fadeknob.setBounds(0,newypos, globalSounds.mixerknobsizex, newypos+globalSounds.mixerknobsizey);
	    	fadeknob.draw(canvas); 
		} else
		{
			fadeknobtouch.setBounds(0,newypos, globalSounds.mixerknobsizex, newypos+globalSounds.mixerknobsizey);
	    	fadeknobtouch.draw(canvas); 
			
		}
		if (isAutomated) {
			canvas.drawRect(0,0,getWidth()-2, getHeight(), automationpaint);
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		super.onTouchEvent(e);
		float tempy;
		
		if (e.getAction() == MotionEvent.ACTION_DOWN) { 			
			tempy = e.getY();
			// A drag starts only when the touch lands inside the knob. ydiff keeps the finger's
			// offset from the knob top, so the knob does not jump to the finger.
			if ((tempy > newypos) && (tempy < newypos + globalSounds.mixerknobsizey)) {
			
				oldy = e.getY();
				ydiff = newypos - oldy;
				ismoving = true;
				this.invalidate();
			}
		}
		if (e.getAction() == MotionEvent.ACTION_UP) {
			{
							
				ismoving = false;
				this.invalidate();
			}
		}
		if (e.getAction() == MotionEvent.ACTION_MOVE && ismoving) {
			float tempval;
		
    		tempy = e.getY();
    		
    		tempy += ydiff;
    		
    		if ((tempy > -(globalSounds.mixerknobsizey/2)))
    		{
    			if (tempy < (getHeight()-(globalSounds.mixerknobsizey/2))) {
    				float scale = 100.0f/getHeight();
    				// This reverses onDraw's mapping: with a height of 400 and a knob top of 120,
    				// (400 - 120 - 40) / 400 gives 0.6. Positions outside the two bounds above
    				// leave the volume unchanged.
    				tempval = (((getHeight() - tempy)- (globalSounds.mixerknobsizey/2.0f))*scale / 100.0f);
    				
    				volumeval = tempval / 1.0f; 
    				if (volumeval < 0) volumeval = 0;
    				if (volumeval > 2) volumeval = 2;
    				invalidate();
    			}
    		}
		}
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;		
	}
}
