/*
 * Lists the titles of the packages that DownloadManager reports as downloaded. The list is built
 * once in onCreate, so a package downloaded while this screen is open only appears after the
 * activity is created again.
 */
package com.drarario.daily.ui.download;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.logic.download.manager.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded material packages, one title a row (AppNavigator.startDownloadList).
 */
public class ListActivity extends android.app.ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> titles = new ArrayList<String>();
		for (MaterialPackage pkg : DownloadManager.getInstance().getDownloadedPackages()) {
			titles.add(pkg.title);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}
}
