/*
 * Feeds a grid of topic cards, each with a square cover, a name, two text fields, an update-count
 * badge and a lock overlay. Callers fill it through setTopics, which refills the held list in
 * place, and getView binds each card and routes taps to the registered OnItemClickListener.
 * clearUpdatedNums zeroes one topic's badge on the main thread and refreshes the view. One image
 * config object is shared by all cards, so each bind rewrites its fields before calling the
 * loader.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.ScreenUtils;

/**
 * 学院适配器
 * */
public class AcademyAdapter extends BaseAdapter {

	/**
	 * Created once and only cleared and refilled, so a list obtained from getTopics stays the one
	 * the adapter shows.
	 */
	private Topics topics = new Topics();

	private Context context;
	private int defaultCoverRes = R.drawable.cover_default_120;

	public AcademyAdapter(Context c) {
		context = c;
		padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_recommend_topic_padding);
		// Field initializers run before this body, so the later "= 0" declarations do not undo
		// these values. Example: a 1080 px screen with 15 px padding gives (1080 - 90) / 2 = 495
		// px per cover.
		itemSize = (ScreenUtils.getScreenWidth(context) - 6 * padding) / 2;
	}

	public Topics getTopics() {
		return topics;
	}

	public void clear() {
		if (topics != null) {
			topics.clear();
		}
	}

	/**
	 * Empties the held list and copies in ts; nothing here notifies the view, so the caller must
	 * call notifyDataSetChanged.
	 */
	public void setTopics(Topics ts, boolean reset) {
		if (topics != null) {
			topics.clear();
		}
		topics.addAll(ts);
	}

	public void clearUpdatedNums(final Topic clearTopic) {
		if (clearTopic == null || topics == null) {
			return;
		}

		// Both the change to the topic and notifyDataSetChanged are posted to the main looper, so
		// they run on the UI thread that reads the list in getView.
		new MainThreadHandler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Topic t : topics) {
					// Topics are matched by id rather than by reference, so a copy of the topic
					// from another screen still clears the right entry; only the first match is
					// changed.
					if (t.id == clearTopic.id) {
						t.updatedNums = 0;
						break;
					}
				}
				AcademyAdapter.this.notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_academy_layout, null);
			holder = new ViewHolder();
			holder.box = convertView.findViewById(R.id.image_box);
			holder.cover = (ImageView) convertView.findViewById(R.id.academy_image_iv);
			holder.name = (TextView) convertView.findViewById(R.id.academy_name_tv);
			holder.nums = (TextView) convertView.findViewById(R.id.academy_nums);
			holder.leftContent = (TextView) convertView.findViewById(R.id.academy_left_content_tv);
			holder.rightContent = (TextView) convertView.findViewById(R.id.academy_right_content_tv);

			holder.lock = (View) convertView.findViewById(R.id.image_lock);
			holder.levelLimit = (TextView) convertView.findViewById(R.id.academy_level_limit);

			// The cover is made square at itemSize once per inflated view; recycled views keep
			// that size.
			ViewGroup.LayoutParams coverLp = holder.cover.getLayoutParams();
			coverLp.width = itemSize;
			coverLp.height = itemSize;
			holder.cover.setLayoutParams(coverLp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Topic t = topics.get(position);

		// Badge text example: 5 shows "5", 150 shows "99+", and 0 hides the badge through the next
		// visibility check.
		String num = t.updatedNums + "";
		if (t.updatedNums > 99) {
			num = "99+";
		}
		holder.nums.setText(num);
		holder.nums.setVisibility(t.updatedNums > 0 ? View.VISIBLE : View.GONE);

		String levelTip = context.getResources().getString(R.string.s_user_xueyuan_level_limit);

		holder.levelLimit.setText(String.format(levelTip, t.levelLimit + ""));

		// imageParams is shared by every card, so all four fields must be set for this card before
		// display is called.
		imageParams.tag = getClass().getName();
		imageParams.url = t.cover;
		imageParams.imageView = holder.cover;
		imageParams.options = imageOptions;
		ImageLoader2.display(context, imageParams);

		holder.name.setText(t.name);
		holder.leftContent.setText(t.textMarginLeft);
		holder.rightContent.setText(t.textMarginRight);

		// A new listener is set on each bind so a recycled view reports the topic and position it
		// shows now, not an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, t, position);
				}
			}
		});

		// The lock and level tip first follow the topic's own locked flag.
		boolean isLocked = t.isLocked();
		holder.levelLimit.setVisibility(isLocked ? View.VISIBLE : View.GONE);
		holder.lock.setVisibility(isLocked ? View.VISIBLE : View.GONE);
		// a logged-in user whose level reaches the limit sees the topic unlocked
		if (isLocked && UserManager.getInstance().isLoggedIn()) {
			// Example: level 3 against a limit of 5 keeps the lock shown; level 5 or higher hides
			// both the lock and the tip.
			int currentLevel = UserManager.getInstance().getUserLevel();
			boolean levelUnlock = (currentLevel >= t.levelLimit);
			holder.levelLimit.setVisibility(levelUnlock ? View.GONE : View.VISIBLE);
			holder.lock.setVisibility(levelUnlock ? View.GONE : View.VISIBLE);
		}

		return convertView;
	}

	final int type = 1;

	/**
	 * Built once per adapter with the default cover as both resource arguments; getView only swaps
	 * tag, url, view and options on it.
	 */
	protected ImageLoader2.DisplayConfig imageParams = new ImageLoader2.DisplayConfig(type, defaultCoverRes, defaultCoverRes);
	/**
	 * The same default cover is used while loading and when loading fails.
	 */
	protected DisplayOptions imageOptions = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_120)
			.setLoadingResId(R.drawable.cover_default_120).build();

	private int itemSize = 0;
	private int padding = 0;

	private static class ViewHolder {
		public View box;
		public ImageView cover;
		public TextView name;
		public TextView nums;
		public TextView leftContent;
		public TextView rightContent;
		public View lock;
		public TextView levelLimit;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	/**
	 * Stays null until setOnItemClickListener is called; taps are ignored while it is null.
	 */
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(View view, Topic topic, int position);
	}
}
