/*
 * Seek bar whose context-only constructor swaps in a 30 by 30 pixel round thumb; the XML
 * constructor keeps the default thumb.
 */
package com.mivolix.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class PlayerBar extends SeekBar {

	public PlayerBar(Context context) {
		super(context);
		ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
		thumb.getPaint().setColor(Color.parseColor("#33B5E5"));
		thumb.setIntrinsicHeight(30);
		thumb.setIntrinsicWidth(30);
		this.setThumb(thumb);
	}

	public PlayerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
