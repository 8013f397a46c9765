/*
 * Lists the device's photo albums as a two-column grid of covers and names. A tapped album opens
 * the album's photos in one of three ways, chosen by the from-source extra. onCreate reads the
 * extras and attaches an empty adapter. It then submits a task that loads the album map through
 * ImageLoader2, copies and sorts it into albums, and posts it to the adapter on the main looper.
 * For the post and comment sources, the content screen is started with request code 10001, and
 * onActivityResult passes the selected paths back to this screen's caller and finishes.
 * PublishDispatcher registration lets onImageChooseFinished close this screen too.
 */
package com.drarario.daily.ui.camera.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.camera.model.Album;
import com.drarario.daily.logic.camera.model.PhotoItem;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.settings.SettingsFragment;
import com.drarario.daily.ui.user.UserAccountFragment;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 类似于系统提供的相册，查看手机的图片
 */
public class AlbumListActivity extends BaseFragmentActivity implements PublishDispatcher.PublishListener {
    private static final String LOG_TAG = AlbumListActivity.class.getSimpleName();

    private GridView albumGrid;
    private AlbumGridAdapter adapter;
    /**
     * Filled and sorted inside the task; the adapter gets a copy in the same order, so a click
     * position indexes this list directly.
     */
    private List<Album> albums = new ArrayList<Album>();
    private Map<String, Album> albumMap;

    /** 选中的图片地址 */
    private List<String> selectedPaths = new ArrayList<String>();

    /**
     * Set from FROM_SOURCE in onCreate and compared with the content screen's source values and
     * with the user account and settings fragment names.
     */
    private String fromSource = "";
    /** 选中的图片集合 */
    public static final String SELECT_PIC = "select_pic";
    public static final String PIC_SIZE = "pic_size";
    public static final String FROM_SOURCE = "from_source";
    /** 照片墙或评论已经有的照片数量 */
    private int picSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);

        picSize = this.getIntent().getIntExtra(PIC_SIZE, 0);
        fromSource = this.getIntent().getStringExtra(FROM_SOURCE);

        titleBar.setTitle("我的图库");
        albumGrid = (GridView) this.findViewById(R.id.albums);
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Album album = albums.get(position);

                // Post and comment sources open multi-select for a result; 10001 is the request
                // code matched in onActivityResult.
                if (!StringUtils.isEmpty(fromSource)
                        && (fromSource.equals(AlbumContentActivity.SOURCE_POST) || fromSource
                        .equals(AlbumContentActivity.SOURCE_COMMENT))) {

                    AppNavigator.startAlbumContentForResult(activity, album.getName(), album.getPhotos(), picSize,
                            fromSource, 10001);
                } else {
                    String _userSource = UserAccountFragment.class.getSimpleName();
                    String _settingSource = SettingsFragment.class.getSimpleName();

                    boolean isUserCentreSource = false;
                    if (_userSource.equals(fromSource) || _settingSource.equals(fromSource)) {
                        isUserCentreSource = true;
                    }

                    // Otherwise, the user account and settings sources open the album with the
                    // source passed along, and every other source opens it without one.
                    if (!TextUtils.isEmpty(fromSource) && isUserCentreSource) {
                        AppNavigator.startAlbumContentFrom(activity, album.getName(), album.getPhotos(), fromSource);
                    } else {
                        AppNavigator.startAlbumContent(activity, album.getName(), album.getPhotos());
                    }
                }
            }
        });

        adapter = new AlbumGridAdapter(appContext);
        albumGrid.setAdapter(adapter);
        // The isActive check skips the loading work if the screen is already inactive when the
        // task starts.
        TaskManager.submit(new BackgroundTask() {
            @Override
            protected void execute() {
                if (!isActive) {
                    return;
                }

                albumMap = ImageLoader2.loadAlbums(activity);
                StringBuilder sb = new StringBuilder();
                if (albumMap != null && !albumMap.isEmpty()) {
                    Iterator<?> iter = albumMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        @SuppressWarnings({"rawtypes", "unchecked"})
                        Map.Entry<String, Album> entry = (Map.Entry) iter.next();
                        String key = entry.getKey();
                        sb.append(key + "\n");
                        // The order in which albums come out of the map does not matter, because
                        // the sort below fixes it.
                        albums.add(albumMap.get(key));
                    }
                }

                // The debug line lists every album key, followed by selectedPaths.
                sb.append(selectedPaths.toString());
                Logger.debug("Task", sb.toString());
                Collections.sort(albums, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareAlbums((Album) lhs, (Album) rhs);
                    }

                    public int compareAlbums(Album lhs, Album rhs) {
                        // Sorts by ascending sortOrder, with ties broken by descending sortWeight.
                        // Example: A (order 0, weight 5), B (order 0, weight 9) and C (order 1,
                        // weight 100) sort as B, A, C. A null on either side compares as equal.
                        if (lhs != null && rhs != null) {
                            return lhs.getSortOrder() == rhs.getSortOrder()
                                    ? rhs.getSortWeight() - lhs.getSortWeight()
                                    : lhs.getSortOrder() - rhs.getSortOrder();
                        }

                        return 0;
                    }
                });
                // showAlbums posts to the main looper before touching the adapter.
                showAlbums(albums);
            }
        });

        PublishDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PublishDispatcher.getInstance().removeListener(this);

        albumGrid = null;
        adapter = null;
        albumMap = null;
        albums = null;
        selectedPaths = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(LOG_TAG, "onActivityResult callback: requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Only RESULT_OK is handled; any other result leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    List<String> select_photos = new ArrayList<String>();
                    // With no data, the empty list is forwarded; if data lacks the extra,
                    // getStringArrayListExtra gives null and the result carries no paths at all.
                    if (data != null) {
                        select_photos = data.getStringArrayListExtra(SELECT_PIC);
                    }
                    Intent intent = new Intent();
                    if (select_photos != null) {
                        // Paths arrive under SELECT_PIC but are passed on under select_pic_count.
                        intent.putStringArrayListExtra("select_pic_count", (ArrayList<String>) select_photos);
                    }
                    setResult(RESULT_OK, intent);
                    // Closing here returns the forwarded selection straight to this screen's
                    // caller.
                    finish();

                    break;
                default:
                    break;
            }
        }
    }

    private void showAlbums(final List<Album> albums) {
        if (albums != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isActive) {
                        return;
                    }

                    // setAlbums copies into the adapter's own list, so later changes to albums are
                    // not shown until this runs again.
                    adapter.setAlbums(albums);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Draws each album as a square cover, half the usable screen width, with its name; each cover
     * loads asynchronously from the album's first photo.
     */
    class AlbumGridAdapter extends BaseAdapter {
        private List<Album> albums = new ArrayList<Album>();
        private Context context;

        private Bitmap placeholderBitmap;
        private DisplayOptions displayOptions = new DisplayOptions.OptionsBuilder()
                .setFailResId(R.drawable.cover_default_140).setLoadingResId(R.drawable.cover_default_140).build();

        private int itemSpacing;
        private int itemSize;

        public AlbumGridAdapter(Context context) {
            this.context = context;
            // Decoded once per adapter and reused for every cell while its cover loads, or when
            // the loader returns no bitmap.
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover_default_170);
            // Spacing is one horizontal grid padding plus the fragment padding on both sides.
            // Example: paddings of 20 px and 10 px on a 1080 px screen give (1080 - 40) / 2 = 520
            // px squares.
            itemSpacing = this.context.getResources().getDimensionPixelSize(R.dimen.album_gridview_padding_horizontal)
                    * 1
                    + this.context.getResources().getDimensionPixelSize(R.dimen.album_fragment_padding_LR) * 2;
            itemSize = (ScreenUtils.getScreenWidth(this.context) - itemSpacing) / 2;
        }

        public void setAlbums(List<Album> albums) {
            this.albums.clear();
            this.albums.addAll(albums);
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public AlubmViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlubmViewHolder holder = null;
            // A new cell is inflated and sized only when no recycled view is offered; otherwise
            // the holder stored in the view's tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_list, null);
                holder = new AlubmViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.gallery_sample_image);
                RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(itemSize, itemSize);
                holder.image.setLayoutParams(imageLayout);
                holder.title = (TextView) convertView.findViewById(R.id.gallery_sample_title);
                convertView.setTag(holder);
            } else {
                holder = (AlubmViewHolder) convertView.getTag();
            }

            Album album = (Album) getItem(position);
            ArrayList<PhotoItem> items = album.getPhotos();
            String firstPhotoPath = "";
            // An album with no photos keeps an empty path, so the URI holds only the file scheme.
            if (items != null && !items.isEmpty()) {
                firstPhotoPath = items.get(0).getImagePath();
            }

            // The placeholder goes in first so a recycled cell does not keep the previous album's
            // cover while the new one loads.
            holder.image.setImageBitmap(placeholderBitmap);
            final AlubmViewHolder capturedHolder = holder;
            final Album capturedAlbum = album;
            // Tagging the image with its album lets the callback tell whether the cell has since
            // been reused for another album.
            holder.image.setTag(capturedAlbum);
            ImageLoader2.loadBitmap(context, Uri.parse("file://" + firstPhotoPath), itemSize, itemSize,
                    new ImageLoader2.ImageLoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            // A late result for a cell that now shows a different album is dropped
                            // by this identity check.
                            if (capturedHolder.image.getTag() != capturedAlbum) {
                                return;
                            }
                            if (bitmap != null) {
                                capturedHolder.image.setImageBitmap(bitmap);
                            } else {
                                capturedHolder.image.setImageBitmap(placeholderBitmap);
                            }
                        }
                    });

            holder.title.setText(album.getName());
            return convertView;
        }

        class AlubmViewHolder {
            ImageView image;
            TextView title;
        }

    }

    @Override
    public void onImageChooseFinished(String tag) {
        // Closes the album list as well when the image choice flow reports that it has finished.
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
