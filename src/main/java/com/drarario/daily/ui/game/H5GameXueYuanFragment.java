/*
 * Subclass of H5GameFragment that supplies its own layout and a fixed title-bar title. Every other
 * override just calls the parent.
 */
package com.drarario.daily.ui.game;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.R;

public class H5GameXueYuanFragment extends H5GameFragment {

    private static final String TAG = H5GameXueYuanFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(final ViewGroup parent, final Bundle savedInstanceState) {
        View contentView = super.createContentView(parent, savedInstanceState);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * 标题栏初始化
         */
        if (titleBar != null) {
            // titleBar is inherited and checked for null first. Setting the title after
            // super.onActivityCreated lets this value apply once the parent's setup for that step
            // has run.
            titleBar.setTitle("游戏厅");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadData2() {
        super.loadData2();
    }

    @Override
    protected int getLayoutId() {
        // The only content change from the parent. createContentView above passes straight to
        // super, so any use of this id happens in H5GameFragment.
        return R.layout.fragment_h5_game_xueyuan;
    }

}
