package com.mivolix.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal bar holding a back button; only the one-argument constructor creates the button.
 */
public class TopBar extends LinearLayout {

	private Context pContext;
	private BackButton backButton;
	private View.OnClickListener onBackClickListener;
	
	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TopBar(Context context) {
		super(context);
		pContext = context;
		this.setPadding(20, 5, 20, 5);
		this.setOrientation(LinearLayout.HORIZONTAL);
		createView();
	}
	
	private void createView() {
		backButton = new BackButton(pContext);
		// Matching the parent width makes the whole bar width clickable, though the arrow is drawn
		// at the left.
		this.addView(backButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));		
	}

	public View.OnClickListener getOnBackClickListener() {
        return onBackClickListener;
    }

    /**
     * Throws if the bar came from the XML constructor, because backButton is then never created.
     */
    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
    	this.onBackClickListener = onBackClickListener; 
    	backButton.setOnClickListener(this.onBackClickListener);
    }
}
