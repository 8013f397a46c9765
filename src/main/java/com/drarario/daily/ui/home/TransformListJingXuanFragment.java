package com.drarario.daily.ui.home;

/**
 * 精选小报列表：与 TransformListFragment 相同，由参数选择精选帖子接口（interfaceCode 9）
 */
public class TransformListJingXuanFragment extends TransformListFragment {
}
