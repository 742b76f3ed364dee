/*
 * Checks under Robolectric that the Processor refuses a transcode until prepareFFmpeg has reported
 * success, and again after release. It shows this with a toast, not with a listener event. It also
 * checks that the FFmpeg wrapper lets only one command run at a time. The first test shares the
 * listener and its events list, so the callbacks' order is part of what it asserts.
 */
package com.mivolix.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.melrirex.xbjy.PGPluginVideoTest;
import com.mivolix.ffmpeg.ExecuteBinaryResponseHandler;
import com.mivolix.ffmpeg.FFmpeg;
import com.mivolix.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.mivolix.processor.interfaces.ILoadListener;
import com.mivolix.processor.interfaces.IProcessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcessorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the listener's start, success and fail entries in callback order; the first test
     * compares the whole list, so any extra entry breaks it.
     */
    private final List<String> events = new ArrayList<>();

    private final IProcessListener listener = new IProcessListener() {
        @Override
        public void onExecStart() {
            events.add("start");
        }

        @Override
        public void onExecSuccess(String message) {
            events.add("success");
        }

        @Override
        public void onExecFail(String errorMsg) {
            events.add("fail");
        }

        // Progress is left out so that the events list holds only start, success and fail, which
        // the size check and list compare count.
        @Override
        public void onExecProgress(String message) {
        }
    };

    @Test
    public void fixedWidthTranscodeRunsOnlyWhileLoadedAndOneAtATime() throws Exception {
        File clip = PGPluginVideoTest.clip(folder.getRoot());
        File output = new File(folder.getRoot(), "out.mp4");
        Processor processor = new Processor(context);
        processor.transcodeFixedWidth(clip.getPath(), output.getPath(), 200, listener);
        // This call comes before load, so the Processor answers with this toast instead of
        // running.
        assertEquals("FFmpeg没有准备完成!", ShadowToast.getTextOfLatestToast());

        load(processor);
        processor.transcodeFixedWidth(clip.getPath(), output.getPath(), 200, listener);
        // Issued while the 200-wide job is pending. The expected list puts this call's fail ahead
        // of that job's start. The 200x150 output shows that the 200-wide job is the one that ran.
        processor.transcodeFixedWidth(clip.getPath(), output.getPath(), 100, listener);
        PGPluginVideoTest.waitFor(() -> events.size() >= 3);
        assertEquals(List.of("fail", "start", "success"), events);
        assertEquals("200x150", PGPluginVideoTest.size(output));

        // released, it is not ready until loaded again
        processor.release();
        ShadowToast.reset();
        processor.transcodeFixedWidth(clip.getPath(), output.getPath(), 200, listener);
        assertEquals("FFmpeg没有准备完成!", ShadowToast.getTextOfLatestToast());
        // Shows that a released Processor can be loaded again.
        load(processor);
    }

    private static void load(Processor processor) throws InterruptedException {
        // A one-element array lets the anonymous listener set a flag, since it can only capture
        // effectively final locals.
        final boolean[] loaded = {false};
        processor.prepareFFmpeg(new ILoadListener() {
            @Override
            public void onLoadSuccess() {
                loaded[0] = true;
            }

            @Override
            public void onLoadFail(String errorMsg) {
            }
        });
        PGPluginVideoTest.waitFor(() -> loaded[0]);
        assertTrue(loaded[0]);
    }

    @Test
    public void secondCommandWhileOneRunsIsRefusedAndKillEndsTheFirst() throws Exception {
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        final List<String> first = new ArrayList<>();
        // A 60-second lavfi sine sent to a null output keeps the first command running while the
        // second execute is tried.
        ffmpeg.execute(new String[] {"-f", "lavfi", "-i", "sine=duration=60", "-f", "null", "-"},
                new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onProgress(String message) {
                        first.add("progress");
                    }

                    @Override
                    public void onFailure(String message) {
                        first.add("fail");
                    }

                    @Override
                    public void onFinish() {
                        first.add("finish");
                    }
                });
        try {
            // The first command is still running, so this call must throw
            // FFmpegCommandAlreadyRunningException; reaching fail means it ran instead.
            ffmpeg.execute(new String[] {"-version"}, new ExecuteBinaryResponseHandler());
            fail("a second command ran while the first still ran");
        } catch (FFmpegCommandAlreadyRunningException expected) {
        }
        // Waits for progress so that the kill hits a process that is already producing output.
        PGPluginVideoTest.waitFor(() -> first.contains("progress"));
        ffmpeg.killRunningProcesses();
        PGPluginVideoTest.waitFor(() -> first.contains("finish"));
        // The killed command must report onFailure as well as onFinish.
        assertTrue(first.contains("fail"));
    }
}
