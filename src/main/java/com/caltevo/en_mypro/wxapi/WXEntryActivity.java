/*
 * Inherits all behaviour of the social library's callback activity, adding nothing.
 */
package com.caltevo.en_mypro.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
