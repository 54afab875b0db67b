package com.umeng.onlineconfig;

import android.content.Context;

/**
 * Stand-in for Umeng's online-config SDK, which no registry here serves and whose remote service
 * can't be had. It answers from the parameters held on the device (the "onlineconfig"
 * preferences), where a fetch would leave them; a parameter it doesn't hold is "".
 */
public class OnlineConfigAgent {
	private static final OnlineConfigAgent instance = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return instance;
	}

	public void updateOnlineConfig(Context context) {
		// no remote service to ask here: the held parameters stay as they are
	}

	public String getConfigParams(Context context, String key) {
		return context.getSharedPreferences("onlineconfig", Context.MODE_PRIVATE).getString(key, "");
	}
}
