// Stand-in for Umeng push's UTrack (com.umeng.message): records the messages whose click is
// tracked, in memory.
package com.umeng.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.umeng.message.entity.UMessage;

public class UTrack {

	public interface ICallBack {
		void onMessage(boolean isSuccess, String message);
	}

	private static final UTrack INSTANCE = new UTrack();

	public final List<String> clickedMessageIds = Collections.synchronizedList(new ArrayList<String>());

	public static UTrack getInstance(Context context) {
		return INSTANCE;
	}

	public void trackMsgClick(UMessage msg) {
		clickedMessageIds.add(msg.msg_id);
	}
}
