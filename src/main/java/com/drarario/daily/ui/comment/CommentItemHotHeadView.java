/*
 * Builds a fixed, themed header row for the comment list, with the same structure and the same
 * four theme colors as the other header row but inflating its own layout. Constructors run
 * initView after the superclass constructor. setData, applyItemTransformTo and the lifecycle hooks
 * just call the superclass, so the header's appearance is decided once when it is built.
 */
package com.drarario.daily.ui.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Post;

import skin.loader.lib.core.manager.ThemeColors;

public class CommentItemHotHeadView extends TransformExItemView {

    private static final String TAG = CommentItemHotHeadView.class.getSimpleName();

    private View topLine;
    private View bottomLine;
    private TextView textView;
    
    public CommentItemHotHeadView(Context context) {
        super(context);
        this.initView();
    }

    public CommentItemHotHeadView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    public CommentItemHotHeadView(Context context, AttributeSet attrs) {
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
        // Because attachToRoot is true with this view as parent, inflate hands back this view, and
        // root is used only to find children and set the background.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.listview_comment_item_hot_head, this, true);
        this.topLine = root.findViewById(R.id.line_top);
        this.bottomLine = root.findViewById(R.id.line_bottom);
        this.textView = (TextView) root.findViewById(R.id.text_view);
        // Colors come from ThemeColors once, at construction, so this header keeps the palette
        // that was current when it was created.
        int color_white_no_1 = ThemeColors.getInstance().getColor(R.color.color_white_no_1_all_background);
        int color_gray_no_5 = ThemeColors.getInstance().getColor(R.color.color_gray_no_5_all_background);
        int color_view_divider_line = ThemeColors.getInstance().getColor(R.color.color_view_divider_line);
        int color_black_no_2 = ThemeColors.getInstance().getColor(R.color.color_black_no_2_all_textcolor);
        root.setBackgroundColor(color_white_no_1);
        topLine.setBackgroundColor(color_gray_no_5);
        // The top line uses the gray-5 background tone while the bottom line uses the divider
        // color, separating the header from the rows below it.
        bottomLine.setBackgroundColor(color_view_divider_line);
        textView.setTextColor(color_black_no_2);
        return root;
    }
}
