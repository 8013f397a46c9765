/*
 * Draws one non-photo post row: its creation month and day, its title, a small cover image loaded
 * through ImageLoader2, and a tag label. A single DisplayConfig is refilled on every setData with
 * this class name as tag, the post's small image url, the cover view and the placeholder options,
 * then passed to ImageLoader2.display. The tag label works as in the photo row: it shows tactics
 * by default, or tagName with an id#name view tag when the post carries a valid tag.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.StringUtils;

import in.srain.cube.image.CubeImageView;

import java.util.Calendar;

public class UserTabPublishedPostItemView extends RelativeLayout {

    private Context mContext;
    private Post mPost;

    private TextView titleTextView;
    private TextView operateTagTextView;
    private CubeImageView coverImageView;
    private TextView createMonthTextView;
    private TextView createDayTextView;

    private in.srain.cube.image.ImageLoader mImageLoader;

    /**
     * mode and holder are declared above mDisplayConfig because field initializers run in order;
     * declared below it, they would still be 0 when the config is built.
     */
    private int mode = 1;
    private int holder = R.drawable.cover_default_140;
    private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig(mode, holder, holder);
    /**
     * Uses the same default cover drawable both while loading and when loading fails.
     */
    private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_140).setLoadingResId(R.drawable.cover_default_140).build();

    public UserTabPublishedPostItemView(Context context) {
        super(context);
        this.mContext = context;
        this.initView();
    }

    public UserTabPublishedPostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.initView();
    }

    public UserTabPublishedPostItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.initView();
    }

    public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
    }

    public void setData(final Post post) {
        if (null != post) {
            this.mPost = post;

            // Calendar.MONTH is zero-based, e.g. 0 for January, before DateUtils.formatMonth
            // formats it; month and day are taken in the device's default time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(post.dateMills);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String displayMonth = DateUtils.formatMonth(Integer.valueOf(month));

            this.createMonthTextView.setText(displayMonth);
            this.createDayTextView.setText(day + "");

            this.titleTextView.setText(post.title);

            // The config object is shared across every bind of this view, so each field is
            // overwritten here to point at the current post before display.
            mDisplayConfig.tag = this.getClass().getName();
            mDisplayConfig.url = post.imageSmall;
            mDisplayConfig.imageView = this.coverImageView;
            mDisplayConfig.options = this.options;
            
            ImageLoader2.display(this.getContext(), mDisplayConfig);

            // Reset first so a recycled row does not keep the previous post's tag; the tag is set
            // again only when tagName is non-empty and tagId is positive.
            this.operateTagTextView.setTag(null);
            String key = post.tactics;
            String tag = null;
            if (StringUtils.isNotEmpty(post.tagName) && post.tagId > 0) {
                key = post.tagName;
                tag = post.tagId + "#" + post.tagName;
                this.operateTagTextView.setTag(new String(tag));
            }
            this.operateTagTextView.setText(key);
            this.operateTagTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast appears only when the stored tag equals this post's id#name,
                    // compared without case.
                    Object object = operateTagTextView.getTag();
                    String tmpStr = post.tagId + "#" + post.tagName;
                    tmpStr = new String(tmpStr);
                    if (null != object) {
                        String txt = (String) object;
                        if (tmpStr.equalsIgnoreCase(txt)) {
                            ToastUtil.show("tag: " + tmpStr);
                        }
                    }
                }
            });
        }
    }

    protected void initView() {
        // Inflates the topic row layout, which is read through the same child ids as the photo
        // row.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.view_item_user_published_post_topic, this, true);
        this.titleTextView = (TextView) view.findViewById(R.id.post_list_title);
        this.operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
        this.coverImageView = (CubeImageView) view.findViewById(R.id.post_list_cover);
        this.createDayTextView = (TextView) view.findViewById(R.id.create_day);
        this.createMonthTextView = (TextView) view.findViewById(R.id.create_month);
    }
}
