/*
 * Stand-in for the DCloud HTML5+ runtime's page handle (the runtime is a host program that no
 * registry serves). Only the members this plug-in calls.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IWebview {
    /** The activity that holds the page. */
    Activity getActivity();

    /** Runs script in the page. */
    void evalJS(String script);
}
