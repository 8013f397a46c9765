/*
 * Renders one comment row: avatar, author name, level, master badge, floor, time, like count, text
 * with clickable links, and an optional grid of attached images. Construction calls initView,
 * which inflates the layout, caches the child views and connects the image grid to mImageAdapter.
 * setData stores the post and calls applyItemTransformTo, which fills the views from the Comment
 * and attaches new click listeners. The handlers and the adapter read mPost when tapped, so they
 * use the post from the latest setData, and each listener keeps the comment it was bound with;
 * login-gated actions go through the MainFragment singleton.
 */
package com.drarario.daily.ui.comment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.ninegrid.NineGridAdapter;
import com.drarario.daily.ui.ninegrid.NineGridImageView;
import com.drarario.daily.ui.photopicker.model.PhotoModel;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.UrlClickSpan;

import skin.loader.lib.core.manager.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class CommentItemView extends TransformExItemView {

    private static final String TAG = CommentItemView.class.getSimpleName();

    /**
     * The child views are looked up once in initView and rewritten by applyItemTransformTo on
     * every bind.
     */
    public ImageView userImage;
    public TextView userPostLevel;
    public TextView userMaster;
    public TextView userName;
    public TextView commentFloor;
    public TextView commentTitle;
    public TextView commentTime;
    public TextView commentUp;
    public TextView commentReply;
    public ViewGroup mImageBox;
    public NineGridImageView mNglContent;
    public View bottomLine;
    
    public CommentItemView(Context context) {
        super(context);
        this.initView();
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setData(Post post, Comment element){
        super.setData(post, element);
        // mPost is stored before binding because the reply, like and image-tap handlers check it
        // and skip their post-based work when it is null.
        this.mPost = post;
        this.applyItemTransformTo(element);
    }
    
    @Override
    public void applyItemTransformTo(final Comment element) {
        if (element == null || element == null) {
            return;
        }
        // Any exception during binding is caught and printed, so a failure partway through leaves
        // earlier views updated and later ones still showing the previous comment.
        try {
            this.commentTitle.setText(element.content);
            this.userName.setText(element.authorName);
            this.commentTime.setText(DateUtils.formatDate(element.date));
            // The floor number is formatted into s_comment_floor. For example, floor 3 is inserted
            // as "3" and the label is shown, while a floor of 0 or below hides the label.
            String commentFloorText = String.format(getContext().getString(R.string.s_comment_floor), "" + element.floor);
            this.commentFloor.setText(commentFloorText);
            this.commentFloor.setVisibility(element.floor > 0 ? View.VISIBLE : View.GONE);
            // A negative like count is shown as "0", so -1 displays 0 and 12 displays 12; the
            // selected state follows whether the comment is liked.
            if (element.upCnt >= 0) {
                this.commentUp.setText("" + element.upCnt);
            } else {
                this.commentUp.setText("0");
            }
            this.commentUp.setSelected(element.isLiked());
            String userLevelText = String.format(getContext().getString(R.string.s_user_item_level), ""+element.authorlevel);
            this.userPostLevel.setText(userLevelText);
            // The master badge appears only when the comment carries a user who reports master
            // status; a null user hides it.
            boolean isMaster = element.user != null ? element.user.isMaster() : false;
            this.userMaster.setVisibility(isMaster ? View.VISIBLE : View.GONE);
            
            // The listeners are replaced on every bind, so a reused row reacts for the comment it
            // currently shows.
            this.userImage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    AppNavigator.showUserHomeById(element.userId, true, false);
                }});
            
            this.commentReply.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // When MainFragment has no instance, the tap does nothing; a logged-out user
                    // is sent to login instead of getting the reply dialog.
                    MainFragment mainFragment = MainFragment.getInstance();
                    if (mainFragment != null) {
                        if (!mainFragment.isUserLogin()) {
                            mainFragment.openLogin(FSMain.getInstance());
                        } else {
                            if (mPost != null) {
                                DialogUtils.showReplyInputDialog(FSMain.getInstance(), mPost, element);
                            }
                            // The current tab is set again after every logged-in reply tap, even
                            // when mPost is null and no dialog opened.
                            mainFragment.setCurrentTab(MainFragment.currentTab);
                        }
                    }
                }});
            
            this.commentUp.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    MainFragment mainFragment = MainFragment.getInstance();
                    if (mainFragment != null) {
                        if (!mainFragment.isUserLogin()) {
                            mainFragment.openLogin(FSMain.getInstance());
                        } else {
                            if (element != null && mPost != null) {
                                // The comment's current liked flag is sent with the post and
                                // comment ids, and InteractionManager decides what to do with that
                                // state.
                                InteractionManager.getInstance().setCommentLiked(null, mPost.id, element.id, element.isLiked());
                            }
                        }
                    }
                }});
            // The avatar is loaded through the inherited displayItemImage with the same extra
            // arguments the grid adapter uses for its thumbnails.
            displayItemImage(element.authorAtatar, this.userImage, 0, 0, null);
            
            // data images
            boolean isWantShow = false;
            boolean isInvalid = true;
            // The image box is shown only for a non-null, non-empty images list; otherwise the
            // grid keeps its previous data and is just hidden.
            if (element != null) {
                if (element.images != null && !element.images.isEmpty()) {
                    isInvalid = false;
                }
            }
            if (!isInvalid) {
                final ArrayList<String> modelList = element.images;
                if (mNglContent != null) {
                    // Thumbnails come from images and the larger set comes from imagesLarge; both
                    // lists are passed on as they are.
                    mNglContent.setImagesData(modelList);
                    mNglContent.setImagesDataOrigist(element.imagesLarge);
                }
                isWantShow = true;
            }

            mImageBox.setVisibility(isWantShow ? View.VISIBLE : View.GONE);
            
            
            // 超链接可点击
            CharSequence title = commentTitle.getText();
            // Copying the text into a builder and clearing its spans removes every span, not only
            // URLSpans. Each link range is then given a UrlClickSpan with the same start and end.
            // Text that is not Spannable keeps its links untouched.
            if (title instanceof Spannable) {
                int end = title.length();
                Spannable sp = (Spannable) title;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(title);
                style.clearSpans();// should clear old spans
                for (URLSpan url : urls) {
                    UrlClickSpan myURLSpan = new UrlClickSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                commentTitle.setText(style);
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * As a field initializer, the adapter is created after the superclass constructor returns and
     * before the constructor body runs, so it already exists when initView passes it to the grid.
     */
    private NineGridAdapter<String> mImageAdapter = new NineGridAdapter<String>() {  
          
        @Override  
        protected void bindImage(Context context, ImageView imageView, String image) {  
            Logger.debug(TAG, "callback onDisplayImage.");
            try {
                // An error loading one grid image is printed here instead of propagating into the
                // grid.
                displayItemImage(image, imageView, 0, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
  
        @Override  
        protected ImageView createImageView(Context context) {
            Logger.debug(TAG, "callback generateImageView.");
            ImageView imageView = super.createImageView(context);  
            return imageView;  
        }  
  
        @Override  
        protected void onItemClick(Context context, final int index, List<String> list) {
            Logger.debug(TAG, "callback onItemImageClick.");
            // Without a post, a tap on a grid image does nothing.
            if (mPost != null) {
                // The read source is cleared and the read type is taken from the post before the
                // preview opens.
                UmengReporter.setReadFrom("");
                UmengReporter.setReadType(AnalyticsParams.resolvePostType(mPost));
                if (!TextUtils.isEmpty(UmengReporter.getReadFrom())) {
                    if (MainFragment.getInstance() != null) {
                        MainFragment.getInstance().reportReadStat(UmengReporter.getReadFrom());
                    }
                }
                // Each path becomes a checked PhotoModel and the preview opens at the tapped
                // position; for example, tapping the third of four images starts at index 2. An
                // empty list shows a toast instead.
                if (list != null && !list.isEmpty()) {
                    ArrayList<PhotoModel> modelList = new ArrayList<PhotoModel>();
                    for (String img : list) {
                        PhotoModel model = new PhotoModel();
                        model.setChecked(true);
                        model.setPath(img);
                        modelList.add(model);
                    }
                    AppNavigator.startPhotoPreview(FSMain.getInstance(), modelList, mPost, index);
                } else {
                    ToastUtil.show(CommentItemView.this.getContext().getString(R.string.s_empty_obtain_post_pics));
                }
            }
        }  
    };
    
    protected View initView() {
        // Inflating into this view with attachToRoot true returns this view, so root is the row
        // itself.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.listview_comment_item, this, true);
        this.userImage = (ImageView) root.findViewById(R.id.user_img);
        this.commentTitle = (TextView) root.findViewById(R.id.comment_title);
        this.commentReply = (TextView) root.findViewById(R.id.comment_reply);
        this.userPostLevel = (TextView) root.findViewById(R.id.user_post_level);
        this.userMaster = (TextView) root.findViewById(R.id.user_master);
        this.userName = (TextView) root.findViewById(R.id.user_name);
        this.commentTime = (TextView) root.findViewById(R.id.comment_time);
        this.commentFloor = (TextView) root.findViewById(R.id.comment_floor);
        this.commentUp = (TextView) root.findViewById(R.id.comment_up);
        mImageBox = (ViewGroup) root.findViewById(R.id.image_box);
        mNglContent = (NineGridImageView) root.findViewById(R.id.ngl_images);
        this.bottomLine = root.findViewById(R.id.line_bottom);
        
        // The adapter is attached once here; later binds only supply new image data through
        // setImagesData.
        mNglContent.setAdapter(mImageAdapter);

        // The background drawable and text colors are fetched from ThemeColors once, when the row
        // is constructed.
        root.setBackgroundDrawable(ThemeColors.getInstance().getDrawable(R.drawable.theme_drawable_transform_topic_item_background));
        
        this.commentTitle.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
        this.userName.setTextColor(ThemeColors.getInstance().getColor(R.color.color_gray_no_1_all_textcolor));
        this.bottomLine.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.color_view_divider_line));
        return root;
    }
}
