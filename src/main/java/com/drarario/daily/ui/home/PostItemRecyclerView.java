/*
 * Renders a post as a card for a two-column grid: a medium-size image, a title line, read and like
 * counts, and a type label. initView only looks the views up. setData fills the text, sizes the
 * image box to half the screen width less padding with a height set by the image's aspect ratio,
 * and loads the medium image at exactly that size. setImageLoader has to run before setData,
 * because the image load passes mImageLoader to ImageLoader2.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;

public class PostItemRecyclerView extends PostItemView {

	private final static String TAG = "PostItemVideoView";
	Context mContext = null;

	private TextView mStickTopView;
	private ImageView mTopicImg;
	private TextView mExcerptTextView;
	private TextView mTypeTextView;
	private TextView mReadCountTextView;
	private TextView mLikedCountTextView;
	private ViewGroup mImageBox;
	private ImageView mVideoPlay;

	private boolean mInit = false;
	private in.srain.cube.image.ImageLoader mImageLoader;
	Post mPost;
	private float mScale = -1;

	public PostItemRecyclerView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PostItemRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public PostItemRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}
	
	@Override
	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
		mImageLoader = imageLoader;
		mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}
	
	/**
	 * 设置列表项数据
	 */
	@Override
	public void setData(Post post, String oriRequest) {
		if (post != null) {
			mPost = post;
			if(mPost.isStickTop()){
				mStickTopView.setVisibility(GONE);
			}else{
				mStickTopView.setVisibility(GONE);
			}

			// The title falls back to the excerpt, and the line is hidden when both are empty.
			String showTitle = post.title;
			if (StringUtils.isEmpty(showTitle)) {
				showTitle = post.excerpt;
			}
			mExcerptTextView.setText(showTitle);
			mExcerptTextView.setVisibility(StringUtils.isEmpty(showTitle) ? View.GONE : View.VISIBLE);
			mReadCountTextView.setText(getReadCount(post.readCnt));
			
			String likeName = getContext().getString(R.string.s_post_liked_count);
			likeName = String.format(likeName, "" + post.likeCnt);
			mLikedCountTextView.setText(likeName);
			mTypeTextView.setText(typeLable(post));
			mTypeTextView.setVisibility(typeEnable(post) ? VISIBLE : GONE);
			
			// mScale is height over width, since imgW holds the height. When either dimension is
			// missing, the card is square with a scale of 1. For example, 800 tall by 400 wide
			// gives 2.0.
			int imgW = mPost.imageHeight;
			int imgH = mPost.imageWidth;
			if(imgW > 0 && imgH > 0){
				mScale = (float) imgW / (float) imgH;
			}else{
				imgW = 1;
				imgH = 1;
				mScale = 1;
			}
			
			int padding = (int) getResources().getDimension(R.dimen.dimen_recycler_padding);
			// Integer division splits the remaining width between two columns. For example, a 1080
			// px screen with 24 px padding gives w = 528, and a scale of 1.5 gives h = 792.
			int w = (ScreenUtils.getScreenWidth(mContext) - padding) / 2;
			int h = (int) (w * mScale);
			
			ViewGroup.LayoutParams lp = mImageBox.getLayoutParams();
			lp.width = w;
			lp.height = h;
			mImageBox.setLayoutParams(lp);
			Logger.debug("scale", "params image: h*w = " + imgW + "*" + imgH);

			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.url = mPost.imageMedium;
			mDisplayConfig.imageView = mTopicImg;
			mDisplayConfig.imageLoader = this.mImageLoader;
			mDisplayConfig.options = options;
			mDisplayConfig.width = w;
			mDisplayConfig.height = h;
			ImageLoader2.display(getContext(), mDisplayConfig);

			mVideoPlay.setVisibility(View.GONE);
			// The play icon always ends hidden, but its click listener is still set on each bind.
			mVideoPlay.setOnClickListener(new VideoPlayClickListener(this));
		}
	}

	@Override
	public void setBeenRead(boolean isRead) {

	}
	
	/**
	 * Returns true only for the types video, gif or album, compared without case. Any other or
	 * empty type hides the label.
	 */
	public boolean typeEnable(Post post){
		boolean isVideo = "video".equalsIgnoreCase(post.type);
		boolean isGif = "gif".equalsIgnoreCase(post.type);
		boolean isAlbum = "album".equalsIgnoreCase(post.type);
		return !TextUtils.isEmpty(post.type) && (isVideo || isGif || isAlbum);
	}
	
	/**
	 * The article label is the default, so an unknown type still yields text even though
	 * typeEnable keeps it hidden.
	 */
	public String typeLable(Post post){
		String typeName = getContext().getString(R.string.s_post_type_article);
		boolean isVideo = "video".equalsIgnoreCase(post.type);
		boolean isGif = "gif".equalsIgnoreCase(post.type);
		boolean isAlbum = "album".equalsIgnoreCase(post.type);
		if (isVideo) {
			typeName = getContext().getString(R.string.s_post_type_video);
		}else if(isGif){
			typeName = getContext().getString(R.string.s_post_type_gif);
		}else if(isAlbum){
			typeName = getContext().getString(R.string.s_post_type_album);
		}
		return typeName;
	}

	protected void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_post_recycler, this, true);
		mStickTopView = (TextView) view.findViewById(R.id.stick_top);
		mTopicImg = (ImageView) view.findViewById(R.id.image);
		mVideoPlay = (ImageView) view.findViewById(R.id.post_list_video_play);
		mImageBox = (ViewGroup) view.findViewById(R.id.image_box);

		mExcerptTextView = (TextView) view.findViewById(R.id.excerpt);
		mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);
		mLikedCountTextView = (TextView) view.findViewById(R.id.post_liked_count);
		mTypeTextView = (TextView) view.findViewById(R.id.post_type);
	}

}
