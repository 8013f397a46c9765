/*
 * Shows a list of images in a RecyclerView, each drawn by an InputImageItemView, and forwards
 * delete taps to the OnImageOperatorListener set through setCommentAdapter. setImages replaces the
 * list, and appendImages adds to it and redraws. Every row uses the same view type, so binding
 * only sets the model and a fresh listener on the row view.
 */
package com.drarario.daily.ui.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.ui.post.ImageURLModel;
import com.drarario.daily.util.Logger;

import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = ImageListAdapter.class.getSimpleName();

	private Context context;
	private ArrayList<ImageURLModel> images = new ArrayList<ImageURLModel>();
	private String title;
	private String subtitle;
	private LayoutInflater inflater = null;

	public ImageListAdapter(Context context) {
		super();
		Logger.debug(TAG, "TransformAdapter: " + getClass().getName());
		this.context = context;
		inflater = LayoutInflater.from(context);
		images.clear();
	}

	@Override
	public int getItemCount() {
		int size = getImageCount();
		return size;
	}

	public int getImageCount() {
		return images == null ? 0 : images.size();
	}

	/**
	 * Returns null for an empty list, but an index past the end of a non-empty list still throws.
	 */
	public ImageURLModel getImage(int position) {
		Logger.debug(TAG, "getItem pos " + position);
		if (images == null || images.size() == 0) {
			return null;
		}
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private final static int VIEW_TYPE_IMAGE = 2;

	@Override
	public int getItemViewType(int position) {
		// With a single type, onCreateViewHolder always builds an InputImageItemView.
		int type = VIEW_TYPE_IMAGE;
		return type;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createImageViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindImageViewHolder(holder, position);
	}

	private RecyclerView.ViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = new ImageViewHolder(createItemView(viewType));
		return viewHolder;
	}

	private void bindImageViewHolder(RecyclerView.ViewHolder holder, int position) {
		int itemViewType = getItemViewType(position);
		ImageViewHolder viewHolder = (ImageViewHolder) holder;
		ImageURLModel model = this.getImage(position);
		
		if(null == viewHolder){
			return;
		}
		
		// Exceptions thrown while binding are printed and not rethrown.
		try {
			if (viewHolder.imageView != null) {
				viewHolder.imageView.setData(model);
				// The listener is replaced on each bind. onImageClick does nothing, and
				// onImageDelete is passed on as onImageOperate with the row's view only when a
				// listener has been set.
				viewHolder.imageView.setOnImageOperatorListener(new InputImageItemView.ImageOperatorListener() {
					@Override
					public void onImageClick(ImageURLModel model) {
					}
					@Override
					public void onImageDelete(ImageURLModel model) {
						if (commentAdapter != null) {
							commentAdapter.onImageOperate(viewHolder.imageView, model);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View createItemView(int type) {
		return createImageItemView();
	}

	private View createImageItemView() {
		return new InputImageItemView(context);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Clears first, then copies the new images. When the new list is null or empty, the old images
	 * are dropped without notifyDataSetChanged, so the RecyclerView is not told of the change.
	 */
	public void setImages(ArrayList<ImageURLModel> images) {
		Logger.debug(TAG, "addToBeforeFlush");
		if (this.images != null) {
			this.images.clear();
		}

		if (images != null && !images.isEmpty()) {
			appendImages(images);
		}
	}

	public void appendImages(ArrayList<ImageURLModel> images) {
		Logger.debug(TAG, "addToTail");
		if (images != null) {
			// Locks the caller's list while copying it, so other code that synchronizes on that
			// same list cannot change it mid-copy; an empty list adds and redraws nothing.
			synchronized (images) {
				if (images != null && !images.isEmpty()) {
					this.images.addAll(images);
					this.notifyDataSetChanged();
				}
			}
		}
	}
	
	public void clearImages() {
		if (this.hasImages()) {
			this.images.clear();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Out-of-range positions are ignored. No notify call is made here, so the caller must refresh
	 * the RecyclerView.
	 */
	public void removeImage(int position) {
		if (position >=0 && position < images.size()) {
			images.remove(position);
		}
	}
	
	public boolean hasImages() {
		return this.images != null && !this.images.isEmpty(); 
	}

	/**
	 * Receives delete requests as onImageOperate with the image view and its model; this adapter
	 * never calls onImageClick on it.
	 */
	private OnImageOperatorListener commentAdapter;

	public void setCommentAdapter(OnImageOperatorListener commentAdapter) {
		this.commentAdapter = commentAdapter;
	}

	public interface OnImageOperatorListener {
		public void onImageClick(View view);
		public void onImageOperate(View view, ImageURLModel model);
	}

	public static class ImageViewHolder extends RecyclerView.ViewHolder {

		public InputImageItemView imageView;

		public ImageViewHolder(View view) {
			super(view);
			// A null view leaves imageView null, and bindImageViewHolder then skips binding.
			if (view != null) {
				imageView = (InputImageItemView) view;
			}
		}
	}
}
