/*
 * Shows a history list item for an article post: a title that uses the HTML title when one is
 * present, an optional 4:3 cover, a stick-top mark, like and read counts, and an optional
 * not-interested button. setData calls applyItemTransformTo, which stores the post in mPost. Both
 * the not-interested click and the cover reload in onAttachedToWindow read mPost.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.util.Logger;

import in.srain.cube.image.CubeImageView;

public class TransformItemHistoryArticle01View extends TransformItemView {

    private static final String TAG = TransformItemHistoryArticle01View.class.getSimpleName();

    // ui views
    private CubeImageView coverImageView;
    private TextView titleTextView;
    private TextView operateTagTextView;
    private View mReadCountDividerCenter;
    private TextView mReadCountTextView;
    private TextView mLikeCountTextView;
    private TextView createTimeTextView;
    private ImageView mMarkStickTop;

    private LinearLayout mOperateItemBarBox;

    private in.srain.cube.image.ImageLoader mImageLoader;

    private View mUnInterestView;

    private Post mPost;
    /**
     * Starts as "article" and is replaced by the bound post's type.
     */
    private String postType = "article";

    public TransformItemHistoryArticle01View(Context context) {
        super(context);
    }

    public TransformItemHistoryArticle01View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformItemHistoryArticle01View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Same reload rule as other items; the zero sizes ask for no fixed target size. Before any
        // post is bound, the exception is only logged.
        if (!isItemViewInnerListView()) {
            try {
                displayItemImage(mPost.image4X3, coverImageView, 0, 0, mImageLoader);
                Logger.debug(getClass().getSimpleName(), "onAttachedToWindow set image completed.");
            } catch (Exception e) {
                Logger.debug(getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setData(Transform item) {
        super.setData(item);
        applyItemTransformTo(item);
        applyItemViewLineBottom(true);
    }

    @Override
    public void applyItemTransformTo(Transform transform) {
        Post post = transform == null ? null : transform.post;
        if (post != null) {
            mPost = post;
            postType = post.type;
            mMarkStickTop.setVisibility(post.isStickTop() ? View.VISIBLE : View.GONE);
            String title = post.title;
            // An empty htmlTitle keeps the plain title. Either one goes through Html.fromHtml, so
            // markup in the title is rendered, not shown as text.
            title = TextUtils.isEmpty(post.htmlTitle) ? title : post.htmlTitle;
            titleTextView.setText(Html.fromHtml(title));
            setBeenRead(ReadHistoryManager.getInstance().isRead(post.id));
            displayItemImage(mPost.image4X3, coverImageView, 0, 0, mImageLoader);
            // The cover is hidden when the post has no 4:3 image URL.
            coverImageView.setVisibility(TextUtils.isEmpty(mPost.image4X3) ? View.GONE : View.VISIBLE);

            operateTagTextView.setTag(null);
            String tactics = post.tactics;

            operateTagTextView.setText("");

            final Post clickedPost = post;
            operateTagTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Object data = operateTagTextView.getTag();
                    // The listener would open the topic page only when the view's tag equals
                    // "tagId#tagName" ignoring case, for example tagId 12 and name Food give
                    // "12#Food". The tag is cleared above, so the match needs a tag set later.
                    String tagTag = new String(clickedPost.tagId + "#" + clickedPost.tagName);
                    if (data != null && tagTag.equalsIgnoreCase((String) data)) {
                        AppNavigator.showTopicPage(clickedPost.tagId, null);
                    }
                }
            });
            operateTagTextView.setOnClickListener(null);

            String likeText = getResources().getString(R.string.s_post_liked_count);
            // The like count is formatted as a string into the resource pattern.
            mLikeCountTextView.setText(String.format(likeText, post.likeCnt + ""));
            mReadCountTextView.setText(getReadCount(post.readCnt));
            // Reapplied on every bind because the not-interested flag can change after initView
            // ran.
            mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setBeenRead(boolean hasBeenRead) {
        titleTextView.setSelected(hasBeenRead);
    }

    @Override
    protected View initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_history_article_01, null, false);

        mMarkStickTop = (ImageView) view.findViewById(R.id.post_mark_stick_top);
        titleTextView = (TextView) view.findViewById(R.id.post_list_title);

        operateTagTextView = (TextView) view.findViewById(R.id.operateTag);

        mReadCountDividerCenter = view.findViewById(R.id.tag_divider_center);
        mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);
        mLikeCountTextView = (TextView) view.findViewById(R.id.post_like_count);

        createTimeTextView = (TextView) view.findViewById(R.id.create_time);

        coverImageView = (CubeImageView) view.findViewById(R.id.post_list_cover);

        mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);

        mUnInterestView = view.findViewById(R.id.post_list_item_no_interest);
        mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
        mUnInterestView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemViewClickListener != null) {
                    // Passes TAG as the source, so the shared click listener can tell which item
                    // type sent the not-interested click.
                    mOnItemViewClickListener.onItemClickFrom(v, mPost, TAG);
                }
            }
        });

        applyItemDivider(view.findViewById(R.id.item_view_divider), true);
        // The creation time is hidden for this item type. The bottom space is turned off and the
        // bottom line turned on through chained calls.
        createTimeTextView.setVisibility(View.GONE);
        applyItemViewSpaceBottom(false).applyItemViewLineBottom(true);

        return view;
    }
}
