/*
 * Shows one user's published posts as a paged list. The user comes from the fragment arguments or
 * from UserInfoFragment refresh callbacks. loadData fetches the first page through
 * ApiClient.getUserPosts and then asks MessageStatManager to refresh. When the shown user is the
 * session's current user, the fragment also subscribes to message stats, so updateMessageStat can
 * place a new-message header above the list. PostAdapter picks a photo or topic row view for each
 * post and can change like and comment counts in place. Listeners registered in onViewCreated are
 * removed in onDestroyView under the same checks, so the two methods must stay paired.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.api.ApiClient;
import com.drarario.daily.api.model.MessageStat;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.User;
import in.srain.cube.image.impl.DefaultImageLoadHandler;
import com.drarario.daily.logic.message.MessageStatManager;
import com.drarario.daily.logic.user.UserSession;
import com.drarario.daily.ui.user.UserInfoFragment;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.MessageStatView;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class UserTabPublishedFragment extends BaseFragment implements UserInfoFragment.OnUserRefreshListener {
    static final String TAG = UserTabPublishedFragment.class.getSimpleName();

    private User user;
    private ImageLoader imageLoader;
    PostAdapter adapter = null;
    private ListView listView;
    private MessageStatView messageStatView;
    LoadMoreListViewContainer loadMoreContainer;
    Posts posts = new Posts();
    /**
     * Kept in a field so that onDestroyView removes the very instance that onViewCreated added.
     */
    private MessageStatManager.MessageStatListener postsListener = new PublishedMessageStatListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getSerializable returns null when the key is absent, so user can stay null;
            // loadPosts then does nothing until onUserRefresh supplies a user.
            this.user = (User) bundle.getSerializable("param_user_object");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // One loader is tied to this fragment and shared by every row view the adapter creates.
        this.imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getAttachActivity()).tryToAttachToContainer(this);
        View view = inflater.inflate(R.layout.fragment_user_tab_published, null);

        // loadStatusContainer is built afresh with each view and released again in onDestroyView.
        loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
        loadStatusContainer.setOnRetryListener(new PublishedRetryListener(this));

        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        loadMoreContainer.loadMoreFinish(false, true);
        loadMoreContainer.setLoadMoreHandler(new PublishedLoadMoreHandler(this));
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new PostAdapter(mContext);
        listView.setAdapter(adapter);
        // Built here but only shown when updateMessageStat adds it as a list header.
        messageStatView = new MessageStatView(mContext);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getInstance() can return null, and then this fragment receives no user refreshes for
        // this view.
        if (UserInfoFragment.getInstance() != null) {
            UserInfoFragment.getInstance().addOnUserRefreshListener(this);
        }
        // Message stats are tracked only when the profile being shown belongs to the current
        // session user.
        if (user != null && UserSession.getInstance().isCurrentUser(user.id)) {
            MessageStatManager.getInstance().addListener(postsListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (UserInfoFragment.getInstance() != null) {
            UserInfoFragment.getInstance().removeOnUserRefreshListener(this);
        }
        // Uses the same check as the registration in onViewCreated.
        if (user != null && UserSession.getInstance().isCurrentUser(user.id)) {
            MessageStatManager.getInstance().removeListener(postsListener);
        }
        // Released and set to null because onCreateView creates a new container for the next view.
        if (isViewAlive(loadStatusContainer)) {
            loadStatusContainer.onRelease();
            loadStatusContainer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        // Requests the first page with refresh set, then triggers a message-stat refresh.
        loadPosts(false, true);
        MessageStatManager.getInstance().refresh();
    }

    @Override
    public void onUserRefresh(User user) {
        Logger.debug(TAG, "UserCenterFragment.UserTabPublishedFragment.onUserRefresh");
        this.user = user;
        // The status is reset before reloading so that the new user's data starts from scratch.
        resetStatus();
        loadData();
    }

    /**
     * Removes any current header, then adds messageStatView back only when show is true and
     * stat.count is positive. For example, a count of 3 gives a header titled with the
     * s_user_messages_new format filled with "3". It assumes messageStatView is the list's only
     * header, and it does nothing while the fragment isn't visible to the user.
     */
    private void updateMessageStat(boolean show, MessageStat stat) {
        if (this.isUserVisible && this.messageStatView != null) {
            if (listView.getHeaderViewsCount() > 0) {
                // The click listener is cleared before removal and set again only if the header
                // returns.
                messageStatView.setOnClickListener(null);
                listView.removeHeaderView(messageStatView);
            }
            if (show && stat != null && stat.count > 0) {
                messageStatView.setOnClickListener(new MessageStatClickListener(this));
                listView.addHeaderView(messageStatView);
                messageStatView.setIcon(stat.userAvatar);
                messageStatView.setTitle(String.format(getString(R.string.s_user_messages_new), stat.count + ""));
            }
        }
    }

    /**
     * Fetches a page of the user's posts. With loadMore set, the id of the last post in the
     * fragment's posts list is sent as the cursor; otherwise 0 is sent. For example, a list ending
     * with id 875 makes the next call pass 875. refresh is handed to PublishedPostsCallback
     * unchanged.
     */
    private void loadPosts(final boolean loadMore, final boolean refresh) {
        if (user != null) {
            // When loading more, continue after the last loaded post
            long postId = 0l;
            if (loadMore && posts != null && posts.size() > 0) {
                Post post = posts.get(posts.size() - 1);
                postId = post.id;
            }
            // The loading view is shown before the asynchronous request starts.
            showLoadingView();
            ApiClient.getUserPosts(
                    user.token,
                    user.id,
                    0l,
                    postId,
                    new PublishedPostsCallback(this, refresh)
            );
        }
    }

    /**
     * Sets each post's dateMills from its date string in yyyy-MM-dd HH:mm:ss form; the row views
     * use that value for day and month. It changes the posts in place and returns the same object,
     * and null or empty input passes through untouched.
     */
    private Posts formatPostDates(Posts posts) {
        if (posts != null && !posts.isEmpty()) {
            for (Post post : posts) {
                post.dateMills = DateUtils.toMillis(post.date, "yyyy-MM-dd HH:mm:ss");
            }
        }
        return posts;
    }

    /**
     * Holds its own posts reference, set through setPosts and separate from the fragment's posts
     * field; getCount is 0 until a non-null list is set.
     */
    class PostAdapter extends BaseAdapter {
        Context context;
        private Posts posts;
        private LayoutInflater inflater = null;

        public PostAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return posts == null ? 0 : posts.size();
        }

        @Override
        public Object getItem(int position) {
            return getPost(position);
        }

        public Post getPost(int position) {
            // Returns null only for a null or empty list; otherwise position must be within range.
            return (posts == null || posts.size() == 0) ? null : posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids shift when the list changes.
            return position;
        }

        private final int TYPE_PHOTO = 0;
        private final int TYPE_TOPIC = 1;
        private final int TYPE_OTHER = 2;

        @Override
        public int getViewTypeCount() {
            // getItemViewType returns only 0 or 1, and ListView requires each type to be below
            // this count.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            final Post post = getPost(position);
            // Only a type exactly equal to "photo" gets the photo row; every other type, including
            // null, gets the topic row.
            if ("photo".equals(post.type)) {
                return TYPE_PHOTO;
            } else {
                return TYPE_TOPIC;
            }
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // ListView hands back only a convertView of the same view type, so the casts in the
            // bind methods match the recycled view's class.
            int type = getItemViewType(position);

            View view = null;
            switch (type) {
                case TYPE_PHOTO:
                    view = bindPhotoView(position, convertView, parent);
                    break;
                case TYPE_TOPIC:
                    view = bindTopicView(position, convertView, parent);
                    break;
            }
            if (view != null) {
                // A new listener is made on each bind so that it carries the current position
                // after recycling.
                view.setOnClickListener(new PublishedPostClickListener(this, position));
            }
            return view;
        }

        /**
         * Reuses convertView when one is given and only refills its data; a new row gets the
         * shared loader.
         */
        private View bindTopicView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = new UserTabPublishedPostItemView(context);
                ((UserTabPublishedPostItemView) view).setImageLoader(imageLoader);
                // Each new row sets a fresh DefaultImageLoadHandler on the single shared loader,
                // replacing the previous one.
                imageLoader.setImageLoadHandler(new DefaultImageLoadHandler(context));
            }
            ((UserTabPublishedPostItemView) view).setData(getPost(position));
            return view;
        }

        /**
         * Mirrors bindTopicView but creates the photo row class.
         */
        private View bindPhotoView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = new UserTabPublishedPostItemPhotoView(context);
                ((UserTabPublishedPostItemPhotoView) view).setImageLoader(imageLoader);
                imageLoader.setImageLoadHandler(new DefaultImageLoadHandler(context));
            }
            ((UserTabPublishedPostItemPhotoView) view).setData(getPost(position));
            return view;
        }

        /**
         * Only stores the reference; the caller must call notifyDataSetChanged for the list to
         * redraw.
         */
        public void setPosts(Posts posts) {
            this.posts = posts;
        }

        /**
         * Changes by one the like count of the first post with a matching id. For example, likeCnt
         * 4 becomes 5 for a like and 3 for an unlike. The list redraws even when no post matches.
         */
        public void updateLikeCount(long post_id, boolean isLike) {
            if (this.posts == null) {
                return;
            }
            for (Post post : this.posts) {
                if (post_id != post.id) {
                    continue;
                }
                if (isLike) {
                    post.likeCnt++;
                } else {
                    post.likeCnt--;
                }
                break;
            }
            this.notifyDataSetChanged();
        }

        /**
         * Adds one to commentCnt of the first post with a matching id and then redraws the list.
         */
        public void increaseCommentCount(long postId) {
            if (this.posts == null) {
                return;
            }
            for (Post post : this.posts) {
                if (postId == post.id) {
                    post.commentCnt++;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

}
