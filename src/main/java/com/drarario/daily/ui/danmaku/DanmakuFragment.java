/*
 * Danmaku demo screen. It inflates fragment_danmaku, makes one button start and stop a
 * LightDanmakuView, and fills a DanmakuLayout with sample items, whose animation starts after the
 * current view-creation work. Two helpers build text with an image span followed by a caption, one
 * from a local drawable and one from an icon downloaded on a background thread.
 */
package com.drarario.daily.ui.danmaku;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ui.danmaku.model.DanmakuItem;
import com.drarario.daily.ui.danmaku.LightDanmakuView;
import com.drarario.daily.ui.danmaku.v2.DanmakuLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DanmakuFragment extends SlidingBackFragment implements View.OnClickListener {
	private String[] searchEngines = { "搜狗", "百度", "腾讯", "360", "阿里巴巴", "搜狐", "网易", "新浪" };

	private List<View> viewList;
	
	private LightDanmakuView danmakuView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		
		View view = layoutInflater.inflate(R.layout.fragment_danmaku, null);
		
		// The view with id danmu must be a LightDanmakuView, or this cast throws.
		danmakuView = (LightDanmakuView)view.findViewById(R.id.danmu);
		view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label follows the state it switches to: stopping shows "开启弹幕" (turn
				// danmaku on), starting shows "关闭弹幕" (turn it off).
				if(danmakuView.isRunning()) {
					danmakuView.stop();
					((Button)v).setText("开启弹幕");
				} else {
					danmakuView.start();
					((Button)v).setText("关闭弹幕");
				}
			}
		});
		
		final DanmakuLayout danmakuLayout = (DanmakuLayout) view.findViewById(R.id.danmakuView_V2);
		// Items are set before the animation is started below.
		danmakuLayout.setDanmakuItemsData(createDanmakuItems());
		
		// Posting delays startAnimator to a later pass on the UI thread instead of running it
		// while the view is still being built.
		danmakuLayout.post(new Runnable() {

			@Override
			public void run() {
				danmakuLayout.startAnimator();
			}
		});
		return view;
	}
	
	private void loadFavicon() {
		Drawable drawable = getResources().getDrawable(R.drawable.ic_operate_item_like_normal);
		SpannableStringBuilder imageTextSpan = createImageTextSpan(drawable);
		CharSequence charSequence = imageTextSpan.toString();
		SpannableString spannableString = new SpannableString(charSequence);
		
		// The download runs on its own thread because Android forbids network access on the main
		// thread.
		new Thread() {
			@Override
			public void run() {
				InputStream inputStream = null;
				Drawable favicon = null;
				try {
					URL url = new URL("http://www.bilibili.com/favicon.ico");
					inputStream = url.openConnection().getInputStream();
					// BitmapDrawable.createFromStream returns null when the bytes can't be
					// decoded.
					favicon = BitmapDrawable.createFromStream(inputStream, "bitmap");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closing in finally frees the stream whether the decode works or throws.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				// favicon stays null when the URL, the connection or the decode fails. An
				// ImageSpan draws with the drawable's bounds, so a 100x100 px box is set before
				// the span is built.
				if (favicon != null) {
					favicon.setBounds(0, 0, 100, 100);
					createImageTextSpan(favicon);
				}
			}
		}.start();
	}
	
	/**
	 * The six characters of "bitmap" act as placeholder text that the ImageSpan draws over as the
	 * image. The text "图文混排" (mixed image and text) is added after it. A translucent background
	 * then covers all ten characters; alpha 0x8A is about 54% opacity. Because the image span is
	 * INCLUSIVE_EXCLUSIVE, text typed at its start joins the span and text typed at its end does
	 * not.
	 */
	private SpannableStringBuilder createImageTextSpan(Drawable drawable) {
		String bitmap = "bitmap";
		SpannableStringBuilder ssb = new SpannableStringBuilder(bitmap);
		ImageSpan imageSpan = new ImageSpan(drawable);
		ssb.setSpan(imageSpan, 0, bitmap.length(),  Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.append("图文混排");
		ssb.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	    return ssb;
	}
	
	public ArrayList<DanmakuItem> createDanmakuItems() {
		ArrayList<DanmakuItem> danmakuItems = new ArrayList<DanmakuItem>();
		
		// Two items are built, "我是第0个弹幕" and "我是第1个弹幕", and each gets the avatar URL that matches
		// its index.
		for (int i = 0; i < 2; i++) {
			DanmakuItem item = new DanmakuItem();
			item.text = "我是第" + i + "个弹幕";
			if (i == 0) {
				item.imageUrl = "http://images.example/usericonurl/avatar-0.jpg";
			} else if (i == 1) {
				item.imageUrl = "http://images.example/usericonurl/avatar-1.jpg";
			} else if (i == 2) {
				item.imageUrl = "http://images.example/usericonurl/avatar-2.jpg";
			} else if (i == 3) {
				item.imageUrl = "http://images.example/usericonurl/avatar-3.jpg";
			} else if (i == 4) {
				item.imageUrl = "http://images.example/usericonurl/avatar-4.jpg";
			} else if (i == 5) {
				item.imageUrl = "http://images.example/usericonurl/avatar-5.jpg";
			} else if (i == 6) {
				item.imageUrl = "http://images.example/usericonurl/avatar-6.jpg";
			} else if (i == 7) {
				item.imageUrl = "http://images.example/usericonurl/avatar-7.jpg";
			} else if (i == 8) {
				item.imageUrl = "http://images.example/usericonurl/avatar-8.jpg";
			} else {
				item.imageUrl = "http://images.example/usericonurl/avatar-6.jpg";
			}
			danmakuItems.add(item);
		}
		return danmakuItems;
	}
	
	@Override
	protected void loadData2() {
		
	}
	
	/**
	 * Does nothing; the toggle button uses the separate listener set in createContentView.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
