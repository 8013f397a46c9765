/*
 * Shows the device's photo albums as a two-column grid, each cell showing an album's first photo
 * and its name. loadData2 runs ImageLoader2.loadAlbums on a background task and fills albumKeys
 * and albums from the same key-set walk of the returned map, so grid position N and albumKeys[N]
 * name the same album. showAlbums then posts the list to the main looper, where the adapter copies
 * it and redraws. A tap maps its position through albumKeys back into albumMap and opens that
 * album's photos through AppNavigator.
 */
package com.drarario.daily.ui.camera.gallery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.logic.camera.model.Album;
import com.drarario.daily.logic.camera.model.PhotoItem;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.logic.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多媒体相册展示列表页面
 */
public class AlbumListFragment extends BaseFragment {
	private GridView albumGrid;
	private AlbumAdapter albumAdapter;
	
	/**
	 * Albums in grid order; filled on the worker thread, then handed to the adapter.
	 */
	private List<Album> albums = new ArrayList<Album>();
	
	/**
	 * Album names in the same order as albums; the click handler uses it to turn a grid position
	 * back into a map key.
	 */
	private List<String> albumKeys = new ArrayList<String>();
	
	/**
	 * Stays null until the background task assigns it, and the click handler reads it.
	 */
	private Map<String, Album> albumMap;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// With a null parent the root's layout attributes aren't resolved against container.
		View root = inflater.inflate(R.layout.activity_album_list, null);
		
		albumGrid = (GridView) root.findViewById(R.id.albums);
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Works only because albumKeys and the adapter's list were built from one walk of
				// the key set.
				Album album = albumMap.get(albumKeys.get(position));
				AppNavigator.startAlbumContent(activity, album.getName(), album.getPhotos());
			}
		});
		
		// The adapter starts empty, so the grid shows nothing until showAlbums posts a list.
		albumAdapter = new AlbumAdapter(context);
		albumGrid.setAdapter(albumAdapter);
		
		return root;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar.setButtonEnable(true, false);
		titleBar.setTitle("我的图库");
	}
	
	@Override
	protected void loadData2() {
		// Loading runs off the main thread; only the adapter update is sent back to it.
		TaskManager.submit(new BackgroundTask() {
			@Override
			protected void execute() {
				// the albums keyed by name; albumKeys takes the names in the same order
				albumMap = ImageLoader2.loadAlbums(activity);
				if (albumMap != null && !albumMap.isEmpty()) {
					albumKeys.addAll(albumMap.keySet());
					for (String key : albumMap.keySet()) {
						albums.add(albumMap.get(key));
					}
				}
				
				// Called even when the map is null or empty, which gives the adapter an empty
				// list.
				showAlbums(albums);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The caller is on a worker thread, so the adapter is updated through a main-looper Handler; a
	 * null list is ignored.
	 */
	private void showAlbums(final List<Album> albumList) {
		if (albumList != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// setAlbums copies the elements into the adapter's own list, so later changes
					// to albumList aren't seen until the next call.
					albumAdapter.setAlbums(albumList);
					albumAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	class AlbumAdapter extends BaseAdapter {
		private List<Album> albums = new ArrayList<Album>();
		private Context context;
		public AlbumHolder holder;
		private int itemWidth;
		private int padding;
		
		public AlbumAdapter(Context context) {
			this.context = context;
			
			// Worked example: screen 1080 px, padding_LR 30, horizontal space 20 gives padding =
			// 30*2 + 20*1 = 80 and itemWidth = (1080 - 80) / 2 = 500; integer division drops any
			// remainder.
			int horizontalSpace = this.context.getResources().getDimensionPixelSize(R.dimen.album_gridview_padding_horizontal);
			int numColumns = 2;
			int horizontalSpaceTotal = horizontalSpace * (numColumns - 1);
			
			padding = this.context.getResources().getDimensionPixelSize(R.dimen.album_fragment_padding_LR) * 2 + horizontalSpaceTotal;
			
			itemWidth = (ScreenUtils.getScreenWidth(this.context) - padding) / numColumns;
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
		
		class AlbumHolder {
			ImageView image;
			TextView title;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumHolder holder;
			// A layout is inflated only when there is no recycled view; its holder is kept in the
			// tag so later calls skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_list, null);

				holder = new AlbumHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.gallery_sample_image);
				// Each thumbnail is a square of itemWidth on both sides.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
				holder.image.setLayoutParams(params);
				
				holder.title = (TextView) convertView.findViewById(R.id.gallery_sample_title);
				
				convertView.setTag(holder);
			} else {
				holder = (AlbumHolder) convertView.getTag();
			}
			
			Album album = (Album) getItem(position);
			ArrayList<PhotoItem> photos = album.getPhotos();
			// The cover is the first photo's path, or an empty string when the album has no photos
			// or a null list.
			String cover = photos != null && !photos.isEmpty() ? photos.get(0).getImagePath() : "";
			ImageCacheManager.displayFile(cover, holder.image, null);
			
			holder.title.setText(album.getName());
			
			return convertView;
		}
	}
}
