/*
 * Shows a grid of topic categories as a list header and routes taps on them. load stores the UI
 * type and param, buildView inflates the layout and binds a TopicCategoryAdapter to the grid, and
 * getData then requests the tags. The request's callback stores the tags, and setData either hides
 * the header or hands the tags to the adapter. Item taps log an analytics event, then open the
 * publish flow through an app link, the academy screen or a discover tab chosen from the tag's
 * termId.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.TopicTag;
import com.drarario.daily.api.model.TopicTags;
import com.drarario.daily.api.model.TopicTagsResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;
import com.drarario.daily.view.NoScrollGridView;

import in.srain.cube.image.ImageLoader;

public class TopicCategoryHeaderView extends LinearLayout implements HeaderView {

    private static final String TAG = TopicCategoryHeaderView.class.getSimpleName();

    private EditText textView;
    private TextView topicMore;

    private TopicCategoryAdapter mAdapter;

    private NoScrollGridView gridView;

    private Context mContext;

    private TopicTags mTopicTags;

    private HeaderParam mHeadParam;

    private ImageLoader mImageLoader;

    private CategoryHeaderClickListener onHeaderTopViewClickListener;

    public String mUIType;

    /**
     * The two-argument constructor already stores mContext and runs initView, so this assignment
     * only repeats it.
     */
    public TopicCategoryHeaderView(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public TopicCategoryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * The header starts empty and GONE; only buildView makes it visible, and setData can hide it
     * again.
     */
    protected void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.removeAllViews();
        this.setVisibility(View.GONE);
    }


    private void addChildViewTo(View view) {
        addView(view);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setTopicTags(TopicTags topicTags) {
        this.mTopicTags = topicTags;
    }

    @Override
    public void releaseView() {
        this.removeAllViews();
        if (mImageLoader != null) {
            mImageLoader = null;
        }

    }

    @Override
    public void buildView() {
        // Clearing first means each load replaces the previous header instead of stacking a second
        // copy.
        this.removeAllViews();
        this.setVisibility(View.VISIBLE);

        // Inflated with a null parent, so addChildViewTo later attaches it with LinearLayout's
        // default layout params.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.topic_category_header_top, null);


        view.findViewById(R.id.topic_more).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(getUIType(), "话题分类-更多")));
                AppNavigator.showDiscoverTab(0);
            }
        });

        textView = (EditText) view.findViewById(R.id.title_name);
        topicMore = (TextView) view.findViewById(R.id.topic_more);
        gridView = (NoScrollGridView) view.findViewById(R.id.topic_category_header_grid_view);
        // mHeadParam must already be set here; load assigns it before calling buildView, so the
        // adapter gets the current param rather than null.
        mAdapter = new TopicCategoryAdapter(getContext(), mHeadParam, mImageLoader);
        gridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new TopicCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TopicTag tag) {
                if (tag != null) {
                    // The analytics title is the category prefix followed by the tag name, so a
                    // tag named Food yields 话题分类-Food.
                    String title = String.format("话题分类-%1$s", tag.name);
                    UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(getUIType(), title)));
                    // Publish-entry tags open the camera flow: the app link in tag.shulink is
                    // handled with a configuration carrying a fixed topic id and the main fragment
                    // as the return target.
                    if (tag.isPublishEntry()) {
                        Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder();
                        builder.setTopicId(8L)
                                .setCameraFrom(Configuration.FROM_NORMAL)
                                .setTargetUIBack(Configuration.UIMainFragment);
                        Configuration configuration = builder.build();
                        AppLinkHandler.getInstance().handleCallApp(FSMain.getInstance(), tag.shulink, null, configuration);
                    } else {
                        // termId is compared as text for the academy case; any other value goes
                        // through Integer.parseInt, which throws NumberFormatException for a null
                        // or non-numeric id.
                        if ("-30".equals(tag.termId)) {
                            AppNavigator.showAcademy();
                        } else {
                            AppNavigator.showDiscoverTab(Integer.parseInt(tag.termId));
                        }
                    }
                }
            }
        });
        addChildViewTo(view);
    }

    @Override
    public void load(HeaderParam headParam) {
        if (headParam != null) {
            mUIType = headParam.mUIType;
            mHeadParam = headParam;
            // buildView runs before getData so mAdapter exists by the time the response reaches
            // setData.
            buildView();
            getData();
        }
    }


    private void getData() {
        DailyApi.getTagCats(UserManager.getInstance().getToken(), new ApiCallback<TopicTagsResult>() {

            @Override
            public void onErrorResponse(VolleyError e) {
                // A failed request clears the tags, so setData hides the whole header.
                setTopicTags(null);
                setData();
            }

            @Override
            public void onResponse(TopicTagsResult result) {
                // Cleared first so tags from an earlier load don't survive a response that lacks
                // topicTags.
                setTopicTags(null);
                if (result != null) {
                    if (result.topicTags != null) {
                        setTopicTags(result.topicTags);
                    }
                }
                setData();
            }
        });
    }


    private void setData() {
        // Null and empty tag sets both remove the inflated layout, so a later load must call
        // buildView again to show anything.
        if (mTopicTags == null || mTopicTags.isEmpty()) {
            this.removeAllViews();
            this.setVisibility(View.GONE);
        } else {
            mAdapter.setTopicTags(mTopicTags);
            mAdapter.notifyDataSetChanged();
        }
    }

    public String getUIType() {
        // Returns an empty string until load has stored a param.
        return mHeadParam == null ? "" : mHeadParam.mUIType;
    }

    public void setHeaderTopViewClickListener(CategoryHeaderClickListener listener) {
        this.onHeaderTopViewClickListener = listener;
    }

    //话题回调
    public interface CategoryHeaderClickListener {
        void onPostClick(View view, Post post);
    }
}
