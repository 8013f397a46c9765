/*
 * Queues share-platform keys and a copy of the posts to share. Callers add keys with addPlatform,
 * then call shareToPendingPlatforms, which takes the first queued key: if the target app is not
 * available it drops the key without sharing, otherwise it shares the first post through
 * ShareHelper and drops the key. Each call handles one key, so the caller must call again to work
 * through the rest. The sharing flag is a public field with its own getter and setter and is not
 * read anywhere else here.
 */
package com.drarario.daily.logic.share;

import android.content.Context;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.api.model.Posts;

import java.util.ArrayList;

public class ShareManager {

    public boolean sharing = false;

    /**
     * These keys are what pendingPlatforms holds; shareToPendingPlatforms matches them with
     * equals.
     */
    public static final String WECHAT_CIRCLE = "wechat_circlr";
    public static final String QQ_ZONE = "qq_zone";
    public static final String WECHAT = "wechat";
    public static final String QQ = "qq";
    public static final String SINA = "sina";

    public ArrayList<String> pendingPlatforms = null;

    private static ShareManager instance;

    /**
     * One reused list; each shareToPendingPlatforms call replaces its contents with the caller's
     * posts.
     */
    private Posts posts = new Posts();

    private Context context = null;

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    private ShareManager() {
        context = AppContextHolder.getContext();

        pendingPlatforms = new ArrayList<String>();
    }

    public boolean isSharing() {
        return sharing;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }

    public void addPlatform(String platform) {
        // Duplicates are allowed; removePlatform removes every copy.
        pendingPlatforms.add(platform);
    }

    public void removePlatform(String platform){
        if (pendingPlatforms == null || pendingPlatforms.size() <= 0){
            return;
        }
        // Example: removing "qq" from [qq, sina, qq]: at i=0 it removes, giving [sina, qq], and
        // i-- makes the next check i=0 again; "sina" is kept, then at i=1 "qq" is removed, leaving
        // [sina].
        for (int i = 0; i < pendingPlatforms.size(); i++){
            if (pendingPlatforms.get(i).equals(platform)){
                pendingPlatforms.remove(i);
                // 删除后下一项前移到当前位置，需重新检查
                i--;
            }
        }
    }

    // 只处理第一个待分享的平台，分享第一条帖子
    public void shareToPendingPlatforms(Posts posts) {
        // With null or empty posts the held posts and the queue are left untouched.
        if (posts == null || posts.size() == 0){
            return;
        }
        // The held posts are cleared and refilled so that only the caller's posts remain in them.
        if (this.posts != null && this.posts.size() > 0){
            this.posts.clear();
        }
        this.posts.addAll(posts);

        // Returns once the queue is empty, after the posts were already stored.
        if ((pendingPlatforms == null && pendingPlatforms.size() == 0) || pendingPlatforms == null || pendingPlatforms.size() <= 0){
            return;
        }

        // Every branch breaks after it removes a key, so normally only index 0 is handled. The
        // loop moves to the next key only when the first post is null and the platform is
        // available. An unknown key ends the loop and stays in the queue.
        for (int i = 0; i < pendingPlatforms.size(); i++){
            if (pendingPlatforms.get(i).equals(WECHAT_CIRCLE)){
                // When the target app is unavailable, the key is dropped and nothing is shared;
                // the next call moves on to the following key.
                if (!ShareHelper.getInstance().isWeixinInstalled()){
                    pendingPlatforms.remove(i);
                    break;
                }
                if (this.posts.get(0) != null){
                    // Only the first post is shared, whatever the number of posts stored.
                    ShareHelper.getInstance().sharePostToWeChatTimeline(this.posts.get(0));
                    pendingPlatforms.remove(i);
                    break;
                }
            }else if (pendingPlatforms.get(i).equals(QQ_ZONE)){
                if (!ShareHelper.getInstance().isQzoneAvailable()){
                    pendingPlatforms.remove(i);
                    break;
                }
                if (this.posts.get(0) != null){
                    ShareHelper.getInstance().shareImagePostToQZone(this.posts.get(0));
                    pendingPlatforms.remove(i);
                    break;
                }
            }else if (pendingPlatforms.get(i).equals(WECHAT)){
                if (!ShareHelper.getInstance().isWeixinInstalled()){
                    pendingPlatforms.remove(i);
                    break;
                }
                if (this.posts.get(0) != null){
                    ShareHelper.getInstance().sharePostToWeChat(this.posts.get(0));
                    pendingPlatforms.remove(i);
                    break;
                }
            }else if (pendingPlatforms.get(i).equals(QQ)){
                if (!ShareHelper.getInstance().isQQInstalled()){
                    pendingPlatforms.remove(i);
                    break;
                }
                if (this.posts.get(0) != null){
                    ShareHelper.getInstance().shareImagePostToQQ(this.posts.get(0));
                    pendingPlatforms.remove(i);
                    break;
                }
            }else  if (pendingPlatforms.get(i).equals(SINA)){
                if (!ShareHelper.getInstance().isWeiboInstalled()){
                    pendingPlatforms.remove(i);
                    break;
                }
                if (this.posts.get(0) != null){
                    ShareHelper.getInstance().shareImagePostToWeibo(this.posts.get(0));
                    pendingPlatforms.remove(i);
                    break;
                }
            }else{
                break;
            }
        }
    }


}
