/*
 * Builds a static, themed row for the comment list, constructed like the other rows by calling
 * initView after the superclass constructor. initView inflates the row layout into this view,
 * caches seven child views and paints each of them and the root from the ThemeColors palette.
 * setData and applyItemTransformTo only forward to TransformExItemView, so the row's text comes
 * from the layout and not from the bound comment.
 */
package com.drarario.daily.ui.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Post;

import skin.loader.lib.core.manager.ThemeColors;

public class CommentItemEmptyView extends TransformExItemView {

    private static final String TAG = CommentItemEmptyView.class.getSimpleName();

    /**
     * These views are kept as fields, but the shown code touches them only inside initView to
     * apply theme colors.
     */
    private View topLine;
    private View centerLine;
    private View bottomLine;
    private View bannerBottomLine;
    private RelativeLayout textViewBox;
    private TextView textView;
    private TextView contentView;
    
    public CommentItemEmptyView(Context context) {
        super(context);
        this.initView();
    }

    public CommentItemEmptyView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    public CommentItemEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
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
    public void setData(Post post, Comment element){
        super.setData(post, element);
    }
    
    @Override
    public void applyItemTransformTo(Comment element) {
        super.applyItemTransformTo(element);
    }
    
    protected View initView() {
        // With this view as parent and attachToRoot true, inflate returns this view, so the colors
        // set on root below apply to the row itself.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.listview_comment_item_empty, this, true);
        this.topLine = root.findViewById(R.id.line_top);
        this.centerLine = root.findViewById(R.id.line_center);
        this.bottomLine = root.findViewById(R.id.line_bottom);
        this.bannerBottomLine = root.findViewById(R.id.banner_line_bottom);
        this.textViewBox = (RelativeLayout) root.findViewById(R.id.text_view_box);
        this.textView = (TextView) root.findViewById(R.id.text_view);
        this.contentView = (TextView) root.findViewById(R.id.content_view);
        // All six colors are fetched once at construction; the row keeps that palette for as long
        // as it exists.
        int color_white_no_1 = ThemeColors.getInstance().getColor(R.color.color_white_no_1_all_background);
        int color_gray_no_5 = ThemeColors.getInstance().getColor(R.color.color_gray_no_5_all_background);
        int color_gray_no_4 = ThemeColors.getInstance().getColor(R.color.color_gray_no_4_all_background);
        int color_black_no_2 = ThemeColors.getInstance().getColor(R.color.color_black_no_2_all_textcolor);
        int color_gray_no_3 = ThemeColors.getInstance().getColor(R.color.color_gray_no_3_all_textcolor);
        int color_gray_no_6 = ThemeColors.getInstance().getColor(R.color.color_gray_no_6_all_background);
        root.setBackgroundColor(color_white_no_1);
        topLine.setBackgroundColor(color_gray_no_5);
        // The center and bottom lines share the gray-4 tone, while the top line and the banner's
        // bottom line share gray-5.
        centerLine.setBackgroundColor(color_gray_no_4);
        bottomLine.setBackgroundColor(color_gray_no_4);
        bannerBottomLine.setBackgroundColor(color_gray_no_5);
        // The text box gets the same white as the root so it merges with the row, while
        // contentView gets its own gray-6 background and gray-3 text so it stands apart.
        textViewBox.setBackgroundColor(color_white_no_1);
        textView.setTextColor(color_black_no_2);
        contentView.setTextColor(color_gray_no_3);
        contentView.setBackgroundColor(color_gray_no_6);
        return root;
    }
}
