/*
 * Shows a yes/no screen and returns the choice to the calling activity as the "overwriteanswer"
 * extra. onCreate wires both buttons to one shared listener, which tells them apart by reference
 * and then closes the screen.
 */
package Loop.ReLoop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class newyesnoprompt extends Activity {
	Button yesbutton;
	Button nobutton;

	private View.OnClickListener answerclick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent i = new Intent();
			// Any view other than the yes button counts as "NO".
			if (v == yesbutton)
				i.putExtra("overwriteanswer", "YES");
			else
				i.putExtra("overwriteanswer", "NO");
			setResult(RESULT_OK, i);
			// The result set just above reaches the caller once this activity finishes.
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.askyesno);
		yesbutton = (Button) findViewById(R.id.overwriteYes);
		nobutton = (Button) findViewById(R.id.overwriteNo);
		yesbutton.setOnClickListener(answerclick);
		nobutton.setOnClickListener(answerclick);
	}
}
