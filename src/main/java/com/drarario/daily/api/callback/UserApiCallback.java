package com.drarario.daily.api.callback;

import com.drarario.daily.api.model.ErrorPopup;

/**
 * An ApiCallback that is also handed the "popup" object a response may carry.
 */
public abstract class UserApiCallback<T> extends ApiCallback<T> {

	public void onPopup(ErrorPopup popup) {
		onErrorPopup(popup);
	}

	public void onErrorPopup(ErrorPopup popup) {
	}
}
