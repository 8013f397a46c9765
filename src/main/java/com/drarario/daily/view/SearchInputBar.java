/*
 * A search bar that inflates its own layout with a scan icon, a keyword field and a search button,
 * and sends taps to one registered OnSearchListener. A scan tap calls onScanClick. A search tap
 * reads the field's text and shows a toast if it is empty; otherwise it passes the text to
 * onSearch. With no listener set, taps do nothing beyond that toast.
 */
package com.drarario.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.util.StringUtils;

/**
 * 搜索输入框
 */
public class SearchInputBar extends RelativeLayout {
    // 上下文
    private Context mContext;
    // 接口对象
    private OnSearchListener mOnSearchListener;

    // 扫描按钮
    private ImageView mImageViewScan;
    // 关键字输入框
    private EditText mEdittextKeyword;
    // 搜索按钮
    private Button mBtnSearch;

    /**
     * 构造函数
     * @param context 上下文
     */
    public SearchInputBar(Context context) {
        super(context);
        // mContext is set before initViews because initViews inflates the layout through it.
        this.mContext = context;
        initViews();
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性
     */
    public SearchInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性
     * @param defStyle 默认样式
     */
    public SearchInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // With attachToRoot true the inflated children are added to this bar and the call returns
        // the bar itself, so the findViewById lookups below search inside it.
        View view = layoutInflater.inflate(R.layout.view_custom_search_input_bar, this, true);

        mImageViewScan = (ImageView) view.findViewById(R.id.input_scan);
        mImageViewScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be set after construction or never, so each tap checks it at
                // click time.
                if (mOnSearchListener != null) {
                    mOnSearchListener.onScanClick();
                }
            }
        });
        mEdittextKeyword = (EditText) view.findViewById(R.id.input_keyword);
        mBtnSearch = (Button) view.findViewById(R.id.input_search);
        mBtnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, not cached, so it reflects whatever the user typed
                // last.
                String keyword = mEdittextKeyword.getText().toString();
                // An empty keyword stops here with a toast, so onSearch is never called with empty
                // input.
                if (StringUtils.isEmpty(keyword)) {
                    ToastUtil.showToast(R.string.s_search_empty_keyword);
                    return;
                }
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearch(keyword);
                }
            }
        });
    }

    /**
     * 设置是否显示扫描按钮
     */
    public void setScanEnable(boolean isEnable) {
        if (isEnable) {
            mImageViewScan.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the layout reclaims the icon's space when scanning is
            // disabled.
            mImageViewScan.setVisibility(View.GONE);
        }
    }

    /**
     * 关键字
     */
    public void setKeyWordHint(String hint) {
        mEdittextKeyword.setHint(hint);
    }

    /**
     * 搜索事件监听
     */
    public interface OnSearchListener {
        void onScanClick();
        void onSearch(String keyword);
    }

    /**
     * 设置搜索事件监听
     */
    public void setOnSearchListener(OnSearchListener onSearchListener) {
        // Holds a single listener; a later call replaces it, and passing null silences both
        // callbacks.
        this.mOnSearchListener = onSearchListener;
    }

}
