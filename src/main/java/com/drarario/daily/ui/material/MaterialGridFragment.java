package com.drarario.daily.ui.material;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Material;
import com.drarario.daily.api.model.MaterialPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a material package: its frames or pasters in a grid. A tap hands the material to
 * AppNavigator.dispatchMaterial (to the waiting editor, or into a new camera).
 */
public abstract class MaterialGridFragment<T extends Material> extends BaseFragment {

	public static final String PARAM_MATERIAL_PKG = "param_material_pkg";

	protected MaterialPackage materialPackage;
	private final List<T> materials = new ArrayList<T>();
	private GridAdapter adapter;

	/** The materials of this page from the arguments. */
	protected abstract List<T> materialsFrom(Bundle arguments);

	protected abstract View createItemView();

	protected abstract void bindItemView(View view, T material);

	/** Whether the camera should add its base frame under the chosen material. */
	protected abstract boolean withBaseFrame();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			materialPackage = (MaterialPackage) arguments.getSerializable(PARAM_MATERIAL_PKG);
			List<T> list = materialsFrom(arguments);
			if (list != null) {
				materials.addAll(list);
			}
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.fragment_material_grid, null);
		GridView grid = (GridView) view.findViewById(R.id.material_grid);
		adapter = new GridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (activity != null) {
					AppNavigator.dispatchMaterial(activity, materials.get(position), withBaseFrame());
				}
			}
		});
		return view;
	}

	@Override
	protected void loadData2() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** New content for a page that is already added (its arguments can no longer change). */
	public void updateData(MaterialPackage pkg, List<T> list) {
		materialPackage = pkg;
		materials.clear();
		if (list != null) {
			materials.addAll(list);
		}
		loadData2();
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return materials.size();
		}

		@Override
		public Object getItem(int position) {
			return materials.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : createItemView();
			bindItemView(view, materials.get(position));
			return view;
		}
	}
}
