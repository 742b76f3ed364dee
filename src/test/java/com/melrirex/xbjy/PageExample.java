/*
 * Runs the video plug-in by hand from a script file. Each non-blank line names an action,
 * optionally followed by a space and its JSON argument array. For each call it clears the
 * collected scripts and toasts, invokes the action by reflection, then polls until the page
 * receives a script, an activity is started, or 60 s pass. A started activity is launched and run
 * until it finishes or ten looper seconds pass. Calls, scripts, intents and the latest toast are
 * printed to standard output. featureClass is also used by PGPluginVideoTest.
 */
package com.melrirex.xbjy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.feature.internal.sdk.SDK;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the DCloud runtime's part, and no more: a page, the plug-in found in dcloud_properties.xml,
 * and one call per line of the file given as -Dcalls, "<Action> <JSON array>".
 * Run: mvn -q test -Dtest=PageExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class PageExample {

    /**
     * Holds only the scripts from the current call, since the list is cleared before each one.
     */
    private final List<String> scripts = new ArrayList<>();

    @Test
    public void run() throws Exception {
        final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        IWebview webview = new IWebview() {
            @Override
            public Activity getActivity() {
                return page;
            }

            @Override
            public void evalJS(String script) {
                System.out.println("evalJS: " + script);
                scripts.add(script);
            }
        };
        // The list is not cleared first, so the plug-in answers whichever webview ends up last in
        // it.
        SDK.obtainAllIWebview().add(webview);

        StandardFeature feature = (StandardFeature) Class.forName(featureClass(page, "PluginVideo"))
                .getDeclaredConstructor().newInstance();
        feature.onStart(page, null, new String[0]);

        // The file path comes from -Dcalls; without it, Paths.get receives null and throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("call: " + line);
            int space = line.indexOf(' ');
            // For example, "TranscodeVideo [\"/a.mp4\",\"ok\",\"fail\"]" gives the action
            // TranscodeVideo with three arguments, while "RecordAudio" alone, with no space, gives
            // an empty array.
            JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
            String action = space < 0 ? line : line.substring(0, space);
            scripts.clear();
            ShadowToast.reset();
            // getMethod needs a public method taking exactly (IWebview, JSONArray). An unknown
            // name throws NoSuchMethodException and ends the run, and an exception inside the
            // action arrives wrapped in InvocationTargetException.
            feature.getClass().getMethod(action, IWebview.class, JSONArray.class).invoke(feature, webview, args);

            Intent started = null;
            long end = System.currentTimeMillis() + 60_000;
            // The scripts check comes first. When a script has arrived, no intent is taken, so an
            // activity started in the same call is not launched.
            while (scripts.isEmpty() && (started = shadowOf(page).getNextStartedActivity()) == null
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (started != null) {
                launch(started);
            }
            // Prints null when the call showed no toast.
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Launches the activity as Android would, lets it run for 10 s on the looper's clock, then closes it. */
    private static void launch(Intent intent) throws Exception {
        System.out.println("started: " + intent + " extras: " + intent.getExtras());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // 100 rounds of 100 ms on the looper clock give ten seconds; the 10 ms real sleep lets
        // background threads progress.
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("finished: " + controller.get().isFinishing());
        // Pausing and destroying runs the activity's own cleanup, such as RecordActivity stopping
        // a recording and releasing the camera.
        controller.pause().stop().destroy();
    }

    /** The class of the named feature in the app's assets/data/dcloud_properties.xml. */
    static String featureClass(Activity page, String name) throws Exception {
        // Parses the asset on every call, and the first feature whose name attribute matches wins.
        NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(page.getAssets().open("data/dcloud_properties.xml")).getElementsByTagName("feature");
        for (int i = 0; i < features.getLength(); i++) {
            Element feature = (Element) features.item(i);
            if (name.equals(feature.getAttribute("name"))) {
                return feature.getAttribute("value");
            }
        }
        throw new IllegalStateException("no feature " + name);
    }
}
