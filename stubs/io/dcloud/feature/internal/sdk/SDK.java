/*
 * Stand-in for the DCloud HTML5+ runtime's SDK entry (the runtime is a host program that no
 * registry serves). It keeps the runtime's open pages in one list; whoever does the runtime's
 * part adds its page to it.
 */
package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;

public class SDK {
    private static final ArrayList<IWebview> webviews = new ArrayList<IWebview>();

    /** The open pages, oldest first. */
    public static ArrayList<IWebview> obtainAllIWebview() {
        return webviews;
    }
}
