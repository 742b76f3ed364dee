/*
 * Subclass of AbsWXCallbackActivity that adds nothing; all callback handling is inherited.
 */
package com.melrirex.xbjy.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
	
}
