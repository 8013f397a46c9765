/*
 * Caches sticker material package data from the server and hands it to callers through
 * OnPackagesLoadedListener. Recommended packages and package sets are each fetched through
 * DailyApi with the current user token only when their in-memory cache is empty. Later calls
 * answer at once from that cache. Package sets are flattened into one list in which every package
 * carries its set title. Downloaded packages are read on a background task and delivered on the
 * main thread, with an add entry at the front. Bubble text-box tool items are built once from
 * numbered drawable names and then reused.
 */
package com.drarario.daily.logic.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.api.model.MaterialPackageSet;
import com.drarario.daily.api.model.MaterialPackageSets;
import com.drarario.daily.api.model.MaterialPackageSetsResult;
import com.drarario.daily.api.model.MaterialPackages;
import com.drarario.daily.api.model.RecommendPackagesResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.camera.model.CameraToolModel;
import com.drarario.daily.logic.camera.model.Resource;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ResourceUtils;

import java.util.ArrayList;

/**
 * 贴图素材数据仓库 用于管理贴图素材数据的获取和缓存
 */
public class MaterialPackageRepository {

    private static final String TAG = MaterialPackageRepository.class.getSimpleName();

    /**
     * 推荐素材列表
     */
    private MaterialPackages materialPackages = new MaterialPackages();

    /**
     * 所有素材包集合
     */
    private MaterialPackageSets materialPackageSets = new MaterialPackageSets();

    /**
     * Built lazily on the first request and then returned as the same list instance on every later
     * call, so all callers share it and see each other's changes.
     */
    private ArrayList<CameraToolModel> bubbleItems = null;

    /**
     * Application context captured when the singleton is created; the string and drawable-by-name
     * lookups below depend on it.
     */
    private Context context = AppContextHolder.getContext();

    /**
     * 单例
     */
    private static volatile MaterialPackageRepository instance;

    private MaterialPackageRepository() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads that both saw null
     * from creating two repositories.
     */
    public static MaterialPackageRepository getInstance() {
        if (instance == null) {
            synchronized (MaterialPackageRepository.class) {
                if (instance == null) {
                    instance = new MaterialPackageRepository();
                }
            }
        }
        return instance;
    }


    public interface OnPackagesLoadedListener {
        /**
         * 当素材数据加载完成时的回调
         *
         * @param data 返回的素材数据
         */
        void onPackagesLoaded(MaterialPackages data);
    }

    /**
     * 获取推荐素材包数据
     */
    private void fetchRecommendPackages(final OnPackagesLoadedListener listener) {
        // Replaces the cached list with the fetched packages. The only caller runs this while the
        // cache is empty.
        DailyApi.getRecommendPackages(UserManager.getInstance().getToken(), new ApiCallback<RecommendPackagesResult>() {
            @Override
            public void onSuccess(RecommendPackagesResult recommendPackagesResult) {
                if (recommendPackagesResult != null && recommendPackagesResult.packages != null) {
                    materialPackages.clear();
                    materialPackages.addAll(recommendPackagesResult.packages);
                    if (listener != null) {
                        listener.onPackagesLoaded(materialPackages);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // The listener still gets the cached list on failure; reached from
                // getRecommendPackages that list is empty, so callers must handle an empty result.
                Logger.debug(TAG, "fail: " + error.toString());
                if (listener != null) {
                    listener.onPackagesLoaded(materialPackages);
                }
            }
        });
    }

    /**
     * 获取素材包集合数据
     */
    private void fetchMaterialPackageSets(final boolean refresh, final OnPackagesLoadedListener listener) {
        DailyApi.getMaterialPackageSets(UserManager.getInstance().getToken(), new ApiCallback<MaterialPackageSetsResult>() {
            @Override
            public void onSuccess(MaterialPackageSetsResult materialPackageSetsResult) {
                if (materialPackageSetsResult != null && materialPackageSetsResult.packageSets != null) {
                    // With refresh true the cache is cleared first, so the response replaces it;
                    // with false the new sets are appended after the cached ones.
                    if (refresh) {
                        materialPackageSets.clear();
                    }
                    materialPackageSets.addAll(materialPackageSetsResult.packageSets);
                    if (listener != null) {
                        // Each delivery is a new flattened list, but the package objects inside it
                        // are the cached ones.
                        listener.onPackagesLoaded(flattenPackageSets(materialPackageSets));
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                Logger.debug(TAG, "fail: " + error.toString());
                if (listener != null) {
                    // Failure falls back to whatever sets are cached; reached from
                    // getMaterialPackages this yields an empty list.
                    listener.onPackagesLoaded(flattenPackageSets(materialPackageSets));
                }
            }
        });
    }

    /**
     * 加载已下载的素材包数据
     */
    private void loadPackagesWithDownloads(final OnPackagesLoadedListener listener) {
        final DownloadManager downloadManager = DownloadManager.getInstance();
        // The downloaded packages are read off the caller's thread, and the result is posted back
        // to the main looper so the listener runs on the UI thread.
        TaskManager.submit(new BackgroundTask() {
            @Override
            protected void execute() {
                // A fresh list on each call, so this path shares no state with the recommended or
                // package-set caches.
                final MaterialPackages localMaterialPackages = new MaterialPackages();
                localMaterialPackages.addAll(downloadManager.getDownloadedPackages());
                // Inserted at index 0 after the downloads are added, so the add entry always comes
                // first; with no downloads the list holds only this entry.
                localMaterialPackages.add(0, createAddPackage());

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPackagesLoaded(localMaterialPackages);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取添加图标
     * @return 素材包数据
     */
    private MaterialPackage createAddPackage() {
        // Builds an offline, drawable-backed entry whose title and icon come from app resources
        // rather than the server, so no network or download data is involved.
        Resource resource = new Resource(R.drawable.ic_materials_lib_add);
        resource.drawableResName = context.getString(R.string.s_processor_item_material_title);
        MaterialPackage mp = new MaterialPackage();
        mp.isOfflinePackage = true;
        mp.isDrawablePackage = true;
        mp.title = resource.drawableResName;
        mp.drawablePackageResId = resource.drawableResId;
        return mp;
    }

    /**
     * 获取推荐素材列表
     *
     * @param listener 素材获取完成时的回调监听器
     */
    public void getRecommendPackages(OnPackagesLoadedListener listener) {
        // A cache hit calls the listener synchronously on the caller's thread; a miss calls it
        // later from the network callback.
        if (materialPackages == null || materialPackages.isEmpty()) {
            fetchRecommendPackages(listener);
        } else {
            listener.onPackagesLoaded(materialPackages);
        }
    }

    /**
     * 获取全部素材列表
     *
     * @param listener 素材获取完成时的回调监听器
     */
    public void getMaterialPackages(OnPackagesLoadedListener listener) {
        if (materialPackageSets == null || materialPackageSets.isEmpty()) {
            fetchMaterialPackageSets(true, listener);
        } else {
            // Every cache hit flattens again, so the set titles are written onto the cached
            // packages each time.
            listener.onPackagesLoaded(flattenPackageSets(materialPackageSets));
        }
    }

    public void getDownloadedPackages(OnPackagesLoadedListener listener) {
        loadPackagesWithDownloads(listener);
    }

    /**
     * 素材数据 集合转 列表
     *
     * @param dataSets 返回的素材包集合
     * @return 返回素材包列表
     */
    public MaterialPackages flattenPackageSets(MaterialPackageSets dataSets) {
        // Concatenates the packages of each set in order; for example, set A with two packages and
        // set B with one give three packages, the first two titled A and the last titled B. Sets
        // with a null or empty package list add nothing, and the packages are labelled in place
        // rather than copied.
        MaterialPackages materialPackages = new MaterialPackages();
        for (MaterialPackageSet packageSet : dataSets) {
            String title = packageSet.title;
            if (packageSet != null && packageSet.packages != null && !packageSet.packages.isEmpty()) {
                for (MaterialPackage materialPackage : packageSet.packages) {
                    materialPackage.materialPackageTitle = title;
                }
                materialPackages.addAll(packageSet.packages);
            }
        }
        return materialPackages;
    }

    /**
     * 获取气泡图标
     */
    public ArrayList<CameraToolModel> getBubbleItems() {
        // Delegates to createBubbleItems, so repeated calls return the same cached list.
        return createBubbleItems();
    }

    private ArrayList<CameraToolModel> getStickerItems() {
        if (bubbleItems == null) {
            bubbleItems = new ArrayList<CameraToolModel>();
            bubbleItems.add(new CameraToolModel(R.drawable.sticker_text_box_tool_1));
            bubbleItems.add(new CameraToolModel(R.drawable.sticker_text_box_tool_2));
        }
        return bubbleItems;
    }

    /**
     * 创建气泡图标列表
     *
     * @return 气泡图标列表
     */
    private ArrayList<CameraToolModel> createBubbleItems() {
        if (bubbleItems == null) {
            bubbleItems = new ArrayList<CameraToolModel>();
            // Resolves drawables named bubble_textbox_0 through bubble_textbox_12 by name at
            // runtime, giving 13 items in that order.
            for (int i = 0; i < 13; i++) {
                String drawableName = "bubble_textbox_" + i;
                int drawableId = ResourceUtils.getDrawableId(context, drawableName);
                CameraToolModel model = new CameraToolModel(drawableId);
                // Every item starts unselected.
                model.selected = false;
                bubbleItems.add(model);
            }
        }
        return bubbleItems;
    }
}
