/*
 * Shows a focusable list popup of MenuItem titles just below an anchor view, placed horizontally
 * at one of four quarter-widths of the screen. Each showAt… method stores a caller-supplied
 * selectedPosition and then calls showMenu. showMenu copies the items, measures the anchor on
 * screen, rebuilds the adapter and the click handler, and shows the popup. A click closes the
 * popup and passes the stored selectedPosition, the clicked item and its index to the registered
 * OnMenuItemClickListener.
 */
package com.drarario.daily.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.util.ScreenUtils;

import java.util.ArrayList;

/**
 * 
 * MenuPopupWindow 类: 点击操作菜单
 * 
 */
public class MenuPopupWindow extends PopupWindow {

	private final String tag = MenuPopupWindow.class.getSimpleName();

	protected final int maxItems = 10;

	private Context context;
	private View contentView;

	private Rect anchorRect = new Rect();
	private final int[] location = new int[2];
	private int gravity = Gravity.NO_GRAVITY;

	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	private ListView listView;
	private OnMenuItemClickListener listener;
	private int selectedPosition = -1;

	public MenuPopupWindow(Context context, int width, int height) {
		super(context);
		this.context = context;

		// Focusable and outside-touchable, together with the background drawable set below, let a
		// tap outside the popup close it.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setWidth(width);
		setHeight(height);

		setBackgroundDrawable(new BitmapDrawable());

		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		contentView = inflater.inflate(R.layout.view_popwindow_listview, null);
		listView = (ListView) contentView.findViewById(R.id.pop_menu_list);
	}

	/**
	 * Integer division runs before the multiply, so any remainder of width/4 is dropped. On a
	 * 1080-pixel-wide screen the four quarter variants give x = 0, 270, 540 and 810.
	 */
	public void showAtFirstQuarter(int selectedPosition, View view, ArrayList<MenuItem> items) {
		int x = ScreenUtils.getScreenWidth(this.context) / 4 * 0;
		this.selectedPosition = selectedPosition;
		showMenu(view, items, x, 0);
	}

	public void showAtSecondQuarter(int selectedPosition, View view, ArrayList<MenuItem> items) {
		int x = ScreenUtils.getScreenWidth(this.context) / 4 * 1;
		this.selectedPosition = selectedPosition;
		showMenu(view, items, x, 0);
	}

	public void showAtThirdQuarter(int selectedPosition, View view, ArrayList<MenuItem> items) {
		int x = ScreenUtils.getScreenWidth(this.context) / 4 * 2;
		this.selectedPosition = selectedPosition;
		showMenu(view, items, x, 0);
	}

	public void showAtFourthQuarter(int selectedPosition, View view, ArrayList<MenuItem> items) {
		int x = ScreenUtils.getScreenWidth(this.context) / 4 * 3;
		this.selectedPosition = selectedPosition;
		showMenu(view, items, x, 0);
	}

	/**
	 * Uses the same x as the fourth quarter, but drops the popup 120 pixels further below the
	 * anchor's bottom edge.
	 */
	public void showAtFourthQuarterOffset(int selectedPosition, View view, ArrayList<MenuItem> items) {
		int x = ScreenUtils.getScreenWidth(this.context) / 4 * 3;
		this.selectedPosition = selectedPosition;
		showMenu(view, items, x, 120);
	}

	/**
	 * Returns without showing anything when items is null. The items are copied into the field, so
	 * later changes to the caller's list don't move the positions read on click. With NO_GRAVITY,
	 * x is a screen coordinate and y is the anchor's bottom edge on screen plus offsetY.
	 */
	private void showMenu(View view, ArrayList<MenuItem> items, int x, int offsetY) {
		if (this.items == null || items == null) {
			return;
		}
		this.items.clear();
		this.items.addAll(items);

		view.getLocationOnScreen(location);
		anchorRect.set(location[0], location[1], location[0] + view.getWidth(),
				location[1] + view.getHeight());

		bindList();
		setContentView(contentView);
		showAtLocation(view, gravity, x + 0, anchorRect.bottom + offsetY);
	}

	/**
	 * Keeps its own copy of the list it is given, so each bindList call gets a fixed snapshot.
	 * Each row shows only the item's title.
	 */
	private class MenuAdapter extends BaseAdapter {

		private ArrayList<MenuItem> items = new ArrayList<MenuPopupWindow.MenuItem>();

		public MenuAdapter(ArrayList<MenuItem> items) {
			this.items.addAll(items);
		}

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
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(MenuPopupWindow.this.context);
				convertView = inflater.inflate(R.layout.view_popwindow_item, null);
			}

			MenuItem menuItem = items.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.pop_menu_title);
			text.setText(menuItem.title);
			return convertView;
		}
	}

	/**
	 * The click handler and the adapter are both replaced on every show. The handler closes the
	 * popup first. It then looks up the clicked position in this.items, which holds the same
	 * entries as the adapter's copy because both come from one list at bind time.
	 */
	private void bindList() {
		if (listView == null) {
			return;
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (listener != null) {
					listener.onMenuItemClick(selectedPosition, MenuPopupWindow.this.items.get(position), position);
				}
			}
		});
		listView.setAdapter(new MenuAdapter(items));
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * OnMenuItemClickListener 接口: 操作菜单项点击处理
	 * 
	 */
	public interface OnMenuItemClickListener {
		/**
		 * 
		 * @param whichItem
		 *            显示菜单时传入的位置
		 * @param menuItem
		 *            具体哪个选项
		 * @param which
		 *            选项的位置
		 */
		void onMenuItemClick(int whichItem, MenuItem menuItem, int which);
	}

	/**
	 * Plain value holder. The two Context constructors load the title and the icon from resources
	 * and leave itemId at 0.
	 */
	public static class MenuItem {
		public Drawable icon;
		public int itemId;
		public CharSequence title;

		public MenuItem() {
		}

		public MenuItem(Drawable icon, int itemId, CharSequence title) {
			this.icon = icon;
			this.itemId = itemId;
			this.title = title;
		}

		public MenuItem(Context context, int textId, int resId) {
			this.title = context.getResources().getText(textId);
			this.icon = context.getResources().getDrawable(resId);
		}

		public MenuItem(Context context, CharSequence text, int resId) {
			this.title = text;
			this.icon = context.getResources().getDrawable(resId);
		}
	}

}
