/*
 * Stand-in for the DCloud HTML5+ runtime's base class of a plug-in feature (the runtime is a host
 * program that no registry serves). The runtime creates the feature and calls onStart once.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public class StandardFeature {
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }
}
