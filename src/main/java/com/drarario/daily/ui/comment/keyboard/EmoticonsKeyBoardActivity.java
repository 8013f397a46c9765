/*
 * An activity that hosts the emoticon keyboard bar and echoes each sent message into a plain
 * TextView and two emoji-rendering views, so their output can be compared. onCreate binds the
 * views, fills the emoji sample and count labels, and wires the keyboard through setupKeyboard.
 * Taps on the keyboard adapter reach emoticonClickListener, which inserts emoji text at the cursor
 * or sends image items at once. The send button passes the field's text to sendMessage, which
 * keeps the latest non-empty text in lastSentText. onPause resets the bar so the soft keyboard and
 * panels close.
 */
package com.drarario.daily.ui.comment.keyboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;

import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.github.rockerhieu.emojicon.emoji.Emojicon;
import io.github.rockerhieu.emojicon.emoji.Objects;
import io.github.rockerhieu.emojicon.emoji.People;
import io.github.rockerhieu.emojicon.emoji.Places;
import io.github.rockerhieu.emojicon.emoji.Symbols;
import io.github.rockerhieu.emojicon.emojicon.EmojiTextView;

import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

public class EmoticonsKeyBoardActivity extends AppCompatActivity implements FuncLayout.OnFuncKeyBoardListener {

	@butterknife.Bind(R.id.emoji_count)
	TextView emojiCountView;

	@butterknife.Bind(R.id.tv_textview)
	TextView tvTextView;

	@butterknife.Bind(R.id.tv_emoji)
	EmojiTextView tvEmojiTextView;

	@butterknife.Bind(R.id.tv_emojicon)
	EmojiconTextView tvEmojiconTextView;

	@butterknife.Bind(R.id.tv_apple_emoji)
	EmojiTextView tvAppleEmojiTextView;

	@butterknife.Bind(R.id.update_apple_emoji)
	TextView tvUpdateAppleEmoji;

	@butterknife.Bind(R.id.ek_bar)
	ImageTextMixEmoticonsKeyBoard ekBar;

	@butterknife.Bind(R.id.toolbar)
	Toolbar toolbar;

	/**
	 * Holds the latest non-empty message; only sendMessage sets it, so it stays null until the
	 * first send.
	 */
	private String lastSentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emoticons_keyboard_test);

		// Binding must follow setContentView and come before any use of the annotated fields, or
		// those fields are still null.
		ButterKnife.bind(this);

		toolbar.setTitle("Simple Chat userdef Keyboard");
		setupViews();

		// Builds a "People" header followed by every People emoji joined with no separators.
		StringBuilder sb = new StringBuilder();
		sb.append("People\n");
		for (Emojicon e : People.DATA) {
			sb.append(e.getEmoji());
		}
		tvAppleEmojiTextView.setText(sb);

		tvUpdateAppleEmoji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(lastSentText)){
				}
			}
		});

		StringBuilder sbEmoji = new StringBuilder();
		sbEmoji.append("EmojiSource: ").append(0).append("\n");
		// Sums the sizes of five category arrays; for example, category sizes of 10, 20, 30, 40
		// and 50 make the label read "Emojicon: 150".
		int emoticonCount = People.DATA.length + Objects.DATA.length + io.github.rockerhieu.emojicon.emoji.Nature.DATA.length + Places.DATA.length + Symbols.DATA.length;
		sbEmoji.append("Emojicon: ").append(emoticonCount);
		emojiCountView.setText(sbEmoji.toString());
	}

	private void setupViews() {
		setupKeyboard();
	}

	private void setupKeyboard() {
		EmoticonsKeyboardHelper.initEditText(ekBar.getEtChat());
		// The adapter is given emoticonClickListener, so taps on keyboard items arrive in
		// onEmoticonClick below.
		ekBar.setAdapter(EmoticonsKeyboardHelper.createAdapter(this, emoticonClickListener));//设置适配器
		//底部栏操作事件监听
		ekBar.addOnFuncKeyBoardListener(this);//表情和更多按钮事件等监听
		ekBar.getEtChat().setOnSizeChangedListener(new EmoticonsEditText.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int ow, int oh) {
				onLayoutChanged();
			}
		});
		// The text is read before the field is cleared; if the order were reversed, sendMessage
		// would get an empty string and drop it.
		ekBar.getBtnSend().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(ekBar.getEtChat().getText().toString());
				ekBar.getEtChat().setText("");
			}
		});

	}

	/**
	 * Send message
	 */
	private void sendMessage(String message) {
		// Null or empty messages change nothing, so lastSentText keeps its previous value.
		if (!TextUtils.isEmpty(message)) {
			lastSentText = message;
			tvTextView.setText("TextView:\n" + lastSentText);
			tvEmojiTextView.setText("EmojiTextView:\n" + lastSentText);
			tvEmojiconTextView.setText("EmojiconTextView:\n" + lastSentText);
			Log.d("", "OnSendBtnClick: " + message);
			ToastUtil.show("OnSendBtnClick: " + message);

			onLayoutChanged();
		}
	}

	/**
	 * Send image
	 */
	private void sendImageMessage(String path) {
		// Image sends reuse sendMessage with a prefix, so the path "a.png" shows up as
		// "[img]a.png" in all three views.
		if (!TextUtils.isEmpty(path)) {
			sendMessage("[img]" + path);
		}
	}

	/**
	 * ekBar is read only inside the callback, so it is already bound by the time a tap arrives,
	 * even though this field is set up before onCreate.
	 */
	sj.keyboard.interfaces.EmoticonClickListener emoticonClickListener = new sj.keyboard.interfaces.EmoticonClickListener() {

		@Override
		public void onEmoticonClick(Object actionData, int actionType, boolean isDelBtn) {
			// The delete key takes priority, and its actionData is ignored.
			if (isDelBtn) {
				EmoticonsKeyboardHelper.deleteEmoticon(ekBar.getEtChat());
			} else {
				if (actionData == null) {
					return;
				}
				if (actionType == KeyboardItemType.IMAGE_TYPE) {
					if (actionData instanceof sj.keyboard.data.EmoticonEntity) {
						String path = ((sj.keyboard.data.EmoticonEntity) actionData).getIconUri();
						sendImageMessage(path);
					}
				} else {
					// Only Emojicon and EmoticonEntity supply text; any other object leaves
					// content null and the tap does nothing.
					String content = null;
					if (actionData instanceof Emojicon) {
						content = ((Emojicon) actionData).getEmoji();
					} else if (actionData instanceof sj.keyboard.data.EmoticonEntity) {
						content = ((sj.keyboard.data.EmoticonEntity) actionData).getContent();
					}
					if (TextUtils.isEmpty(content)) {
						return;
					}
					// Inserts at the selection start, so with a range selected the content goes in
					// front of it and the selected text is kept.
					int index = ekBar.getEtChat().getSelectionStart();
					Editable editable = ekBar.getEtChat().getText();
					editable.insert(index, content);
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Resetting here closes the soft keyboard and hides the panels, so they are not left open
		// while the activity is paused.
		ekBar.reset();
	}

	private void onLayoutChanged() {
	}

	@Override
	public void OnFuncPop(int keyboardHeight) {
		onLayoutChanged();
	}

	@Override
	public void OnFuncClose() {
	}
}
