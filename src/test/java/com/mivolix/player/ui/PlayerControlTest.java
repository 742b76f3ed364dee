/*
 * Tests PlayerControl's switch between live and on-demand modes and its time text,
 * PlayerControl's, TopBar's and PlayerView's constructors for layout and non-Activity use, and
 * TimerUtil's hours-minutes-seconds formatting. The fields reach PlayerControl's child views by
 * position, so a change to its child order breaks these casts.
 */
package com.mivolix.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivolix.player.PlayerView;
import com.mivolix.timer.TimerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlTest {

    private final PlayerControl control = new PlayerControl(RuntimeEnvironment.getApplication());
    /**
     * Child 0 is a row holding the seek bar; child 1 is the bottom row, with current time at index
     * 1 and total time at index 3.
     */
    private final SeekBar timeBar = (SeekBar) ((LinearLayout) control.getChildAt(0)).getChildAt(0);
    private final LinearLayout down = (LinearLayout) control.getChildAt(1);
    private final TextView currentTime = (TextView) down.getChildAt(1);
    private final TextView totalTime = (TextView) down.getChildAt(3);

    @Test
    public void durationPicksLiveOrOnDemandMode() {
        // 90_500 ms gives on-demand mode with a bar max of 90, whole seconds with the fraction
        // dropped, and a total of "00:01:30".
        control.setDuration(90_500);
        assertEquals("mode_vod", control.getMode());
        assertEquals(View.VISIBLE, timeBar.getVisibility());
        assertEquals(90, timeBar.getMax());
        assertEquals("00:01:30", totalTime.getText().toString());

        // 999 ms gives live mode, which hides the seek bar and makes the total time invisible.
        control.setDuration(999);
        assertEquals("mode_live", control.getMode());
        assertEquals(View.GONE, timeBar.getVisibility());
        assertEquals(View.INVISIBLE, totalTime.getVisibility());
    }

    @Test
    public void progressShowsWholeSecondsAndIgnoresZero() {
        control.setDuration(600_000);
        // 61_999 ms truncates to 61 s, not 62, for both the bar and the "00:01:01" text.
        control.setProgress(61_999);
        assertEquals(61, timeBar.getProgress());
        assertEquals("00:01:01", currentTime.getText().toString());
        // A progress of zero is ignored, so the text keeps its last value.
        control.setProgress(0);
        assertEquals("00:01:01", currentTime.getText().toString());
    }

    @Test
    public void viewsMadeFromLayoutOrOutsideAnActivityWork() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        PlayerControl inflated = new PlayerControl(RuntimeEnvironment.getApplication(), attrs);
        inflated.setDuration(5000);
        assertEquals("mode_vod", inflated.getMode());

        TopBar bar = new TopBar(RuntimeEnvironment.getApplication(), attrs);
        final boolean[] clicked = {false};
        bar.setOnBackClickListener(v -> clicked[0] = true);
        bar.getChildAt(0).performClick();
        assertTrue(clicked[0]);

        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme);
        // A PlayerView inflated with a theme has four child views.
        assertEquals(4, new PlayerView(themed, attrs).getChildCount());
        // Playing from a PlayerView built on the application context, not an Activity, must not
        // throw.
        new PlayerView(RuntimeEnvironment.getApplication()).play("rtmp://127.0.0.1/live/a");
    }

    @Test
    public void secondsFormatAsHoursMinutesSeconds() {
        assertEquals("00:00:00", TimerUtil.SecondToHMS(0));
        // 3725 s is 1 h, 2 min and 5 s.
        assertEquals("01:02:05", TimerUtil.SecondToHMS(3725));
        assertEquals("10:20:59", TimerUtil.SecondToHMS(37259));
        // Hours are not capped at two digits: 360000 s gives "100:00:00".
        assertEquals("100:00:00", TimerUtil.SecondToHMS(360000));
    }
}
