/*
 * Builds a horizontally scrolling row of category tabs inside a ColumnHorizontalScrollView, one
 * inflated view per Tag. It also holds a "more" button that opens the discover screen and an
 * optional module button on the left. setTags copies tags into mTags, and initCategoryTabsUI then
 * inflates one tab per tag. A tab tap restyles every tab, notifies the OnTagClickedListener and
 * hides that tab's red dot. selectTab selects and centres a tab in code. release clears the scroll
 * view's parameters and drops the references.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Tags;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.ui.ViewUtils;
import com.drarario.daily.util.ScreenUtils;

import in.srain.cube.image.ImageLoader;

public class HomeNavigationView extends RelativeLayout {

	private static final String TAG = "HomeNavigationView";
	
	private Context mContext;
	
	// 栏目切换回调接口
	private OnTagClickedListener mHomeNavigationTagClickedListener;
	
	private Tag mCurrentTag;

	// 负责加载处理图像的操作
	private ImageLoader mImageLoader;
	
	// 频道管理栏目
	private LinearLayout ll_more_columns, ll_module_columns;
	
	private ColumnHorizontalScrollView mHorizontalScrollView;
	private int columnSelectIndex = 0;
	private ImageView buttonMore;
	public ImageView shade_left;
	public ImageView shade_right;
	private RelativeLayout rl_column;
	private LinearLayout mRadioGroup_content;

    private ImageView buttonModule;
	
	private Tags mTags = new Tags();;
	private int mScreenWidth = 0;

	public HomeNavigationView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public HomeNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public HomeNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
		mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	// 更新标签数组
	public void setTags(Tags tags) {
		// Replaces rather than appends: the list is cleared first, then filled from tags, so a
		// null argument leaves it empty.
		if (mTags != null) {
			mTags.clear();
			if (tags != null) {
				mTags.addAll(tags);
			}
		}
	}

	/**
	 * Tabs are inserted at indices 0..count-1, which pushes any existing tabs after them. To
	 * rebuild the row, call clearRealCategoryTabsUI first. This must not run after release(),
	 * because the scroll view and container are null by then.
	 */
	public void initCategoryTabsUI(Activity activity) {
			mScreenWidth = ScreenUtils.getScreenWidth(activity);
			int count = mTags.size();
			// Gives the scroll view the screen width and the container, shade and column views it
			// works with, before any tabs are added.
			mHorizontalScrollView.setParam(activity, mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
			int paddingLeftRight = (int) (ScreenUtils.getDensity(mContext) * 0.0f);
			for (int i = 0; i < count; i++) {
				// Inflated without a parent; its layout params are supplied at addView below.
				View tabView = LayoutInflater.from(getContext()).inflate(R.layout.view_home_column_tab, null);
				View tabItemBox = tabView.findViewById(R.id.tab_item_box);
				// Selection, text style and fake bold follow columnSelectIndex.
				if (columnSelectIndex == i) {
					tabItemBox.setSelected(true);
				}
				
				final Tag tag = mTags.get(i);
              
				TextView tabTitle = (TextView) tabView.findViewById(R.id.tab_title);
				tabTitle.setText(tag.tagName);
				if (columnSelectIndex == i) {
					tabTitle.setTextAppearance(getContext(), R.style.top_category_scroll_view_item_text_focus);
				} else {
					tabTitle.setTextAppearance(getContext(), R.style.top_category_scroll_view_item_text);
				}
				boolean selected = i == columnSelectIndex;
				fakeBoldText(tabView, selected);
				
				// The red dot mirrors tag.redotEnable at build time. Nothing here changes that
				// flag, so a rebuild shows the dot again.
				if (tag.redotEnable) {
					showTabItemRedot(tabView, true);
				} else {
					showTabItemRedot(tabView, false);
				}
				
				tabItemBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mRadioGroup_content != null ){
							// Walks every tab in the container. Children other than the clicked
							// view get the plain style and no bold. The one identical to v gets
							// the focus style and bold, and fires the listener with its container
							// index and the tag captured when the tab was built.
							for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
								View localView = mRadioGroup_content.getChildAt(i);
								if (localView != v) {
									localView.setSelected(false);

                                    TextView tabTitle = (TextView) localView.findViewById(R.id.tab_title);
                                    tabTitle.setTextAppearance(getContext(), R.style.top_category_scroll_view_item_text);

									fakeBoldText(localView, false);
								} else {
									localView.setSelected(true);
                                    TextView tabTitle = (TextView) localView.findViewById(R.id.tab_title);
                                    tabTitle.setTextAppearance(getContext(), R.style.top_category_scroll_view_item_text_focus);

	        						fakeBoldText(localView, true);
	        						if (mHomeNavigationTagClickedListener != null) {
	        							mHomeNavigationTagClickedListener.onTagClicked(i, tag);
	        						}
								}
							}
							showTabItemRedot(v, false);
						}
					}
				});
				// Each tab is as wide as its content and fills the row's height.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				mRadioGroup_content.addView(tabView, i, params);
			}
	}
	
	/**
	 * The index must be a valid child index while tabs exist, because getChildAt returns null
	 * otherwise. Only selection and fake bold are updated here, not the text appearance;
	 * columnSelectIndex is read again on the next build.
	 */
	public void selectTab(int index){
		columnSelectIndex = index;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(index);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// Centres the tab on screen. For example, left 500, width 200 and screen width 1080
			// give 500 + 100 - 540 = 60. Before the first layout pass the measured width is 0, so
			// the tab's left edge is centred instead.
			int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
			mHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		
		//判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			boolean selected = false;
			View checkView = mRadioGroup_content.getChildAt(j);
			if (j == index) {
				selected = true;
			} else {
				selected = false;
			}
			checkView.setSelected(selected);
			fakeBoldText(checkView, selected);
		}
	}
	
	public void clearRealCategoryTabsUI() {
		if(mRadioGroup_content != null ){
			mRadioGroup_content.removeAllViews();
		}
	}
	
	/**
	 * GONE hides the dot and also removes it from layout, so the title is not offset by an empty
	 * slot.
	 */
	public static void showTabItemRedot(View tabView, boolean show) {
		ImageView tab_tip = (ImageView) tabView.findViewById(R.id.tab_tip);
		if(show) {
			tab_tip.setVisibility(View.VISIBLE);
		} else {
			tab_tip.setVisibility(View.GONE);
		}
	}

	private void fakeBoldText(View tabView, boolean bold) {
		TextView tabTitle = (TextView) tabView.findViewById(R.id.tab_title);
		ViewUtils.setFakeBold(tabTitle, bold);
	}
	
	protected void initView() {
		// 注意是以当前view(即HomeNavigationView)所在的地方作为根加载NavigationView的XML
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_home_navigation, this, true);
		
		mHorizontalScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) view.findViewById(R.id.ll_more_columns);
		ll_module_columns = (LinearLayout) view.findViewById(R.id.ll_module_columns);
		rl_column = (RelativeLayout) view.findViewById(R.id.rl_column);
		buttonMore = (ImageView) view.findViewById(R.id.button_more);
		shade_left = (ImageView) view.findViewById(R.id.shade_left);
		shade_right = (ImageView) view.findViewById(R.id.shade_right);
		
		// The "more" button always opens the discover screen and does not involve the tag
		// listener.
		buttonMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppNavigator.showDiscover();
			}
		});
		// The module button gets no click handler here; only its image and its container's
		// visibility are set, by the chained setters below.
		buttonModule = (ImageView) view.findViewById(R.id.button_module);
	}
	
	/**
	 * 是否开启左右阴影
	 * @param enable
	 */
	public void enableLeftRightShadow(boolean enable) {
		if(mHorizontalScrollView != null) {
			mHorizontalScrollView.enableShadow(enable);
		}
	}
	
	/**
	 * 是否使能前面button
	 * @param enable
	 */
	public HomeNavigationView enableModuleLeft(boolean enable) {
		if(ll_module_columns != null) {
			int visible = enable ? View.VISIBLE : View.GONE;
			ll_module_columns.setVisibility(visible);
		}
		return this;
	}
	
	/**
	 * 设置前面button的图片
	 * @param id
	 */
	public HomeNavigationView moduleLeftImage(int id) {
		if(buttonModule != null) {
			// Non-positive ids are ignored, so the current image stays. Returning this allows
			// chaining, e.g. enableModuleLeft(true).moduleLeftImage(id).
			if(id > 0) {
				buttonModule.setImageResource(id);
			}
		}
		return this;
	}
	
	public boolean isNotNull(Object object){
		if(object != null){
			return true;
		}
		return false;
	}
	
	public void release(){
		if(isNotNull(mHorizontalScrollView)){
			// Passes nulls and zero to setParam so the scroll view also stops holding the activity
			// and views, then drops its own reference.
			mHorizontalScrollView.setParam(null, 0, null, null, null, null, null);
			mHorizontalScrollView = null;
		}
		if(isNotNull(mRadioGroup_content)){
			mRadioGroup_content = null;
		}
		
		if(isNotNull(ll_more_columns)){
			ll_more_columns = null;
		}
		
		if(isNotNull(rl_column)){
			rl_column = null;
		}
		
		if(isNotNull(buttonMore)){
			buttonMore = null;
		}
		
		if(isNotNull(shade_left)){
			shade_left = null;
		}
		
		if(isNotNull(shade_right)){
			shade_right = null;
		}
		
		if(isNotNull(mHomeNavigationTagClickedListener)){
			mHomeNavigationTagClickedListener = null;
		}
	}
	
	public void setHomeNavigationTagClickedListener(OnTagClickedListener l) {
		mHomeNavigationTagClickedListener = l;
	}

	// 定义选择栏目的接口回调
	public interface OnTagClickedListener {
		public void onTagClicked(int index, Tag tagItem);
	}
}
