/*
 * Shows a read-only grid of one album's photos, passed in as fragment arguments, and opens a
 * tapped photo through AppNavigator. newInstance packs the list and the title into the arguments,
 * and onCreate unpacks them. onCreateView builds the grid and its click listener, while the
 * adapter is created and attached only when the base class calls loadData2. Click positions index
 * the same photos list that the adapter was given.
 */
package com.drarario.daily.ui.camera.gallery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.logic.camera.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看某个相册的内容
 */
public class AlbumFragment extends BaseFragment {

    private GridView albumGrid;
    private String title;
    private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public static Fragment newInstance(String title, ArrayList<PhotoItem> photos) {
        Fragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putSerializable("photos", photos);
        // The title is stored as a Serializable, yet getString in onCreate still returns it
        // because the stored object is a String.
        args.putSerializable("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, photos stays the empty list and title stays null.
            photos = (ArrayList<PhotoItem>) args.getSerializable("photos");
            title = args.getString("title");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar.setButtonEnable(true, false);
        titleBar.setTitle(title);
    }

    @Override
    protected void loadData2() {
        // The adapter is set up from this base-class hook, not in onCreateView, so the grid stays
        // empty until the hook runs.
        showPhotos(photos);
    }

    private void showPhotos(final List<PhotoItem> photos) {
        if (photos != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GalleryAdapter adapter = new GalleryAdapter(context);
                    // An empty source string is passed here, whereas the selection screen passes
                    // its own source.
                    adapter.setData(photos, "");
                    albumGrid.setAdapter(adapter);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_album, null);
        albumGrid = (GridView) rootView.findViewById(R.id.albums);
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map onto this same list, because it is the list handed to the adapter
                // in showPhotos.
                PhotoItem item = photos.get(position);
                AppNavigator.openPhotoItem(getActivity(), item);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
