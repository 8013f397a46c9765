/*
 * Base class for topic pages. onCreate copies the base transformParam and unpacks a serialized
 * Topic and TopicTag from the arguments, taking termId from the tag. loadData2 routes every load
 * to reload, which does nothing here unless a subclass overrides it. The feature flags start
 * false, and each is*Enabled hook returns false at this level. printUIParams logs the flags and
 * mUKey under this class's TAG.
 */
package com.drarario.daily.ui.topic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTag;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.util.Logger;

public abstract class TopicTransformFragment extends SlidingBackFragment {
    private static final String TAG = TopicTransformFragment.class.getSimpleName();
    
    /**
     * Argument key for the serialized Topic read in onCreate.
     */
    public static final String KEY_TOPIC_OBJECT = "key_topic_object";
    public static final String KEY_TAG_OBJECT = "key_tag_object";
    public static final String KEY_TAG_MAJOR_OBJECT = "key_tag_major_object";
    
    protected TransformParam transformParam;
    
    /* 参数: 建议使用serialized对象传输 */
    protected Topic topic;

    /* Category tab of the discover pager, from "key_topic_tag_object", and its term id. */
    protected TopicTag topicTag;
    protected String termId;
    
    /* 使用嗅探引擎 */
    protected boolean useRecommendEngine = false;
    
    /* 离线浏览 */
    protected boolean offlineEnable = false;
    
    /* 加载更多 */
    protected boolean loadMoreEnable = false;
    
    /* 自动汇报 */
    protected boolean autoRefreshEnable = false;

    /* 自动插入 */
    protected boolean transformInsertEnable = false;
    
    /* onResume时要fetch数据 */
    protected boolean fetchOnResumeEnable = false;
    
    protected boolean isRightDirection() {
        // equalsIgnoreCase returns false for a null homeUiType, so a missing type counts as not
        // right.
        return "RIGHT".equalsIgnoreCase(homeUiType);
    }
    
    protected long getTopicId() {
        // 0 stands for no topic in the arguments.
        return topic != null ? topic.id : 0;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the reference the base holds after super.onCreate into this class's own field,
        // which hides the inherited one; a later reassignment in the base is not seen here.
        transformParam = super.transformParam;
        Bundle bundle = getArguments();
        if (null != bundle) {
            topic = (Topic) bundle.getSerializable(KEY_TOPIC_OBJECT);
            // The tag is read under the literal key "key_topic_tag_object", not one of the
            // constants above; termId stays null when the tag is absent.
            topicTag = (TopicTag) bundle.getSerializable("key_topic_tag_object");
            termId = topicTag != null ? topicTag.termId : null;
            Logger.debug(getClass().getSimpleName(), "onCreate.getArguments(): \n" + bundle.toString());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    protected boolean isOfflineEnabled() {
        return false;
    }
    
    protected boolean isLoadMoreEnabled() {
        return false;
    }
   
    protected boolean isAutoRefreshEnabled() {
        return false;
    }
    
    protected boolean isTransformInsertEnabled() {
        return false;
    }
    
    protected boolean isFetchOnResumeEnabled() {
        return false;
    }
    
    protected String getUKey() {
        Logger.debug(getClass().getSimpleName(), "getUKey: mUKey = " + mUKey);
        // Null until setUKey has run.
        return mUKey;
    }

    private String mUKey;

    private void setUKey(String typeKey, Tag majorTag, Tag tag) {
        // The key is built from the type key and both tags; setUKey is private, so only this class
        // can set it.
        mUKey = AppNavigator.buildTagKey(typeKey, majorTag, tag);
        Logger.debug(getClass().getSimpleName(), "setUKey: mUKey = " + mUKey);

    }
    
    /**
     * Pages load through reload, which retry also calls.
     */
    @Override
    protected void loadData2() {
        reload();
    }

    /**
     * Empty here, so a subclass that does not override it loads nothing.
     */
    protected void reload() {
    }

    @Override
    public long getTransformValue() {
        return 0L;
    }

    /**
     * 打印UI相关参数
     */
    protected void printUIParams(String reason) {
        // Builds one line per flag plus the key, then logs them under TopicTransformFragment's
        // TAG, not the subclass name, with the reason first.
        String msg = "";
        msg += ("mUseRecommendEngine: " + useRecommendEngine + "\n");
        msg += ("mOfflineEnable: " + offlineEnable + "\n");
        msg += ("mLoadMoreEnable: " + loadMoreEnable + "\n");
        msg += ("mTransformInsertEnable: " + transformInsertEnable + "\n");
        msg += ("mUKey: " + mUKey + "\n");
       
        Logger.debug(TAG, reason + "\n" + ("===================PrintUIparams==========================\n" + msg));
    }
    
}
