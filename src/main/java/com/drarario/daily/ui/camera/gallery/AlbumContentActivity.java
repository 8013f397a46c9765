/*
 * Shows one album's photos in a grid. Depending on the source extra, it either lets the user pick
 * several photos up to a cap and hand their paths back, or sends a single tapped photo on to
 * cropping or to immediate processing. onCreate reads the size, source, title and photo extras and
 * wires the grid clicks; for the post and comment sources it also sets up a counting confirm
 * button. initMaxCount both sets the cap and tells the click handler whether multi-select applies.
 * Each click keeps a PhotoItem's selected flag and selectedPaths in step, and updateConfirmButton
 * reads them. The screen registers with PublishDispatcher in onCreate so that
 * onImageChooseFinished can close it, and unregisters in onDestroy.
 */
package com.drarario.daily.ui.camera.gallery;

import skin.loader.lib.core.manager.ThemeColors;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.camera.model.PhotoItem;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.settings.SettingsFragment;
import com.drarario.daily.ui.user.UserAccountFragment;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册内容
 */
public class AlbumContentActivity extends BaseFragmentActivity implements PublishDispatcher.PublishListener {
    private static final String LOG_TAG = AlbumContentActivity.class.getSimpleName();

    public static final String EXTRA_PHOTOS = "param_album_photos";
    public static final String EXTRA_TITLE = "param_album_title";
    /** 来自发布或评论的图片选择 */
    public static final String EXTRA_SOURCE = "from_source";

    /**
     * Read into albumSize, which is added to the selection count in both the cap check and the
     * confirm button label.
     */
    public static final String EXTRA_SIZE = "param_album_size";

    private GridView albumGrid;
    private GalleryAdapter adapter;
    private String title;
    /**
     * Filled from EXTRA_PHOTOS in onCreate and given to the adapter as is, so a click position
     * indexes straight into this list.
     */
    private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
    private ArrayList<PhotoItem> pendingPhotos = new ArrayList<PhotoItem>();

    /**
     * Set by the first single-pick tap so further taps are ignored until the screen stops or
     * starts again.
     */
    private boolean hasAlbumContent = false;

    /**
     * Replaced by the EXTRA_SOURCE value in onCreate; equals is only called on it after an
     * emptiness check or on paths reached only for the post and comment sources.
     */
    private String fromSource = "";
    /** 最大可选择的图片数量 */
    private int maxCount = 0;
    /** 选中的图片，只存储图片地址 */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    /** 照片墙或评论已经有的照片数量 */
    private int albumSize = 0;

    /**
     * Source values that turn on multi-select; initMaxCount caps SOURCE_POST at 10 photos and
     * SOURCE_COMMENT at 6.
     */
    public static final String SOURCE_POST = "post";
    public static final String SOURCE_COMMENT = "comment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_content);

        albumSize = this.getIntent().getIntExtra(EXTRA_SIZE, 0);
        fromSource = this.getIntent().getStringExtra(EXTRA_SOURCE);

        albumGrid = (GridView) findViewById(R.id.albums);
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // initMaxCount returns true only for the post and comment sources; any other
                // source takes the single-pick branch below.
                if (initMaxCount()) {
                    // Deselecting never hits the cap; the path is removed here, and nothing is
                    // added below because the item is no longer selected.
                    if (photos.get(position).isSelected()) {// 取消选择
                        photos.get(position).setSelected(false);
                        if (selectedPaths != null) {
                            selectedPaths.remove(photos.get(position).getImagePath());
                        }
                    } else {
                        // 如果已选择的数量大于可发送的数量时，直接return

                        // 从照片墙发布动态过来的时候
                        if (fromSource.equals(SOURCE_POST)) {

                            // 已选择的+原有相片≥10张时
                            if (selectedPaths != null && selectedPaths.size() + albumSize - 1 >= maxCount) {
                                ToastUtil.show("您最多选择" + maxCount + "张图片");

                                return;
                            }
                        }

                        // 评论点详情过来时，已选择的+原有相片≥6张时
                        else if (fromSource.equals(SOURCE_COMMENT)) {
                            // Comments count every existing photo. Example: albumSize 2 with 4
                            // selected gives 6 ≥ 6, so a further pick is refused.
                            if (selectedPaths != null && selectedPaths.size() + albumSize >= maxCount) {
                                ToastUtil.show("您最多选择" + maxCount + "张图片");

                                return;
                            }
                        }
                        photos.get(position).setSelected(true);
                    }

                    // The adapter is handed the whole list again and redrawn, so the tapped cell
                    // shows its new selected state.
                    adapter.setData(photos, fromSource);
                    adapter.notifyDataSetChanged();

                    if (selectedPaths == null) {
                        selectedPaths = new ArrayList<String>();
                    }
                    // Only a newly selected item adds its path; a tap refused by the cap check
                    // returned earlier and left both the flag and the list untouched.
                    if (photos != null && photos.get(position).isSelected()) {
                        selectedPaths.add(photos.get(position).getImagePath());
                    }
                    updateConfirmButton();
                } else {
                    // Sources naming the user account or settings fragment send the tapped photo
                    // to cropping instead of to immediate processing.
                    String _userSource = UserAccountFragment.class.getSimpleName();
                    String _settingSource = SettingsFragment.class.getSimpleName();

                    boolean isUserCentreSource = false;
                    if (_userSource.equals(fromSource) || _settingSource.equals(fromSource)) {
                        isUserCentreSource = true;
                    }

                    if (!TextUtils.isEmpty(fromSource) && isUserCentreSource) {
                        AppNavigator.processPhotoItemForCrop(AlbumContentActivity.this, photos.get(position));
                    } else {

                        // This guard stops a second tap from starting processing again; onStart
                        // and onStop clear it.
                        if (hasAlbumContent) {
                            Logger.debug(LOG_TAG, "onItemClick.hasAlbumContent = " + hasAlbumContent);
                            return;
                        }
                        hasAlbumContent = true;
                        PhotoItem item = photos.get(position);
                        AppNavigator.processPhotoItemImmediate(activity, item, true);
                        ImageProcessor.getInstance().setImageFrom(2);
                    }
                }
            }
        });

        title = this.getIntent().getStringExtra(EXTRA_TITLE);
        titleBar.setTitle(title);
        titleBar.setRightButtonTextPadding(20, 10, 20, 10);
        titleBar.setRightButtonTextSize(14f);

        if (!StringUtils.isEmpty(fromSource)) {

            if (fromSource.equals(SOURCE_POST) || fromSource.equals(SOURCE_COMMENT)) {
                initMaxCount();
                updateConfirmButton();

                titleBar.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands back only the newly picked paths in selectedPaths, not the
                        // albumSize photos the caller already has.
                        AppNavigator.returnSelectedPics(AlbumContentActivity.this, selectedPaths);
                    }
                });

            }
        }

        @SuppressWarnings("unchecked")
        ArrayList<PhotoItem> _photos = (ArrayList<PhotoItem>) this.getIntent().getSerializableExtra(EXTRA_PHOTOS);
        // A missing or empty EXTRA_PHOTOS leaves photos empty, so the grid shows no cells.
        if (_photos != null && !_photos.isEmpty()) {
            photos.addAll(_photos);
        }
        // The adapter is built here but attached to the grid only inside the runnable posted by
        // showPhotos.
        adapter = new GalleryAdapter(appContext);
        showPhotos(photos, fromSource);

        PublishDispatcher.getInstance().addListener(this);
    }

    /**
     * 初始化最大可选择的图片数量
     */
    private boolean initMaxCount() {
        // Sets maxCount as a side effect of each call; a null or empty source, or any other value,
        // returns false and leaves maxCount unchanged.
        if (!StringUtils.isEmpty(fromSource)) {

            if (fromSource.equals(SOURCE_POST)) {
                maxCount = 10;
                return true;
            } else if (fromSource.equals(SOURCE_COMMENT)) {
                maxCount = 6;
                return true;
            } else {

                return false;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the single-pick guard here and in onStop lets the user pick again after coming
        // back from the next screen.
        hasAlbumContent = false;
    }

    /**
     * 更新完成按钮状态
     */
    private void updateConfirmButton() {

        int whiteTextColor = ThemeColors.getInstance().getColor(R.color.color_white_no_1_all_textcolor);
        int grayTextColor = ThemeColors.getInstance().getColor(R.color.color_gray_no_3_all_textcolor);

        // The label reads 完成(count/cap), where count follows the same rule as the cap check.
        // Example: a post with albumSize 1 and 2 selected shows 完成(2/10); a comment with the same
        // numbers shows 完成(3/6).
        String rightButtonTitle = "完成";
        int selectedSize = 0;
        if (fromSource.equals(SOURCE_POST)) {
            selectedSize = albumSize + selectedPaths.size() - 1;
        } else if (fromSource.equals(SOURCE_COMMENT)) {
            selectedSize = albumSize + selectedPaths.size();
        }
        rightButtonTitle = rightButtonTitle + "(" + selectedSize + "/" + maxCount + ")";

        // For posts the button turns on once albumSize + selected exceeds 1, that is once the
        // shown count is above zero; for comments any existing or selected photo is enough.
        if (fromSource.equals(SOURCE_POST) && albumSize + selectedPaths.size() > 1) {

            titleBar.setButtonEnable(true, true);
            titleBar.setRightButtonRes(R.drawable.drawable_background_blue, rightButtonTitle);
            titleBar.setRightButtonTextColor(whiteTextColor);
        } else if (fromSource.equals(SOURCE_COMMENT) && albumSize + selectedPaths.size() > 0) {

            titleBar.setButtonEnable(true, true);
            titleBar.setRightButtonRes(R.drawable.drawable_background_blue, rightButtonTitle);
            titleBar.setRightButtonTextColor(whiteTextColor);
        } else {

            titleBar.setButtonEnable(true, false);
            titleBar.setRightButtonRes(R.drawable.drawable_background_blue_select, rightButtonTitle);
            titleBar.setRightButtonTextColor(grayTextColor);
        }
    }

    private void showPhotos(final List<PhotoItem> photos, final String fromSource) {
        if (photos != null) {
            // The adapter is set from a main-looper post; the isActive check skips it if the
            // screen is no longer active when the post runs.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isActive) {
                        return;
                    }

                    adapter.setData(photos, fromSource);
                    albumGrid.setAdapter(adapter);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hasAlbumContent = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering stops PublishDispatcher from calling back into this destroyed activity.
        PublishDispatcher.getInstance().removeListener(this);

        albumGrid = null;
        photos = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(LOG_TAG, "onActivityResult callback: requestCode = " + requestCode + ", resultCode = " + resultCode);
    }

    @Override
    public void onImageChooseFinished(String tag) {
        // When the image choice flow reports that it has finished, this screen closes along with
        // it.
        finishActivity();
    }

    /**
     * The publish callbacks are not used by this screen.
     */
    @Override
    public void onPublishRequest(String tag, Configuration config) {
    }

    @Override
    public void onPublishStarted(String tag, Configuration config) {
    }

    @Override
    public void onPublishFinished(String tag, Configuration config) {
    }

    @Override
    public void onPublishFailed(String tag, Configuration config) {
    }

}
