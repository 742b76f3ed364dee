/*
 * Plays the "playurl" extra full-screen in landscape. onCreate sets up the window, inflates the
 * layout, finds the player and starts playback, while the back button finishes the activity. The
 * lifecycle methods move the player between background and foreground and release it on destroy.
 */
package com.melrirex.xbjy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mivolix.player.IPlayer;
import com.mivolix.player.PlayerView;

public class PlayerActivity extends Activity{
	
	private final String TAG = getClass().getSimpleName();
	
	private IPlayer playerView = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();  
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        //设置全屏
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        // requestFeature must run before setContentView, or Android throws.
        win.requestFeature(Window.FEATURE_NO_TITLE); 
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        try {
			// If inflation fails, the player is not found below, so the activity shows a toast and
			// finishes.
			setContentView(R.layout.activity_player);
		} catch (Exception e1) {
			Log.e(TAG,"Player set view fail!!!!");
			e1.printStackTrace();
		}
        Log.d(TAG,"Player Created!");
        // The view is assigned to IPlayer and then cast to PlayerView, so the layout's view must
        // be a PlayerView.
        playerView = findViewById(R.id.playerView);
        
        if(playerView==null){
    		Toast.makeText(this, "初始化失败，请联系厂商！", Toast.LENGTH_SHORT).show();
    		this.finish();
    	}else{
    		String videoUrl = getIntent().getStringExtra("playurl");
    		// A missing extra gives null, which is passed on unchanged.
    		playerView.play(videoUrl);
    		((PlayerView)playerView).setOnBackClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PlayerActivity.this.finish();
				}
			});
    	}
        
	}

	@Override
	protected void onDestroy() {
		// The null guard covers the case where onCreate finished early without a player.
		if (playerView != null) {
			playerView.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (playerView != null) {
			// Tells the player it is going to the background. onResume sends PLAY_FRONT to
			// reverse this.
			playerView.backOrFront(IPlayer.PLAY_BACK);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (playerView != null) {
			playerView.backOrFront(IPlayer.PLAY_FRONT);
		}
		super.onResume();
	}

}
