/*
 * Row view for a non-photo post in the published list. It follows the same steps as the photo row
 * but shows the post title and loads the cover straight into its CubeImageView. setImageLoader
 * supplies the fragment's shared loader before setData runs. Because the adapter reuses rows,
 * setData overwrites every text, image and tag on each call.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.StringUtils;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

import java.util.Calendar;

public class UserTabPublishedPostItemView extends RelativeLayout {

    private Context mContext;
    private TextView titleTextView;
    TextView operateTagTextView;
    private TextView createDayTextView;
    private TextView createMonthTextView;
    private CubeImageView coverImageView;

    private DisplayOptions options = new DisplayOptions.OptionsBuilder().setLoadingResId(R.drawable.cover_default_140)
            .setFailResId(R.drawable.cover_default_140).build();

    @SuppressWarnings("unused")
    private DisplayOptions mAvatarOptions = new DisplayOptions.OptionsBuilder().setLoadingResId(R.drawable.avatar_default_76)
            .setFailResId(R.drawable.avatar_default_76).build();

    private ImageLoader mImageLoader;
    private Post mPost;

    public UserTabPublishedPostItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public UserTabPublishedPostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public UserTabPublishedPostItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // initView relies on mContext, so it is set before the call.
        initView();
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
    }

    /**
     * Ignores null and keeps whatever post was shown before.
     */
    public void setData(Post post) {
        if (post == null) {
            return;
        }
        this.mPost = post;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(post.dateMills);
        // Calendar months run from 0 for January, and the date is read in the default time zone.
        createMonthTextView.setText(DateUtils.formatMonth(Integer.valueOf(cal.get(Calendar.MONTH))));
        createDayTextView.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
        titleTextView.setText(post.title);
        // The small image is loaded through the loader given in setImageLoader.
        coverImageView.loadImage(mImageLoader, post.imageSmall);

        // Reset so a reused row drops any earlier "tagId#tagName" value.
        operateTagTextView.setTag(null);
        String operateTagString = post.tactics;
        // A post with a valid tag shows the tag name and keeps "tagId#tagName" as the view tag
        if (StringUtils.isNotEmpty(post.tagName) && post.tagId > 0) {
            // For example, tagId 7 and tagName "Food" show "Food" with the tag "7#Food"; a missing
            // name or a tagId of 0 or less shows tactics instead.
            operateTagString = post.tagName;
            operateTagTextView.setTag(new String(post.tagId + "#" + post.tagName));
        }
        operateTagTextView.setText(operateTagString);
        // A new listener on every bind keeps the click tied to the current post.
        operateTagTextView.setOnClickListener(new TopicPostTagClickListener(this, post));
    }

    protected void initView() {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // The layout is attached to this view, so the lookups below search inside it.
        View view = mInflater.inflate(R.layout.view_item_user_published_post_topic, this, true);
        titleTextView = (TextView) view.findViewById(R.id.post_list_title);
        operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
        coverImageView = (CubeImageView) view.findViewById(R.id.post_list_cover);
        createDayTextView = (TextView) view.findViewById(R.id.create_day);
        createMonthTextView = (TextView) view.findViewById(R.id.create_month);
    }

}
