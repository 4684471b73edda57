/*
 * Turns a held button into a repeating clicker. A touch-down schedules a task to run after 900 ms.
 * That task clicks and then re-posts itself every 100 ms while the view stays pressed. A touch-up
 * removes the pending task.
 */
package Loop.ReLoop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.TimerTask;

public class AutoRepeatButton extends Button {
    private static final int REPEAT_INTERVAL = 100;
    private static final int INITIAL_DELAY = 900;

    // Keeps clicking while the button is held down.
    private TimerTask mTask = new TimerTask() {
		    	public void run() {
	            // The pressed check ends the chain once the view is no longer pressed, even
	            // without an ACTION_UP.
	            if(isPressed()) {
	            		performClick();
	            		postDelayed(this, REPEAT_INTERVAL);
	            }
		    	} 
		};

    public AutoRepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AutoRepeatButton(Context context) {
        super(context);
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
    			postDelayed(mTask, INITIAL_DELAY);
    		} else if (event.getAction() == MotionEvent.ACTION_UP) {
    			removeCallbacks(mTask);
    		}
    		// Every event still reaches Button, which sets the pressed state that the task checks
    		// and fires the normal click.
    		return super.onTouchEvent(event);
    }

}
