/*
 * Fetches a topic over the network and shows it as a page header with a name, a background image,
 * a character image and a speech bubble holding the topic's board text. The view starts hidden and
 * empty. load requests the topic named in the header parameters, and both the response and the
 * error path set mTopic and call buildView. buildView either hides the view or inflates a fresh
 * layout and fills it. releaseView drops the children and the cached view references, so buildView
 * has to run again before the header is shown.
 */
package com.drarario.daily.ui.user.xueyuan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.HeaderView;

import in.srain.cube.image.ImageLoader;

/**
 * 学院顶部view
 */
public class AcademyHeaderView extends LinearLayout implements
        HeaderView {
    private static final String TAG = AcademyHeaderView.class.getSimpleName();

    private OnHeaderAcademyViewClickListener onHeaderAcademyViewClickListener;

    private ImageLoader mImageLoader;

    private Topic mTopic;

    /**
     * Drawable used as both the loading image and the fail image in mDisplayConfig.
     */
    private int holder = R.drawable.ic_loading_post;
    protected ImageLoader2.DisplayConfig mDisplayConfig;

    private DisplayOptions options;
    // image display mode
    private final int mode = 1;
    private TextView academyHeaderNameTv; // 名称
    private ImageView academyHeaderBgIv; // 头部背景
    private TextView academyHeaderDialogTv; // 气泡
    private ImageView academyHeaderActorIv; // 人

    public AcademyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One DisplayConfig serves both header images. buildView rewrites its url and target
        // before each display call.
        this.mDisplayConfig = new ImageLoader2.DisplayConfig(mode, holder, holder);
        this.options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.avatar_default_170)
                .setLoadingResId(R.drawable.avatar_default_170).build();
        initView();
    }

    public AcademyHeaderView(Context context) {
        this(context, null);
        initView();
    }

    /**
     * Leaves the view empty and GONE until buildView receives a topic.
     */
    protected void initView() {
        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();
        setVisibility(View.GONE);
    }

    private void addChildViewTo(View child) {
        addView(child);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
    }

    /**
     * 数据传递
     */
    public void setGames(Topic topic) {
        // Only stores the topic. Nothing is drawn until buildView runs.
        this.mTopic = topic;
    }

    @Override
    public void releaseView() {
        // Children and cached views are dropped, so the next buildView inflates a new layout.
        removeAllViews();
        if (mImageLoader != null) {
            mImageLoader = null;
        }
        if (academyHeaderBgIv != null) {
            academyHeaderBgIv = null;
        }
        if (academyHeaderDialogTv != null) {
            academyHeaderDialogTv = null;
        }
        if (academyHeaderActorIv != null) {
            academyHeaderActorIv = null;
        }
    }

    @Override
    public void buildView() {
        // A null topic, as after a failed load, empties and hides the header.
        if (mTopic == null) {
            removeAllViews();
            setVisibility(View.GONE);
        } else {
            removeAllViews();
            setVisibility(View.VISIBLE);
            removeAllViews();
            // Inflated with no parent and added at the end through addChildViewTo. Because earlier
            // children are removed first, this layout becomes the only child.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.view_header_academy, null);

            // 文本
            academyHeaderNameTv = (TextView) v.findViewById(R.id.academy_name_tv);
            // 头部背景
            academyHeaderBgIv = (ImageView) v.findViewById(R.id.academy_header_bg_iv);
            academyHeaderDialogTv = (TextView) v.findViewById(R.id.academy_header_dialog_tv);
            academyHeaderActorIv = (ImageView) v.findViewById(R.id.academy_header_actor_iv);
            // The click reads mTopic at tap time, so the bubble shows the board text of whichever
            // topic is current then.
            academyHeaderActorIv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String text = getBoardText();
                    academyHeaderDialogTv.setText(text);
                }

            });

            // 赋值
            String text = getBoardText();
            academyHeaderDialogTv.setText(text);
            academyHeaderNameTv.setText(mTopic.name);

            // 背景
            mDisplayConfig.url = mTopic.bg;
            // The shared config's url and target are set just before each display call. The actor
            // pair then overwrites the background pair, so each display call must follow its own
            // assignments.
            mDisplayConfig.imageView = academyHeaderBgIv;
            ImageLoader2.display(getContext(), mDisplayConfig);
            // 人物
            mDisplayConfig.url = mTopic.actor;
            mDisplayConfig.imageView = academyHeaderActorIv;
            ImageLoader2.display(getContext(), mDisplayConfig);

            addChildViewTo(v);
        }
    }

    @Override
    public void load(HeaderParam headerParam) {
        // Does nothing when the parameters carry no topic, and the header stays as it was.
        if (headerParam.topic != null) {
            DailyApi.getXueyuanTagInfo(UserManager.getInstance().getToken(), headerParam.topic.id,
                    new ApiCallback<TopicResult>() {

                        @Override
                        public void onResponse(TopicResult result) {
                            // The old topic is cleared first, so a result without a topic hides
                            // the header instead of showing stale data.
                            setGames(null);
                            if (result != null && result.topic != null) {
                                setGames(result.topic);
                            }

                            buildView();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request hides the header by building with no topic.
                            setGames(null);

                            buildView();
                        }

                    });
        }
    }

    private String getBoardText() {
        // Gives empty text when no topic is set, so the bubble and the click handler work without
        // a topic.
        return mTopic != null ? mTopic.getBoardText() : "";
    }

    public static interface OnHeaderAcademyViewClickListener {
        public void onHeaderClick(View v, Topic topic);
    }

    public void setHeaderAcademyViewClickListener(OnHeaderAcademyViewClickListener listener) {
        this.onHeaderAcademyViewClickListener = listener;
    }
}
