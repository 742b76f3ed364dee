/*
 * Draws a left-pointing chevron over a faint white disc at fixed pixel coordinates; it holds no
 * state, and clicks go to whatever listener the parent attaches.
 */
package com.mivolix.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BackButton extends View {

	public BackButton(Context context) {
		super(context);
	}

	public BackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		// Alpha is set after setColor because setColor also replaces the alpha; 60 of 255 leaves
		// the disc about a quarter opaque.
		p.setAlpha(60);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		canvas.drawCircle(60, 50, 50, p);
		p.setAlpha(255);
		p.setColor(Color.parseColor("#33B5E5"));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(5);
		Path path = new Path();
		path.moveTo(70,30);
		path.lineTo(40, 50);
		path.lineTo(70, 70);
		canvas.drawPath(path, p);
	}
}
