/*
 * Builds a two-row playback panel: a seek bar on the upper row and, on the lower, a play/pause
 * button with elapsed and total time texts. The owner feeds times in milliseconds through
 * setDuration and setProgress, which convert them to whole seconds for the bar and the labels.
 * setDuration also picks live or on-demand mode, which hides or shows the bar and the total time.
 * Play state is kept in a field here and mirrored into the button.
 */
package com.mivolix.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivolix.player.IPlayer;
import com.mivolix.timer.TimerUtil;

/**
 * Bottom control bar with a seek bar on top and play button, elapsed time and total time below.
 */
public class PlayerControl extends LinearLayout {

	private final String TAG = "PlayerUI";
	private Context pContext;
	private LinearLayout upGroup, downGroup;
    private PlayPauseButton playButton;
    private SeekBar timeBar;
    private TextView currentTime, totalTime, separator;
    private OnClickListener onPlayClickListener;
    /**
     * Starts true while the button's own flag starts false; setPlaying sets both to one value,
     * whereas togglePause flips each separately.
     */
    private boolean playing = true;
    private String mode;

	public PlayerControl(Context context) {
		super(context);
		pContext = context;
		this.setBackgroundColor(Color.WHITE);
		this.setPadding(5, 10, 5, 10);
		// The white background is made fully transparent, so only the children show; the XML
		// constructor skips this, along with the padding, orientation and gravity, leaving
		// LinearLayout's horizontal default.
		this.getBackground().setAlpha(0);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.BOTTOM);
        createView();
	}
	
	public PlayerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		pContext = context;
		createView();
	}
	
	private void createView() {
		Log.d(TAG, "=====> createView");
		upGroup = new LinearLayout(pContext);
		upGroup.setOrientation(LinearLayout.HORIZONTAL);
		upGroup.setPadding(5, 5, 5, 5);
		upGroup.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(upGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		downGroup = new LinearLayout(pContext);
		downGroup.setOrientation(LinearLayout.HORIZONTAL);
		downGroup.setPadding(20, 5, 20, 5);
		downGroup.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(downGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        initUpView();
        initDownView();
	}
	
	private void initUpView() {
		Log.d(TAG, "=====> initUpView");
		timeBar = new PlayerBar(pContext);
		upGroup.addView(timeBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 40));
	}
	
	private void initDownView() {
		Log.d(TAG, "=====> initDownView");
		playButton = new PlayPauseButton(pContext);
		playButton.invalidate();
		// Fixed 120 by 100 pixels, matching the extent of the disc the button draws.
		downGroup.addView(playButton, new LinearLayout.LayoutParams(120, 100));
		currentTime = new TextView(pContext);
        currentTime.setPadding(20, 0, 0, 0);
        currentTime.setMaxLines(1);
        currentTime.setText("00:00:00");
        currentTime.setGravity(Gravity.END);
        currentTime.setTextColor(Color.parseColor("#33B5E5"));
        downGroup.addView(currentTime, new LinearLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT));
        separator = new TextView(pContext);
        separator.setMaxLines(1);
        separator.setText("/");
        separator.setGravity(Gravity.CENTER);
        separator.setTextColor(Color.parseColor("#33B5E5"));
        downGroup.addView(separator, new LinearLayout.LayoutParams(20, LayoutParams.WRAP_CONTENT));
        totalTime = new TextView(pContext);
        totalTime.setMaxLines(1);
        totalTime.setText("00:00:00");
        totalTime.setTextColor(Color.parseColor("#33B5E5"));
        downGroup.addView(totalTime, new LinearLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT));
	}
	
	public String getMode() {
		return mode;
	}
	
	public void setMode(String mode) {
		this.mode = mode;
		// A mode other than the two constants, including null, leaves the visibilities as they
		// are.
		if (IPlayer.MODE_LIVE.equals(this.mode)) {
			// GONE takes the bar out of layout, so the upper row shrinks to its padding, while
			// INVISIBLE keeps the total-time space in the lower row.
			timeBar.setVisibility(View.GONE);
			separator.setVisibility(View.INVISIBLE);
			totalTime.setVisibility(View.INVISIBLE);
		} else if (IPlayer.MODE_VOD.equals(this.mode)) {
			timeBar.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			totalTime.setVisibility(View.VISIBLE);
		}
	}

    public OnClickListener getOnPlayClickListener() {
        return onPlayClickListener;
    }

    public void setOnPlayClickListener(OnClickListener onPlayClickListener) {
    	this.onPlayClickListener = onPlayClickListener; 
    	if (playButton != null) {
    		// Both constructors create the button before this can run, so the listener is attached
    		// to it directly.
    		playButton.setOnClickListener(this.onPlayClickListener);
    	}
    }
    
    public void togglePause() {
    	playing = !playing;
    	if (playButton != null) {
    		playButton.setPlaying(!playButton.isPlaying());
    	}
    }
    
    public boolean isPlaying() {
    	return this.playing;
    }
    
    public void setPlaying(boolean playing) {
    	this.playing = playing;
    	if (playButton != null) {
    		playButton.setPlaying(playing);
    	}
    }
    
    public void setProgress(long position) {
    	if (position > 0) {
    		// Integer division drops the milliseconds before rounding, e.g. 65,999 ms gives 65 s;
    		// a position of zero or less leaves the bar and the text unchanged.
    		int pro_s = Math.round(position / 1000L);
            if (timeBar != null) {
            	timeBar.setProgress(pro_s);
            }
            if (currentTime != null) {
            	currentTime.setText(TimerUtil.SecondToHMS(pro_s));
            }
    	}
    }
    
    public void setDuration(long duration) {
    	// Whole seconds again, e.g. 999 ms gives 0 and so live mode, while 90,500 ms gives 90 s as
    	// the bar maximum.
    	int du_s = Math.round(duration / 1000L);
    	if (du_s <= 0) {
    		mode = IPlayer.MODE_LIVE;
    		setMode(mode);
    	} else {
    		mode = IPlayer.MODE_VOD;
    		setMode(mode);
    		if (timeBar != null) {
            	timeBar.setMax(du_s);
            }
            if (totalTime != null) {
            	totalTime.setText(TimerUtil.SecondToHMS(du_s));
            }
    	}
    }
    
    public void release() {
    	
    }
}
