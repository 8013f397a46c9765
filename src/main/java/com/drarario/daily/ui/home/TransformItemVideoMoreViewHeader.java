/*
 * Draws a themed section header for a video list. Each constructor inflates a fixed layout into
 * this view and colours its background, its two divider lines and its label from ThemeColors. The
 * data-binding and lifecycle overrides only pass through to the base class, so the header shows no
 * per-item data.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.ui.comment.TransformExItemView;

import skin.loader.lib.core.manager.ThemeColors;

public class TransformItemVideoMoreViewHeader extends TransformExItemView {
	private static final String TAG = TransformItemVideoMoreViewHeader.class.getSimpleName();
	private View topLine;
	private View bottomLine;
	private TextView textView;

	public TransformItemVideoMoreViewHeader(Context context) {
		super(context);
		initView();
	}

	public TransformItemVideoMoreViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TransformItemVideoMoreViewHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setData(Post p, Comment c) {
		super.setData(p, c);
	}

	@Override
	public void applyItemTransformTo(Comment comment) {
		super.applyItemTransformTo(comment);
	}

	protected View initView() {
		// With this view as root and attachToRoot true, the layout's children are added to this
		// view, and the returned view is this view itself.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.listview_video_more_item_head, this, true);
		topLine = view.findViewById(R.id.line_top);
		bottomLine = view.findViewById(R.id.line_bottom);
		textView = (TextView) view.findViewById(R.id.text_view);

		// Colours are read once, when the view is constructed, so this code does not reapply them
		// after a theme change.
		view.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.color_white_no_1_all_background));
		topLine.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_5_all_background));
		bottomLine.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.color_view_divider_line));
		textView.setTextColor(ThemeColors.getInstance().getColor(R.color.color_black_no_2_all_textcolor));
		
		return view;
	}
}
