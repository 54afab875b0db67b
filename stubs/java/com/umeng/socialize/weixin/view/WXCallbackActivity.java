package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for Umeng's WeChat callback screen (the SDK isn't served here, and WeChat sign-in and
 * sharing can't be had): a plain Activity for the app's wxapi.WXEntryActivity to extend.
 */
public class WXCallbackActivity extends Activity {
}
