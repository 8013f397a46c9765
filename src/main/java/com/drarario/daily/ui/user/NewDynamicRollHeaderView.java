/*
 * Builds a header that fetches the current user's followed-topic activity and shows it as a
 * vertically scrolling marquee. Each row shows an avatar, a name, a level and a two-colour
 * "description + topic name" line. load stores the params, buildView inflates the layout and finds
 * the marquee, and getData requests the feed with the user token. Success and failure both end in
 * setData: an empty or missing feed hides the header, otherwise the rows are bound and scrolling
 * starts 500 ms later through mHandler. Tapping a row logs an analytics event and opens that
 * topic. releaseView stops the marquee and drops the handler, so a later setData posts nothing.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.NewDynamic;
import com.drarario.daily.api.model.NewDynamicResult;
import com.drarario.daily.api.model.NewDynamics;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;
import com.drarario.daily.view.VerticalMarqueeLayout;
import skin.loader.lib.core.manager.ThemeColors;

import java.util.Objects;

public class NewDynamicRollHeaderView extends LinearLayout implements HeaderView {
	private final static String TAG = NewDynamicRollHeaderView.class.getSimpleName();

	/**
	 * Copied from the params in load; getUIType reads mHeadParam instead.
	 */
	public String mUIType;

	private Context mContext;
	private NewDynamics mNewDynamics;
	/**
	 * Handed to ImageLoader2 for each avatar and cleared in releaseView.
	 */
	private in.srain.cube.image.ImageLoader mImageLoader;

	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}


	private VerticalMarqueeLayout<NewDynamic> dynamicVerticalLayout;
	private ImageView avatarImageView;

	public void setNewDynamics(NewDynamics newDynamics) {
		this.mNewDynamics = newDynamics;
	}

	public NewDynamicRollHeaderView(Context context) {
		this(context, null);
		// The two-argument constructor has already set mContext and run initView.
		this.mContext = context;
	}

	public NewDynamicRollHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	protected void initView() {
		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();
		// The header stays hidden until buildView makes it visible.
		setVisibility(GONE);
	}

	private void addChildViewTo(View child) {
		addView(child);
	}

	@Override
	public void releaseView() {
		// After this call dynamicVerticalLayout and mHandler are null. setData checks mHandler
		// before posting, so a response that arrives late does not bind rows.
		removeAllViews();
		if (mImageLoader != null) {
			mImageLoader = null;
		}
		if (dynamicVerticalLayout != null) {
			dynamicVerticalLayout.stopScroll();
			dynamicVerticalLayout = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	@Override
	public void buildView() {
		// Clears the previous child so repeated load calls do not stack headers.
		removeAllViews();

		setVisibility(VISIBLE);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_follow_header_top_view, null);

		dynamicVerticalLayout = (VerticalMarqueeLayout) view.findViewById(R.id.dynamic_vertical_layout);

		addChildViewTo(view);
	}
	private HeaderParam mHeadParam;

	@Override
	public void load(HeaderParam params) {
		// Null params are ignored; any other call rebuilds the view and fetches again.
		if (params == null) return;
		this.mUIType = params.mUIType;
		this.mHeadParam = params;
		buildView();
		getData();
	}

	private void getData() {
		DailyApi.getDynamicFollow(UserManager.getInstance().getToken(), new ApiCallback<NewDynamicResult>() {

			@Override
			public void onSuccess(NewDynamicResult result) {
				// The old feed is cleared first, so a response without newDynamics hides the
				// header instead of showing stale rows.
				setNewDynamics(null);
				if (result != null && result.newDynamics != null) {
					setNewDynamics(result.newDynamics);
				}
				setData();
			}

			@Override
			public void onFailure(VolleyError error) {
				// A failed request is treated like an empty feed, so the header is hidden.
				setNewDynamics(null);
				setData();
			}
		});
	}

	protected ImageLoader2.DisplayConfig mDisplayConfig;
	protected DisplayOptions options;
	/**
	 * mode and holder feed the display config built in the initializer below; the same avatar
	 * drawable is the loading and failure image in both configs.
	 */
	private final int mode = 1;
	private int holder = R.drawable.avatar_default_76;

	private TextView userNameTextView;
	private TextView userLevelTv;
	private TextView topicName;

	/**
	 * Created when the view is constructed; it runs the delayed binding and is cleared in
	 * releaseView.
	 */
	private Handler mHandler = new Handler();

	{
		// Instance initializers run before the constructor body, so both configs exist before any
		// row is bound.
		this.mDisplayConfig = new ImageLoader2.DisplayConfig(mode, holder, holder);
		this.options = new DisplayOptions.OptionsBuilder()
				.setFailResId(R.drawable.avatar_default_76)
				.setLoadingResId(R.drawable.avatar_default_76)
				.build();
	}

	private OnTopViewClickListener onHeaderTopViewClickListener;

	private void setData() {
		if (mNewDynamics != null && !mNewDynamics.isEmpty()) {
			if (mHandler != null) {
				// Binding is posted 500 ms after the response arrives rather than run immediately.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The chain sets the feed and row layout, the binder and the click
						// listener, then commit applies them before startScroll. The single
						// mDisplayConfig is mutated for every row bound.
						dynamicVerticalLayout.datas(mNewDynamics, R.layout.new_dynamic_follow_view)
								.builder(Objects.requireNonNull(dynamicVerticalLayout).new ItemBinder() {

									@Override
									public void bind(View itemView, NewDynamic data) {
										// The row's views are looked up on each bind and stored in
										// fields, so the fields always point at the most recently
										// bound row.
										avatarImageView = itemView.findViewById(R.id.avatar);
										userNameTextView = itemView.findViewById(R.id.user_name);
										userLevelTv = itemView.findViewById(R.id.user_level);
										topicName = itemView.findViewById(R.id.follow_topic_name);
										if (data != null && data.user != null) {
											if (data.user.avatar != null) {
												// The tag is the name of the binder's anonymous
												// class.
												mDisplayConfig.tag = this.getClass().getName();
												mDisplayConfig.url = data.user.avatar;
												mDisplayConfig.imageView = avatarImageView;
												mDisplayConfig.imageLoader = mImageLoader;
												mDisplayConfig.options = options;
												ImageLoader2.display(getContext(), mDisplayConfig);
											}
											// A missing display name shows as empty text.
											userNameTextView.setText(data.user.displayName != null ? data.user.displayName : "");
											topicName.setText(buildSpanText(data));
											if (data.user.level != null) {
												// The level is written only when it is 0 or more;
												// otherwise userLevelTv is left untouched. For
												// example, level 3 puts "3" into the s_user_level
												// format.
												if (data.user.level.level >= 0) {
													String format = String.format(getResources().getString(
															R.string.s_user_level), "" + data.user.level.level);
													userLevelTv.setText(format);
												}
											}
										}
									}
								}).listener(new VerticalMarqueeLayout.OnMarqueeItemClickListener() {
									@Override
									public void onItemClick(int position) {
										if (mNewDynamics != null) {
											// position indexes the same list that was given to
											// datas.
											NewDynamic newDynamic = mNewDynamics.get(position);
											if (newDynamic != null) {
												if (newDynamic.topicTag != null) {
													UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(getUIType(), "滚动条")));
													// termId is a string parsed to a long, and parseLong
													// throws for non-numeric text. Rows without a
													// topicTag do nothing on tap.
													AppNavigator.showTopicPage(Long.parseLong(newDynamic.topicTag.termId), null);
												}

											}
										}
									}
								}).commit();
						dynamicVerticalLayout.startScroll();
					}
				}, 500);
			}
		} else {
			removeAllViews();
			setVisibility(GONE);
		}
	}

	/**
	 * Produces HTML font markup: the description wrapped in the gray colour, followed by the topic
	 * name in the main colour. The topic part is omitted when any link of data.topicTag.name is
	 * null, and any formatting exception is printed, leaving the text built so far.
	 */
	private String buildAlertText(NewDynamic data) {
		String userDesc = getResources().getString(R.string.s_new_dynamic_roll_text);
		int grayColor = ThemeColors.getInstance().getColor(R.color.color_gray_no_2_all_textcolor);
		int mainColor = ThemeColors.getInstance().getColor(R.color.color_main);
		StringBuilder subBuilder = new StringBuilder();
		try {
			subBuilder.append(String.format("<font color=\"%1$s\">" + userDesc + "</font>",
					grayColor));
			if (data != null && data.topicTag != null && data.topicTag.name != null) {
				subBuilder.append(String.format("<font color=\"%1$s\">" + data.topicTag.name + "</font>",
						mainColor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subBuilder.toString();
	}

	private SpannableStringBuilder buildSpanText(NewDynamic data) {
		int grayColor = ThemeColors.getInstance().getColor(R.color.color_gray_no_2_all_textcolor);
		int mainColor = ThemeColors.getInstance().getColor(R.color.color_main);
		String userDesc = getResources().getString(R.string.s_new_dynamic_roll_text);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Example: a 4-character description and the topic "Tech" give text of length 8, gray over
		// 0–4 and the main colour over 4–8.
		int beginIndex = userDesc.length();
		int endIndex = 0;
		String text = "";
		// Without a topic name the text stays empty while the spans still point past it. setSpan
		// then throws, the catch prints it, and an empty builder is returned.
		if (data != null && data.topicTag != null && data.topicTag.name != null) {
			text = userDesc + data.topicTag.name;
			endIndex = text.length();
		}
		builder.append(text);
		try {
			builder.setSpan(new ForegroundColorSpan(grayColor), 0, beginIndex,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(mainColor), beginIndex, endIndex,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder;
	}

	public String getUIType() {
		if (mHeadParam == null) {
			// Returns an empty string until load has stored params.
			return "";
		}
		return mHeadParam.mUIType;
	}

	public void setHeaderTopViewClickListener(OnTopViewClickListener headerTopViewClickListener) {
		this.onHeaderTopViewClickListener = headerTopViewClickListener;
	}

	public interface OnTopViewClickListener {
		void onTopViewClick(View view, Post post);
	}
}
