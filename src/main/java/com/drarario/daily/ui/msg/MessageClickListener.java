package com.drarario.daily.ui.msg;

import android.view.View;

import com.drarario.daily.AppNavigator;

/**
 * Click on the author avatar or name of a message row: opens the author's home page.
 */
public class MessageClickListener implements View.OnClickListener {

	private final UserMessageItemView itemView;

	public MessageClickListener(UserMessageItemView itemView) {
		this.itemView = itemView;
	}

	@Override
	public void onClick(View v) {
		if (itemView.mMessage != null && itemView.mMessage.author != null) {
			AppNavigator.showUserHomeById(itemView.mMessage.author.id, true, false);
		}
	}
}
