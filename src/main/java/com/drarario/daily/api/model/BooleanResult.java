package com.drarario.daily.api.model;

import android.text.TextUtils;

/**
 * The answer of a write. respCode 0 is success; any other code is a refusal, explained in message.
 */
public class BooleanResult {

	public int respCode;
	public String message;

	public boolean isSuccess() {
		return respCode == 0;
	}

	public boolean hasMessage() {
		return !TextUtils.isEmpty(message);
	}
}
