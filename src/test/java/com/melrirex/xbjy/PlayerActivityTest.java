/*
 * Tests PlayerActivity and its PlayerView against rtmp addresses on the loopback interface. The
 * playing cases use a ServerSocket kept open on a free port, and the failing case uses a port
 * closed right after it was picked. idleUntil advances the main looper's clock in 100 ms steps so
 * timers and reconnect delays fire. find walks the view tree to reach the built-in controls by
 * exact class. Each test's controller is torn down in close.
 */
package com.melrirex.xbjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mivolix.player.PlayerView;
import com.mivolix.player.ui.BackButton;
import com.mivolix.player.ui.PlayPauseButton;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Set by start; it stays null when a test never built an activity, and close then skips it.
     */
    private ActivityController<PlayerActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private PlayerActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra("playurl", url);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return controller.get();
    }

    /** Lets the main looper run, and the player's threads answer, until done or 20 s on its clock. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 steps of 100 ms give 20 s on the looper clock, with 10 ms of real sleep per step for
        // the player's threads.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        // This is an exact class match, not instanceof, so subclasses are not found; the search is
        // depth-first in child order and returns null if nothing matches.
        if (root.getClass() == type) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A paused player's position stays where it is while 2 s pass on the looper's clock. */
    private static long assertPositionHolds(PlayerView player) {
        // Returns the paused position so the caller can compare it later.
        long paused = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, player.getCurrentPosition());
        return paused;
    }

    @Test
    public void loopbackAddressPlaysAndButtonPausesAndResumes() throws Exception {
        // Port 0 picks a free port, and the open socket lets connections to it succeed for the
        // whole test.
        try (ServerSocket server = new ServerSocket(0)) {
            PlayerActivity activity = start("rtmp://127.0.0.1:" + server.getLocalPort() + "/live/a");
            PlayerView player = activity.findViewById(R.id.playerView);
            final PlayPauseButton button = find(player, PlayPauseButton.class);
            ProgressBar loading = find(player, ProgressBar.class);
            idleUntil(button::isPlaying);
            assertTrue(button.isPlaying());
            // The loading spinner is hidden once playback runs.
            assertEquals(View.GONE, loading.getVisibility());

            button.performClick();
            assertFalse(button.isPlaying());
            long paused = assertPositionHolds(player);

            button.performClick();
            assertTrue(button.isPlaying());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // After resuming, two looper seconds must move the position at least 2000 ms past
            // where it paused.
            assertTrue(player.getCurrentPosition() >= paused + 2000);
        }
    }

    @Test
    public void playerInterfaceControlsPlayback() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            PlayerView player = start("rtmp://127.0.0.1:" + server.getLocalPort() + "/live/a").findViewById(R.id.playerView);
            PlayPauseButton button = find(player, PlayPauseButton.class);
            idleUntil(button::isPlaying);
            // seek takes milliseconds; 5000 must leave the position at 5 s or later.
            player.seek(5000);
            assertTrue(player.getCurrentPosition() >= 5000);
            player.pause();
            assertFalse(button.isPlaying());
            assertPositionHolds(player);
            player.resume();
            assertTrue(button.isPlaying());
            // After backOrFront with PLAY_BACK, the position holds just as it does when paused.
            player.backOrFront(PlayerView.PLAY_BACK);
            assertPositionHolds(player);
            assertEquals(0, player.getDuration());
            assertTrue(player.getScreenShot() != null);
            player.stop();
            assertFalse(button.isPlaying());
            player.release();
            assertEquals(0, player.getCurrentPosition());
        }
    }

    @Test
    public void closedAddressRetriesThreeTimesThenATapRetriesAndASecondTapStops() throws Exception {
        int port;
        // Closing the socket frees the port, so connecting to it is refused.
        try (ServerSocket server = new ServerSocket(0)) {
            port = server.getLocalPort();
        }
        long started = SystemClock.uptimeMillis();
        start("rtmp://127.0.0.1:" + port + "/live/a");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("连接服务器失败，请点击屏幕重试！", ShadowToast.getTextOfLatestToast());
        // the first try and three reconnects, each failure followed by a 2 s delay
        long elapsed = SystemClock.uptimeMillis() - started;
        assertTrue("elapsed " + elapsed, elapsed >= 8000 && elapsed < 10000);
        PlayerView player = controller.get().findViewById(R.id.playerView);
        ProgressBar loading = find(player, ProgressBar.class);
        // After the last retry fails, the spinner is hidden again.
        assertEquals(View.GONE, loading.getVisibility());

        PlayPauseButton button = find(player, PlayPauseButton.class);
        button.performClick();
        // A tap after giving up starts a new try and shows the spinner.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // a tap while a reconnect waits stops it for good
        PGPluginVideoTest.waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
                >= SystemClock.uptimeMillis() + 1500);
        // The preceding wait ends once the looper holds a task due at least 1500 ms ahead, which
        // marks a pending reconnect delay; this tap falls inside that delay.
        button.performClick();
        // Resetting makes any later toast a new one; idleUntil then runs the full 20 s if none
        // comes.
        ShadowToast.reset();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // No failure toast within 20 looper seconds shows the reconnects stopped.
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void emptyAddressShowsToast() {
        start("");
        // The toast for an empty address is shown during setup, so no idling is needed.
        assertEquals("播放地址为空!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backButtonFinishes() {
        PlayerActivity activity = start("");
        // The back button finishes the activity even when nothing is playing.
        find(activity.findViewById(R.id.playerView), BackButton.class).performClick();
        assertTrue(activity.isFinishing());
    }
}
