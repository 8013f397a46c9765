/*
 * A list row that shows one message: the author's avatar and display name, the message's operate
 * tag, its formatted creation time, and a post cover only for messages of type "comment". Each
 * constructor first builds cover options that use the same default drawable while loading and on
 * failure. It then creates a click listener bound to this view, and only then calls initView. That
 * order matters because initView attaches the listener to the avatar and title views. setData
 * fills the row; the view can be reused by calling it again with another message.
 */
package com.drarario.daily.ui.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Message;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.util.DateUtils;

public class UserMessageItemView extends RelativeLayout {

	private Context mContext;
	private TextView titleTextView;
	private TextView operateTagTextView;
	private TextView createTimeTextView;
	private ImageView coverImageView;
	private ImageView mAuthorAvatar;
	private DisplayOptions options;

	public UserMessageItemView(Context context) {
		super(context);
		options = new DisplayOptions.OptionsBuilder()
				.setLoadingResId(R.drawable.cover_default_140)
				.setFailResId(R.drawable.cover_default_140).build();
		// Must be set before initView runs, or the avatar and title would be given a null
		// listener.
		this.onClickListener = new MessageClickListener(this);
		mContext = context;
		initView();
	}

	public UserMessageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		options = new DisplayOptions.OptionsBuilder()
				.setLoadingResId(R.drawable.cover_default_140)
				.setFailResId(R.drawable.cover_default_140).build();
		this.onClickListener = new MessageClickListener(this);
		mContext = context;
		initView();
	}

	public UserMessageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		options = new DisplayOptions.OptionsBuilder()
				.setLoadingResId(R.drawable.cover_default_140)
				.setFailResId(R.drawable.cover_default_140).build();
		this.onClickListener = new MessageClickListener(this);
		mContext = context;
		initView();
	}

	private OnClickListener onClickListener;
	
	/**
	 * Holds the last accepted message, and is left unchanged when setData rejects its input.
	 */
	Message mMessage;

	public void setData(Message info) {
		// A null message, or one without an author, leaves the row showing whatever it showed
		// before.
		if(info == null || info.author == null) {
			return;
		}
		mMessage = info;
		if (info.author != null) {
			ImageCacheManager.displayImage(info.author.avatar, mAuthorAvatar);
		}
		titleTextView.setText(info.author.displayName);
		operateTagTextView.setText(info.operateTag);
		createTimeTextView.setText(DateUtils.formatTime(info.createTime));
		// The match ignores case, so "Comment" and "COMMENT" also show the cover.
		if("comment".equalsIgnoreCase(info.type)) {
			coverImageView.setVisibility(View.VISIBLE);
			// With no post, the cover stays visible and its previous image is cleared.
			if (info.post != null) {
				ImageCacheManager.displayImage(info.post.imageSmall, coverImageView, options);
			} else {
				ImageCacheManager.displayImage("", coverImageView, options);
			}
		} else {
			// INVISIBLE rather than GONE keeps the cover's space, so rows with and without a cover
			// keep the same layout.
			coverImageView.setVisibility(View.INVISIBLE);
			ImageCacheManager.displayImage("", coverImageView, options);
		}
	}

	protected void initView() {
		// With attachToRoot true the layout's views become children of this RelativeLayout, so the
		// lookups below search this view.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_user_message, this, true);
		titleTextView = (TextView) view.findViewById(R.id.post_list_title);
		operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
		createTimeTextView = (TextView) view.findViewById(R.id.create_time);
		coverImageView = (ImageView) view.findViewById(R.id.post_list_cover);
		mAuthorAvatar = (ImageView) view.findViewById(R.id.post_author_avatar);
		mAuthorAvatar.setOnClickListener(onClickListener);
		titleTextView.setOnClickListener(onClickListener);
	}

}
