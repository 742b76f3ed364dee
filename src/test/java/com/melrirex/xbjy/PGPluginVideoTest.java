/*
 * Drives the video plug-in the way the runtime loads it. The plug-in class is looked up by name in
 * the app's properties asset, a fake webview collects every evalJS script, and each test calls one
 * action and checks the script, started intent or written file. The transcode and snapshot tests
 * run the real ffmpeg and ffprobe from the PATH on a clip generated by ffmpeg's test source. They
 * poll the main looper until the plug-in's background work answers. The recording test runs
 * RecordActivity under a MediaRecorder shadow that remembers the recorder it used.
 */
package com.melrirex.xbjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import com.melrirex.xbjy.wxapi.WXEntryActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/**
 * Every MediaRecorder created in these tests is backed by LastMediaRecorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PGPluginVideoTest.LastMediaRecorder.class)
public class PGPluginVideoTest {

    /** Keeps the last recorder that was given a camera, so its settings can be read after release. */
    @Implements(MediaRecorder.class)
    public static class LastMediaRecorder extends ShadowMediaRecorder {
        /**
         * Static and overwritten on each setCamera call, so after a recording it points at the
         * recorder RecordActivity built.
         */
        static LastMediaRecorder last;

        @Override
        @Implementation
        protected void setCamera(Camera camera) {
            // Captured in setCamera because RecordActivity calls it on each recorder it makes; the
            // shadow's recorded settings stay readable after release.
            last = this;
            super.setCamera(camera);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Scripts in the order evalJS received them; the tests read the first one.
     */
    private final List<String> scripts = new ArrayList<>();
    private IWebview webview;
    private Activity page;
    private PGPluginVideo plugin;

    @Before
    public void startAsTheRuntimeDoes() throws Exception {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        webview = new IWebview() {
            @Override
            public Activity getActivity() {
                return page;
            }

            @Override
            public void evalJS(String script) {
                scripts.add(script);
            }
        };
        // Clearing first leaves this fake as the only, and so the last, webview, which is the one
        // RecordActivity sends its script to.
        SDK.obtainAllIWebview().clear();
        SDK.obtainAllIWebview().add(webview);
        // Resolving the class through the properties asset makes the tests fail if the asset and
        // the plug-in class disagree.
        plugin = (PGPluginVideo) Class.forName(PageExample.featureClass(page, "PluginVideo"))
                .getDeclaredConstructor().newInstance();
        plugin.onStart(page, null, new String[0]);
    }

    /** Makes a 2 s 320x240 clip with ffmpeg. */
    public static File clip(File dir) throws Exception {
        File clip = new File(dir, "clip.mp4");
        // The lavfi testsrc input yields 2 s of 320x240 frames at 25 fps; -y overwrites an earlier
        // clip, and inheritIO puts ffmpeg's errors in the test output.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=25:duration=2", "-pix_fmt", "yuv420p", clip.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        return clip;
    }

    /** The width and height ffprobe reads from a video or image. */
    public static String size(File file) throws Exception {
        // The csv=p=0:s=x format prints just "WIDTHxHEIGHT" for the first video stream, for
        // example "320x240", and trim drops the newline.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0:s=x", file.getPath()).start();
        String size = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return size;
    }

    /** Lets the main looper run, and ffmpeg's threads answer, until done or a minute has passed. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 3000 rounds of 20 ms make about a minute. Each round idles the main looper so callbacks
        // posted from background threads run. A timeout returns silently, and the caller's
        // assertion then fails.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String answer() throws InterruptedException {
        // If nothing arrived in time, get(0) throws IndexOutOfBoundsException.
        waitFor(() -> !scripts.isEmpty());
        return scripts.get(0);
    }

    @Test
    public void recordAudioTellsThePageTheMicrophoneWorks() throws Exception {
        plugin.RecordAudio(webview, new JSONArray());
        // RecordAudio answers before returning, so no waiting is needed.
        assertEquals("window.recordVideo('true')", scripts.get(0));
    }

    @Test
    public void signInCallbackEntryIsOpenToTheSignInApp() throws Exception {
        ComponentName entry = new ComponentName(page, WXEntryActivity.class);
        // The sign-in callback activity must be declared exported in the manifest.
        assertTrue(page.getPackageManager().getActivityInfo(entry, 0).exported);
    }

    @Test
    public void playVideoStartsThePlayer() throws Exception {
        plugin.PlayVideo(webview, new JSONArray().put("rtmp://example.invalid/live/a"));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rtmp://example.invalid/live/a", intent.getStringExtra("playurl"));
    }

    @Test
    public void transcodeWritesAHalfSizeCopy() throws Exception {
        // The folder name contains a space, so the input path given to ffmpeg contains one too.
        File clip = clip(folder.newFolder("my clips"));
        plugin.TranscodeVideo(webview, new JSONArray().put(clip.getPath()).put("ok").put("fail"));
        // The output goes beside the input, named after its base name plus "_new.mp4". The
        // callback is invoked as window["ok"], and 160x120 is half of the 320x240 source.
        File output = new File(clip.getParentFile(), "clip_new.mp4");
        assertEquals("window[\"ok\"](" + JSONObject.quote(output.getPath()) + ")", answer());
        assertEquals("160x120", size(output));
    }

    @Test
    public void snapshotsWritesAJpeg() throws Exception {
        File clip = clip(folder.getRoot());
        plugin.Snapshots(webview, new JSONArray().put(clip.getPath()).put("ok").put("fail"));
        File output = new File(folder.getRoot(), "clip.jpg");
        assertEquals("window[\"ok\"](" + JSONObject.quote(output.getPath()) + ")", answer());
        byte[] bytes = Files.readAllBytes(output.toPath());
        // A JPEG file starts with the bytes FF D8, and the snapshot keeps the full 320x240 size.
        assertTrue((bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8);
        assertEquals("320x240", size(output));
    }

    @Test
    public void missingInputCallsTheFailFunction() throws Exception {
        plugin.TranscodeVideo(webview, new JSONArray().put(new File(folder.getRoot(), "none.mp4").getPath()).put("ok").put("fail"));
        // A missing input makes ffmpeg exit non-zero, so the fail callback gets the fixed message
        // rather than ffmpeg's output.
        assertEquals("window[\"fail\"](\"运行FFmpeg失败!\")", answer());
    }

    private Intent recordVideo(String resolution) throws Exception {
        // RecordVideo only starts an intent; the activity is built separately from that intent.
        plugin.RecordVideo(webview, new JSONArray().put(resolution));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void recordsAtThePageResolutionAndAnswersThePage() throws Exception {
        Intent intent = recordVideo("1280x720");
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1280x720", intent.getStringExtra("resolution"));

        // setup runs create, start and resume; the first click starts recording and the second
        // stops it and answers the page, both without waiting.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        activity.findViewById(R.id.recordButton).performClick();
        activity.findViewById(R.id.recordButton).performClick();

        LastMediaRecorder recorder = LastMediaRecorder.last;
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(MediaRecorder.VideoEncoder.H264, recorder.getVideoEncoder());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        // STATE_RELEASED shows stopRecorder released the recorder after stopping it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        File output = new File(recorder.getOutputPath());
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), output.getParentFile());
        // Eight digits of date and six of time, separated by an underscore.
        assertTrue(output.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals("window.recordVideoFinish(" + JSONObject.quote(output.getPath()) + ")", scripts.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableResolutionShowsToastAndFinishes() throws Exception {
        // "abc" fails the resolution pattern, so the activity shows its toast and finishes inside
        // onCreate.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, recordVideo("abc")).setup().get();
        assertEquals("分辨率格式错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
