/*
 * Turns a tap on a list row into a navigation or ad action, using only static methods and no
 * shared state. Topic transforms go to dispatchTopicItem and everything else goes to
 * dispatchPostItem. dispatchPostItem ignores error-type views, handles inserted ads, and for posts
 * records the read before opening the video, link or web detail page. The public entry points
 * differ only in whether a post must open its detail page even from photo, GIF or history date
 * rows.
 */
package com.drarario.daily.ui.home.optimize;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.InsertAd;
import com.drarario.daily.api.model.InsertAdvertisement;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.logic.post.read.ReadStatusProvider.ReadRecord;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.home.TransformItemGifView;
import com.drarario.daily.ui.home.TransformItemHistoryDateTimeView;
import com.drarario.daily.ui.home.TransformItemImagePhotoView;
import com.drarario.daily.ui.home.TransformItemInsertAdArticleView;
import com.drarario.daily.ui.home.TransformItemInsertAdImagesView;
import com.drarario.daily.ui.home.TransformItemTypeExceptionView;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.topic.TopicTransformItemGroupRecommendView;
import com.drarario.daily.ui.topic.TopicTransformItemGroupView;
import com.drarario.daily.ui.topic.TopicTransformItemView;
import com.drarario.daily.util.Logger;

public class TransformDispatcher {

    private static final String TAG = TransformDispatcher.class.getSimpleName();

    /**
     * With gotoDetail false, a photo row toggles its tools, and GIF or history date rows are only
     * marked read.
     */
    public static void dispatchItem(Activity actv, View itemView, Transform transform, String uiType) {
        routeItem(actv, itemView, transform, uiType, false);
    }

    public static void dispatchItemOpenDetail(Activity actv, View itemView, Transform transform, String uiType) {
        routeItem(actv, itemView, transform, uiType, true);
    }

    /**
     * Does nothing if the activity, view or transform is null.
     */
    private static void routeItem(Activity actv, View itemView, Transform transform, String uiType, boolean gotoDetail) {
        if (actv != null && itemView != null && transform != null) {
            if (transform.isTopic()) {
                dispatchTopicItem(actv, itemView, transform, uiType);
            } else {
                dispatchPostItem(actv, itemView, transform, uiType, gotoDetail);
            }
        }
    }

    private static void dispatchPostItem(Activity actv, View view, Transform transform,
                                         String uiType, boolean gotoDetail) {
        // Error-type views are checked first, so their taps are dropped whatever the transform
        // holds.
        if (actv != null && view != null && view instanceof TransformItemTypeExceptionView) {
            Logger.d(TAG, "TransformItemDispatch: ignore.");

        } else if (actv != null && view != null && transform != null && transform.isInsert()) {

            Logger.d(TAG, "postItemDispatch, UIType = " + uiType);

            // The link is opened only when both the view class and the data say the item is an ad;
            // otherwise a native ad gets the click. Example: an article ad view holding isAd data
            // reports "Action_AD" with its statistics key and then opens advertisement.link.
            boolean clickedByView = false, clickedByData = false, nativeAd = false;
            if (view instanceof TransformItemInsertAdArticleView || view instanceof TransformItemInsertAdImagesView) {
                clickedByView = true;
            }
            if (transform.insertTransform.isAd() || transform.insertTransform.isAdImage()) {
                clickedByData = true;
            }
            nativeAd = transform.insertTransform.isNativeAd();

            if (clickedByView && clickedByData) {
                // The cast relies on the insert being an InsertAd whenever isAd or isAdImage is
                // true.
                InsertAd insertAd = (InsertAd) transform.insertTransform;
                if (insertAd != null && insertAd.advertisement != null) {
                    InsertAdvertisement advertisement = insertAd.advertisement;
                    UmengReporter.onEventWithParams("Action_AD",
                            AnalyticsParams.clickCountParams(advertisement.statisticsKey));
                    String link = advertisement.link;
                    AppLinkHandler.getInstance().openWebView(actv, link, null, null);
                }
            } else if (nativeAd) {
                InsertAd insertAd = (InsertAd) transform.insertTransform;
                if (insertAd.advertisementNativeAd != null) {
                    insertAd.advertisementNativeAd.onClicked(view);
                }
            }

        } else if (actv != null && view != null && transform != null && transform.isPost()) {

            Logger.d(TAG, "postItemDispatch, UIType = " + uiType);

            // The view is marked read on every tap, but the history record is saved only the first
            // time, so readTime keeps the first open.
            if (view instanceof TransformItemView) {
                ((TransformItemView) view).setBeenRead(true);
            }
            if (!ReadHistoryManager.getInstance().isRead(transform.post.id)) {
                ReadRecord readRecord = new ReadRecord();
                readRecord.postId = transform.post.id;
                readRecord.title = transform.post.title;
                readRecord.readTime = System.currentTimeMillis();
                ReadHistoryManager.getInstance().saveRecord(readRecord);
                Logger.d(TAG, "postItemDispatch.post.read.marked");
            }

            // gotoDetail takes precedence over the photo and GIF special cases.
            if (gotoDetail) {

                openPost(actv, transform.post, uiType);

            } else if (view instanceof TransformItemImagePhotoView) {
                TransformItemImagePhotoView photoView = (TransformItemImagePhotoView) view;
                // Passes the opposite of the current toolUsing() state, so each tap flips the
                // tools.
                photoView.triggleTool(photoView.toolUsing() ? false : true, false);

            } else if (!(view instanceof TransformItemGifView) && !(view instanceof TransformItemHistoryDateTimeView)) {
                openPost(actv, transform.post, uiType);
            }

        } else if (actv != null && view != null && transform != null && transform.isTopic()) {
        }
    }

    public static void dispatchTopicItem(Activity actv, View view, Transform transform, String uiType) {
        if (actv != null && view != null && view instanceof TransformItemTypeExceptionView) {
            Logger.d(TAG, "TopicTransformItemDispatch: ignore.");

        } else if (actv != null && view != null && transform != null && transform.isTopic()) {

            Logger.d(TAG, "topicItemDispatch, UIType = " + uiType);

            if (view instanceof TopicTransformItemView) {
                ((TopicTransformItemView) view).setBeenRead(true);
            }

            // The cast requires these group views to be TopicTransformItemView subclasses. Group
            // rows open the special topic page by id, and other topic rows open the normal topic
            // page.
            if (view instanceof TopicTransformItemGroupView || view instanceof TopicTransformItemGroupRecommendView) {

                ((TopicTransformItemView) view).setBeenRead(true);

                AppNavigator.showSpecialTopic(transform.topic.id);

            } else {
                openTopic(actv, transform.topic, uiType);
            }
        }
    }

    // =========================================================================================
    // == OPEN POST / TOPIC
    // =========================================================================================
    private static void openPost(Activity actv, Post post, String uiType) {
        // Chosen in order: video posts open the video page, then posts with a link open it in a
        // web view, and all others open the web detail page with the post URL and a localized
        // title. uiType is not used.
        if (post.isVideo()) {
            AppNavigator.showVideoPost(post, false, new Bundle());
        } else if (post.hasLink()) {
            AppLinkHandler.getInstance().openWebView(actv, post.getLink(), null, null);
        } else {
            String title = actv.getString(R.string.s_ui_title_post_detail);
            AppNavigator.showWebPostPage(post, post.getUrl(), title, true);
        }
    }

    /**
     * Only the topic id is passed on; the activity and uiType are not used.
     */
    private static void openTopic(Activity actv, Topic topic, String uiType) {
        AppNavigator.showTopicPage(topic.id, null);
    }
}
