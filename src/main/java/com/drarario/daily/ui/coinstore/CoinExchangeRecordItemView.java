/*
 * A list row that shows one exchange record: cover image, title, formatted coin count and time.
 * Every constructor inflates the layout into this RelativeLayout, after which setData fills the
 * views from a Gold and starts loading the cover through ImageLoader2.
 */
package com.drarario.daily.ui.coinstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Gold;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

public class CoinExchangeRecordItemView extends RelativeLayout {

	private Gold mGold;
	private Context mContext;

	private ImageView avatarImageView;
	private TextView coinTitle;
	private TextView coinCount;
	private TextView userExpTime;

	private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();
	private DisplayOptions options = new DisplayOptions.OptionsBuilder() //
			.setFailResId(R.drawable.avatar_default_170) //
			.setLoadingResId(R.drawable.avatar_default_170) //
			.build();

	private OnExpCoinOperatorListener mOnExpCoinOperatorListener;

	public CoinExchangeRecordItemView(Context context) {
		super(context);
		// Assigned before initView because the inflation there uses it; every constructor keeps
		// this order.
		mContext = context;
		initView();
	}

	public CoinExchangeRecordItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public CoinExchangeRecordItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
	}

	public interface OnExpCoinOperatorListener {
		void onExpCoinOperate(String targetUid);
	}

	public void setData(Gold gold) {
		// A null record is ignored, and the views keep whatever they showed before.
		if (null != gold) {
			mGold = gold;
			coinTitle.setText(mGold.title);
			
			// The coin value is turned into a string before it goes into the resource format.
			String coinCountStr = String.format(
					getResources().getString(R.string.s_consumption_coin_count),
					mGold.coin+"");
			coinCount.setText(coinCountStr);
			userExpTime.setText(mGold.time);

			// This view's own DisplayConfig is refilled on each setData, with the avatar default
			// image shown while loading and on failure.
			mDisplayConfig.type = 1;
			mDisplayConfig.url = mGold.cover;
			mDisplayConfig.imageView = avatarImageView;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}

	protected void initView() {
		// attachToRoot is true, so the layout's views become children of this view and the
		// returned view is this one.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_coin_exp_record_item, this, true);
		
		avatarImageView = (ImageView) view.findViewById(R.id.avatar);
		coinTitle = (TextView) view.findViewById(R.id.coin_title);
		coinCount = (TextView) view.findViewById(R.id.coin_count);
		userExpTime = (TextView) view.findViewById(R.id.user_exp_time);
	}

	public void setOnExpCoinOperatorListener(OnExpCoinOperatorListener listener) {
		mOnExpCoinOperatorListener = listener;
	}
}
