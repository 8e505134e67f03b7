/*
 * Dispatches messages to the activity: what 0 shows a toast, 1 and 2 pass that number to addPhoto,
 * and other values do nothing before the base handler runs.
 */
package com.gh.androcodi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class GameHandler extends Handler {
	final MainGame activity;
	GameHandler(MainGame activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			default:
				break;
	
			case 0: // 토스트 메세지
				Context context = activity.getApplicationContext();
				// A message with what 0 must carry a String in obj, or this cast throws.
				activity.showToast(context, (String) msg.obj);
				break;
	
			case 1:
				this.activity.addPhoto(1);
				break;
	
			case 2:
				this.activity.addPhoto(2);
				break;
		}
		super.handleMessage(msg);
	}
}
