/*
 * Binds one message to a row: the sender's name and avatar, level and master badge, the content or
 * a like icon, the time, an up marker, and either a post cover or the post title. Image loads
 * reuse one DisplayConfig, and each display call must come after its imageView, options and url
 * are set. Messages of type system replace the sender with a fixed title and icon and hide the
 * post and level areas. Tapping the avatar or the title opens the sender's home page.
 */
package com.drarario.daily.ui.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import skin.loader.lib.core.manager.ThemeColors;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Message;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.StringUtils;

public class MessageItemView extends RelativeLayout {

	private Context mContext;
	private ImageView coverImageView;
	private TextView operateTagTextView;
	private TextView titleTextView;
	private TextView createTimeTextView;
	private ImageView mAuthorAvatar;
	private TextView userLevelTv;
	private TextView userMaster;
	private Message mMessage;
	private TextView postListContent;
	private ImageView upView;
	private ViewGroup userLevelBox;
	private ViewGroup postListBox;

	private boolean typeComment = false;
	private boolean typeLike = false;
	private boolean typeCommentUp = false;
	private boolean typePostUp = false;
	private boolean typeSystem = false;
	private int mode = 1;
	private int holder = R.drawable.cover_default_140;
	/**
	 * One shared config is mutated in place for the system icon, the cover and the avatar within a
	 * single setData. Its fields must be reassigned before each display call.
	 */
	private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig(mode, holder, holder);
	
	/**
	 * Both option sets are built once per view and reused on every bind; only the system icon
	 * options are built per call.
	 */
	private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(holder).setLoadingResId(holder).build();
	private DisplayOptions avatarOptions = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.avatar_default_76).setLoadingResId(R.drawable.avatar_default_76).build();

	public MessageItemView(Context context) {
		super(context);
		this.mContext = context;
		this.initView();
	}

	public MessageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.initView();
	}
	
	public MessageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.initView();
	}
	
	public void setData(Message message) {
		// A null message or a message without a user is skipped entirely, so a recycled row keeps
		// its previous content.
		if(message == null || message.user == null) {
			return;
		}
		mMessage = message;
		String type = mMessage.type;
		// The type flags are recomputed on every bind, so a recycled row never carries the
		// previous message's type.
		typeComment = "comment".equals(type);
		typeLike = "like".equals(type);
		typeCommentUp = "comment_up".equals(type);
		typePostUp = "post_up".equals(type);
		typeSystem = "system".equals(type);
		// System messages hide the post and level areas, show a fixed title in the main colour,
		// and load the avatar slot with the system-icon options.
		if(typeSystem) {
			postListBox.setVisibility(View.GONE);
			userLevelBox.setVisibility(View.GONE);
			titleTextView.setText("系统消息");
			titleTextView.setTextColor(ThemeColors.getInstance().getColor(R.color.color_main));
			DisplayOptions systemOptions = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.system_message_icon).setLoadingResId(R.drawable.system_message_icon).build();
			mDisplayConfig.imageView = mAuthorAvatar;
			mDisplayConfig.options = systemOptions;
			mDisplayConfig.url = "";
			ImageLoader2.display(getContext(), mDisplayConfig);
		} else {
			postListBox.setVisibility(View.VISIBLE);
			userLevelBox.setVisibility(View.VISIBLE);
			titleTextView.setText(mMessage.user.displayName);
			titleTextView.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
		}
		// The background is reset to transparent on every bind, because a recycled row may still
		// carry the like icon set further down.
		operateTagTextView.setBackgroundResource(R.drawable.transparent);
		operateTagTextView.setText(mMessage.content);
		createTimeTextView.setText(DateUtils.formatTime(mMessage.time));
		// Level text is cleared when the user has no level.
		if(mMessage.user.level != null) {
			// The level number is formatted into the s_user_level string; a user at level 5, for
			// example, passes "5".
			String levelText = String.format(getResources().getString(R.string.s_user_level), "" + mMessage.user.level.level);
			userLevelTv.setText(levelText);
		} else {
			userLevelTv.setText("");
		}
		int masterVisible = (mMessage.user != null && mMessage.user.isMaster()) ? View.VISIBLE : View.GONE;
		userMaster.setVisibility(masterVisible);
		// Only comment_up and post_up show the up marker.
		if ((typeCommentUp || typePostUp)) {
			upView.setVisibility(View.VISIBLE);
		} else {
			upView.setVisibility(View.GONE);
		}
		// The shared config is retargeted to the cover image before any post image is requested.
		mDisplayConfig.tag = this.getClass().getName();
		mDisplayConfig.imageView = coverImageView;
		mDisplayConfig.options = options;
		// The post area is shown only for non-system messages with a post. A small image is
		// preferred, and without one the post title is shown instead, with a null title displayed
		// as empty.
		if (mMessage.post != null && !typeSystem) {
			postListBox.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(mMessage.post.imageSmall)) {
				coverImageView.setVisibility(View.VISIBLE);
				postListContent.setVisibility(View.GONE);
				mDisplayConfig.url = mMessage.post.imageSmall;
				ImageLoader2.display(getContext(), mDisplayConfig);
			} else {
				coverImageView.setVisibility(View.GONE);
				postListContent.setVisibility(View.VISIBLE);
				if (mMessage.post != null) {
					String content = mMessage.post.title == null ? "" : mMessage.post.title;
					postListContent.setText(content);
				}
			}
		} else {
			postListBox.setVisibility(View.GONE);
		}
		// For likes, the content text is replaced by the liked icon drawn as the tag's background.
		if(typeLike) {
			operateTagTextView.setText("");
			operateTagTextView.setBackgroundResource(R.drawable.ic_message_liked);
		}
		// The avatar is loaded last, after the config has been retargeted away from the cover.
		// System messages already loaded their icon above.
		if(mMessage.user != null && !typeSystem) {
			mDisplayConfig.imageView = mAuthorAvatar;
			mDisplayConfig.options = avatarOptions;
			mDisplayConfig.url = mMessage.user.avatar;
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}
	
	protected void initView() {
		View viewRoot = LayoutInflater.from(mContext).inflate(R.layout.view_item_user_message, this, true);
		titleTextView = (TextView) viewRoot.findViewById(R.id.post_list_title);
		operateTagTextView = (TextView) viewRoot.findViewById(R.id.operateTag);
		createTimeTextView = (TextView) viewRoot.findViewById(R.id.create_time);
		coverImageView = (ImageView) viewRoot.findViewById(R.id.post_list_cover);
		mAuthorAvatar = (ImageView) viewRoot.findViewById(R.id.post_author_avatar);
		userLevelTv = (TextView) viewRoot.findViewById(R.id.user_level);
		userMaster = (TextView) viewRoot.findViewById(R.id.user_master);
		postListContent = (TextView) viewRoot.findViewById(R.id.post_list_content);
		upView = (ImageView) viewRoot.findViewById(R.id.up_view);
		userLevelBox = (ViewGroup) viewRoot.findViewById(R.id.user_level_box);
		postListBox = (ViewGroup) viewRoot.findViewById(R.id.post_list_box);
		mAuthorAvatar.setOnClickListener(onClickListener);
		titleTextView.setOnClickListener(onClickListener);
	}
	
	/**
	 * Shared by the avatar and the title; it opens the bound sender's home only when a message
	 * with a user has been bound.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mMessage != null && mMessage.user != null) {
				AppNavigator.showUserHomeById(mMessage.user.id, true, false);
			}
		}
	};
}
