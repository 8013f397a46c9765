/*
 * Full-screen photo pager with a title bar holding back and download buttons, a "current/total"
 * label and a pull-back panel that closes the screen. A subclass fills photos, position and post,
 * then calls updatePositionText and setupPager. Each page is a PhotoPreview, and tapping its image
 * also closes the screen.
 */
package com.drarario.daily.ui.photopicker;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.PullBackPanelLayout;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.download.file.DownloadManager2;
import com.drarario.daily.ui.photopicker.model.PhotoModel;
import com.drarario.daily.view.TitleBar;

import java.util.List;

public class BasePhotoPreviewActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, PullBackPanelLayout.PullBackCallback {

	/**
	 * Public so that subclasses can enable its buttons once their data is known.
	 */
	public TitleBar previewTitleBar;

	private ViewPager viewPager;

	private PullBackPanelLayout pullBackPanel;
	private TextView positionText;

	/** PullBackPanelLayout.PullBackCallback **/
	@Override
	public void onPullStart() {
	}

	@Override
	public void onPulling(float percent) {

	}

	@Override
	public void onPullRelease() {
	}

	@Override
	public void onPullClose() {
		// Pulling the panel all the way closes the screen.
		finishActivity();
	}

	/**
	 * Passed to the download manager along with the current image path.
	 */
	protected Post post;

	protected boolean isInitialized;

	protected List<PhotoModel> photos;
	/**
	 * Index of the current page; it is set by onPageSelected and read by the download action and
	 * the position label.
	 */
	protected int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photopreview);

		previewTitleBar = (TitleBar) findViewById(R.id.title_bar);
		// Buttons start disabled; a subclass enables them after loading its data.
		previewTitleBar.setButtonEnable(false, false);
		previewTitleBar.setLeftImageRes(R.drawable.preview_back_icon);
		previewTitleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		previewTitleBar.setRightImageRes(R.drawable.download_icon);
		previewTitleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no list or no entry at the current index, only a toast is shown.
				if(null == photos || null == photos.get(position)){
					ToastUtil.showToast(getString(R.string.s_error_post_image_get));
					return;
				}
				String imagePath = photos.get(position).getPath();
				// The image number passed is one-based, so page 0 is image 1.
				DownloadManager2.getInstance().downloadImage(post, imagePath, position + 1);
			}
		});
		previewTitleBar.setTitleColor(R.color.color_white_no_1_all_textcolor);
		previewTitleBar.background(R.color.transparent);
		previewTitleBar.bottomLineEnable(false);
		previewTitleBar.setTitle("");

		viewPager = (ViewPager) findViewById(R.id.vp_base_app);
		// Keeps up to three pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);

		pullBackPanel = (PullBackPanelLayout) findViewById(R.id.pull_back_panel);
		pullBackPanel.setCallback(this);

		positionText = (TextView) findViewById(R.id.preview_position);
	}

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};

	/**
	 * The adapter must be set before setCurrentItem so the requested page exists; photos should
	 * already be assigned.
	 */
	protected void setupPager() {
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
	}

	@Override
	public void onPageSelected(int position) {
		// The parameter shadows the field, so this keeps the field in step with the visible page.
		this.position = position;
		updatePositionText();
	}

	protected void updatePositionText() {
		// Page 0 of 5 shows "1/5"; photos must be non-null here.
		positionText.setText((position + 1) + "/" + photos.size());
	}

	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return instantiatePage(container, position);
		}

		@Override
		public int getCount() {
			// Reports no pages until photos is assigned.
			return photos == null ? 0 : photos.size();
		}

		public View instantiatePage(ViewGroup container, int position) {
			// A fresh page is built for each position; taps on its image run closeClickListener.
			PhotoPreview photoPreview = new PhotoPreview(getApplicationContext());
			((ViewPager) container).addView(photoPreview);
			photoPreview.loadImage(photos.get(position));
			photoPreview.setOnClickListener(closeClickListener);
			return photoPreview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself serves as the key object returned from instantiateItem.
			return view == object;
		}
	};

}
