/*
 * Draws a round button whose icon depends on one flag: two bars when playing, a triangle
 * otherwise. setPlaying stores the flag and requests a redraw, and onDraw reads it back through
 * isPlaying.
 */
package com.mivolix.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PlayPauseButton extends View {
	
	private boolean playing = false;
	
	public PlayPauseButton(Context context) {
		super(context);
	}

	public PlayPauseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(Color.parseColor("#33B5E5"));
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		// The disc is centered at (60, 50) with radius 50, so it spans x 10 to 110 and y 0 to 100
		// and fits the 120 by 100 pixel size PlayerControl gives it.
		canvas.drawCircle(60, 50, 50, p);
		p.setColor(Color.parseColor("#333333"));
		if (isPlaying()) {
			canvas.drawRoundRect(new RectF(40, 30, 50, 74), 5, 5, p);
			canvas.drawRoundRect(new RectF(70, 30, 80, 74), 5, 5, p);
	    } else {
	    	Path path = new Path();
	    	path.moveTo(50, 30);
	    	path.lineTo(80, 52);
	    	path.lineTo(50, 74);
	    	path.close();
	    	canvas.drawPath(path, p);
	    }
	}
	
	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
		// Without invalidate the icon would keep showing the old state until something else
		// redraws the view.
		invalidate();
	}
}
