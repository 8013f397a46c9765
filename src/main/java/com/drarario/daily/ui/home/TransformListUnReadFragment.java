package com.drarario.daily.ui.home;

/**
 * 未读帖子列表：与 TransformListFragment 相同，由参数选择未读帖子接口（interfaceCode 16）
 */
public class TransformListUnReadFragment extends TransformListFragment {
}
