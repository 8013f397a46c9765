// Stand-in for XhsEmoticonsKeyboard's XhsEmoticonsKeyBoard (sj.keyboard, not served here): the
// comment input bar with its function panels. A subclass inflates the bar (inflateKeyboardBar)
// and the emoticon panel (inflateFunc); the views are then found by the id names the library
// uses: btn_voice_or_text, btn_voice, et_chat, btn_face, btn_multimedia, btn_send, ly_kvml.
// setAdapter lays the emoticons out in a grid at the top of the emoticon panel.
package sj.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.github.rockerhieu.emojicon.emoji.Emojicon;
import sj.keyboard.adapter.PageSetAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.AutoHeightLayout;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

public class XhsEmoticonsKeyBoard extends AutoHeightLayout implements View.OnClickListener, FuncLayout.OnFuncChangeListener {

	public static final int FUNC_TYPE_EMOTION = -1;
	public static final int FUNC_TYPE_APPPS = -2;

	protected LayoutInflater mInflater;
	protected ImageView mBtnVoiceOrText;
	protected Button mBtnVoice;
	protected EmoticonsEditText mEtChat;
	protected ImageView mBtnFace;
	protected ImageView mBtnMultimedia;
	protected Button mBtnSend;
	protected FuncLayout mLyKvml;
	private View mEmoticonFuncView;

	public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		inflateKeyboardBar();
		initView();
		initFuncView();
	}

	/** The bar's layout; subclasses inflate theirs into this view. */
	protected void inflateKeyboardBar() {
	}

	/** The emoticon panel; subclasses inflate theirs. */
	protected View inflateFunc() {
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(String idName) {
		int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
		return id == 0 ? null : (T) findViewById(id);
	}

	protected void initView() {
		mBtnVoiceOrText = find("btn_voice_or_text");
		mBtnVoice = find("btn_voice");
		mEtChat = find("et_chat");
		mBtnFace = find("btn_face");
		mBtnMultimedia = find("btn_multimedia");
		mBtnSend = find("btn_send");
		mLyKvml = find("ly_kvml");
		for (View v : new View[] { mBtnVoiceOrText, mBtnFace, mBtnMultimedia }) {
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	protected void initFuncView() {
		mEmoticonFuncView = inflateFunc();
		if (mLyKvml != null) {
			mLyKvml.addFuncView(FUNC_TYPE_EMOTION, mEmoticonFuncView);
			mLyKvml.setOnFuncChangeListener(this);
		}
		initEditView();
	}

	protected void initEditView() {
		if (mEtChat == null) {
			return;
		}
		mEtChat.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mEtChat.isFocused()) {
					mEtChat.setFocusable(true);
					mEtChat.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
		mEtChat.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mBtnSend != null && mBtnMultimedia != null) {
					boolean hasText = !TextUtils.isEmpty(s);
					mBtnSend.setVisibility(hasText ? VISIBLE : GONE);
					mBtnMultimedia.setVisibility(hasText ? GONE : VISIBLE);
				}
			}
		});
	}

	/**
	 * Unlike the library's paged emoticon view with a page indicator and a tool bar, this stub
	 * adds one flat grid of seven columns holding every emoticon of every page set. A click always
	 * reports false for the delete flag, since no delete button is shown.
	 */
	public void setAdapter(PageSetAdapter pageSetAdapter) {
		if (!(mEmoticonFuncView instanceof ViewGroup) || pageSetAdapter == null) {
			return;
		}
		final List<Object> items = new ArrayList<Object>();
		final List<PageSetAdapter.PageSet> owners = new ArrayList<PageSetAdapter.PageSet>();
		for (PageSetAdapter.PageSet set : pageSetAdapter.getPageSetList()) {
			for (Object o : set.emoticons) {
				items.add(o);
				owners.add(set);
			}
		}
		GridView grid = new GridView(getContext());
		grid.setNumColumns(7);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
				Object o = items.get(position);
				tv.setText(o instanceof Emojicon ? ((Emojicon) o).getEmoji()
						: o instanceof EmoticonEntity ? ((EmoticonEntity) o).getContent() : String.valueOf(o));
				tv.setTextSize(22);
				tv.setGravity(android.view.Gravity.CENTER);
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PageSetAdapter.PageSet set = owners.get(position);
				if (set.listener != null) {
					set.listener.onEmoticonClick(items.get(position), set.actionType, false);
				}
			}
		});
		((ViewGroup) mEmoticonFuncView).addView(grid, 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected void showText() {
		mEtChat.setVisibility(VISIBLE);
		mBtnFace.setVisibility(VISIBLE);
		mBtnVoice.setVisibility(GONE);
	}

	protected void showVoice() {
		mEtChat.setVisibility(GONE);
		mBtnFace.setVisibility(GONE);
		mBtnVoice.setVisibility(VISIBLE);
		reset();
	}

	/**
	 * Unlike the library, where this method swaps the voice/text button's icon to match which mode
	 * is shown, this stub leaves it empty, so the icon never changes.
	 */
	protected void checkVoice() {
	}

	protected void toggleFuncView(int key) {
		showText();
		mLyKvml.toggleFuncView(key, mIsSoftKeyboardPop, mEtChat);
	}

	protected void setFuncViewHeight(int height) {
		mLyKvml.updateHeight(height);
	}

	public void reset() {
		EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
		mLyKvml.hideAllFuncView();
	}

	@Override
	public void onFuncChange(int key) {
		checkVoice();
	}

	@Override
	public void OnSoftPop(int height) {
		super.OnSoftPop(height);
		mLyKvml.updateHeight(height);
		onFuncChange(FuncLayout.DEF_KEY);
	}

	@Override
	public void OnSoftClose() {
		super.OnSoftClose();
		if (mLyKvml.isOnlyShowSoftKeyboard()) {
			reset();
		} else {
			onFuncChange(mLyKvml.getCurrentFuncKey());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnVoiceOrText) {
			if (mEtChat.isShown()) {
				showVoice();
			} else {
				showText();
				EmoticonsKeyboardUtils.openSoftKeyboard(mEtChat);
			}
		} else if (v == mBtnFace) {
			toggleFuncView(FUNC_TYPE_EMOTION);
		} else if (v == mBtnMultimedia) {
			toggleFuncView(FUNC_TYPE_APPPS);
		}
	}

	public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener l) {
		mLyKvml.addOnKeyBoardListener(l);
	}

	public void removeOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener l) {
		mLyKvml.removeOnKeyBoardListener(l);
	}

	public EmoticonsEditText getEtChat() {
		return mEtChat;
	}

	public Button getBtnSend() {
		return mBtnSend;
	}
}
