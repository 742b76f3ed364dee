/*
 * Wraps a single back button in a horizontal bar and passes a click listener straight through to
 * it.
 */
package com.mivolix.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal bar holding a back button.
 */
public class TopBar extends LinearLayout {

	private Context pContext;
	private BackButton backButton;
	private View.OnClickListener onBackClickListener;
	
	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		pContext = context;
		createView();
	}
	
	public TopBar(Context context) {
		super(context);
		pContext = context;
		// Only this constructor sets padding and orientation; the XML one relies on layout
		// attributes or defaults.
		this.setPadding(20, 5, 20, 5);
		this.setOrientation(LinearLayout.HORIZONTAL);
		createView();
	}
	
	private void createView() {
		backButton = new BackButton(pContext);
		this.addView(backButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));		
	}

	public View.OnClickListener getOnBackClickListener() {
        return onBackClickListener;
    }

    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
    	this.onBackClickListener = onBackClickListener; 
    	// backButton is created by createView in both constructors, so it is non-null here.
    	backButton.setOnClickListener(this.onBackClickListener);
    }
}
