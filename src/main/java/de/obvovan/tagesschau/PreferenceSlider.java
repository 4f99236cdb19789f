/*
 * Lets the user pick the slideshow delay with a seek bar whose progress is the delay in
 * milliseconds, stored as an int under the slideshow-duration preference key. onCreate loads the
 * stored value, or 4000 if none is stored, into the bar and the label. Every progress change
 * rewrites the label in whole seconds. Releasing the bar raises it to at least 1000 and commits
 * the value, and the back key commits the current value again before default key handling. The
 * cancel button only finishes the activity, leaving any value already committed in place.
 */
package de.obvovan.tagesschau;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

public class PreferenceSlider extends Activity implements OnSeekBarChangeListener {

	/**
     * The overall preferences <br>
     * For initializing the Preferences only
     */
    private SharedPreferences mPreferences;
    /**
     * The preferences editor <br>
     * For rewriting the Preferences only
     */
    private Editor mEditor;
    private Resources mResources;
    /**
     * Seekbar for setting the slideshow delay
     */
    private SeekBar mSeekBar;
    /**
     * Status label, displaying the currently selected delay
     */
    private TextView mTvStatus;
    
    @Override
    protected void onCreate(final Bundle _savedInstanceState) {
	super.onCreate(_savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.preference_slider);
	
	// Mode 0 is MODE_PRIVATE, and the package name plus "_preferences" is the same file name the
	// framework uses for default shared preferences.
	mPreferences = getSharedPreferences(getPackageName() + "_preferences", 0);
	// This one editor is kept for the activity's lifetime and reused by every commit below.
	mEditor      = mPreferences.edit();
	mResources   = getResources();
	
	mSeekBar  = (SeekBar) findViewById(R.id.preference_slider_sb_seekbar);
	mSeekBar.setProgress(mPreferences.getInt(mResources.getString(R.string.preferences_key_SLIDESHOW_DURATION), 4000));
	
	mTvStatus = (TextView) findViewById(R.id.preference_slider_tv_value);
	// Integer division truncates to whole seconds: 4000 gives "4 Sekunden", 1999 gives "1
	// Sekunde".
	int value = mSeekBar.getProgress() / 1000;
	String label = "Sekunden";
	if (value == 1) {
	    label = "Sekunde";
	}
	
	mTvStatus.setText(value + " " + label);
	
	// The listener is attached after the initial setProgress, so the startup value is labelled by
	// hand above rather than through onProgressChanged.
	mSeekBar.setOnSeekBarChangeListener(this);
	
	Button cancelBt = (Button) findViewById(R.id.preference_slider_bt_cancel);
	cancelBt.setOnClickListener(new OnClickListener() {
	    
	    @Override
	    public void onClick(View _v) {
		finish();
	    }
	});
    }

    @Override
    public void onProgressChanged(SeekBar _seekBar, int _progress, boolean _fromTouch) {
	// Reads the bar rather than _progress; while dragging below 1000 the label reads "0 Sekunden"
	// until the touch ends.
	int value = mSeekBar.getProgress() / 1000;
	String label = "Sekunden";
	if (value == 1) {
	    label = "Sekunde";
	}
	mTvStatus.setText(value + " " + label);
    }

    @Override
    public void onStartTrackingTouch(SeekBar _seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar _seekBar) {
	int progress = _seekBar.getProgress();
	// Example: released at 600, the progress becomes 1000, a hint toast appears, the label reads
	// "1 Sekunde" and 1000 is stored.
	if (progress < 1000) {
	    mSeekBar.setProgress(1000);
	    Toast.makeText(getApplicationContext(), 
		    "Der Mindestwert von 1 Sekunde sollte nicht unterschritten werden", 
		    Toast.LENGTH_SHORT).show();
	}
	int value = mSeekBar.getProgress() / 1000;
	String label = "Sekunden";
	if (value == 1) {
	    label = "Sekunde";
	}
	mTvStatus.setText(value + " " + label);
	mEditor.putInt(mResources.getString(R.string.preferences_key_SLIDESHOW_DURATION), mSeekBar.getProgress());
	mEditor.commit();
    }
    
    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event) {
	switch (_keyCode) {
	    case KeyEvent.KEYCODE_BACK:
		// The key is still passed on to the superclass afterwards, so default back handling
		// continues.
		mEditor.putInt(mResources.getString(R.string.preferences_key_SLIDESHOW_DURATION), mSeekBar.getProgress());
		mEditor.commit();
		break;
	    default:
	    	break;
	}
	
	return super.onKeyDown(_keyCode, _event);
    }
}
