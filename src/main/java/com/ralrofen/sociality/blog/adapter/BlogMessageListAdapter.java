/*
 * Renders a post's detail screen as one list. Position 0 is a header that shows the post from
 * mBlogTopicBean together with summaries built from likeCnt and commentCnt. Every later position
 * is a comment taken from blogMessageList at the same index, so element 0 of that list only fills
 * the header's slot. The caller sets mBlogTopicBean, mFragmentManager and the reply listener from
 * outside, and the count setters do not refresh the list, so a refresh is needed after using them.
 * Tapping another user's comment calls the reply listener. Tapping a comment avatar opens that
 * user's profile, and tapping the header picture opens a gallery dialog.
 */
package com.ralrofen.sociality.blog.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.lib.bean.PictureBean;
import com.ralrofen.sociality.lib.bean.blog.BlogMessageBean;
import com.ralrofen.sociality.lib.bean.blog.BlogTopicBean;
import com.ralrofen.sociality.lib.bean.profile.UserProfileItemBean;
import com.ralrofen.sociality.lib.config.ActivityIntentConfig;
import com.ralrofen.sociality.lib.config.IntentExtraDataKeyConfig;
import com.ralrofen.sociality.lib.dialog.GalleryDialogFragment;
import com.ralrofen.sociality.lib.manager.PhotoLoader;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.sociality.lib.utils.IntentUtils;
import com.ralrofen.sociality.lib.viewholder.RecycleBaseViewHolder;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;

import java.util.ArrayList;

public class BlogMessageListAdapter extends RecyclerView.Adapter implements ActivityIntentConfig,
        IntentExtraDataKeyConfig {

    /**
     * View type for position 0, the header holding the post and its summary counts.
     */
    private static final int ITEM_TYPE_PROFILE = 1;

    /**
     * View type for every position after 0, each one a comment row.
     */
    private static final int ITEM_TYPE_MESSAGE = 2;

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Index 0 is consumed by the header, so a list of size 1 means the post has no comments to
     * show.
     */
    private ArrayList<BlogMessageBean> blogMessageList = new ArrayList<>();

    /**
     * The like count comes from the caller and not from the list; the header reads it on each
     * bind.
     */
    private int likeCnt = 0;

    /**
     * The comment count drives only the header's response text; the comment rows come from the
     * list size.
     */
    private int commentCnt = 0;

    /**
     * One listener is shared by the adapter and always points at the header picture view that was
     * bound last.
     */
    ImageLoadListener listener = new ImageLoadListener();

    private onReplyListener mReplyListener;

    public FragmentManager mFragmentManager;

    public BlogTopicBean mBlogTopicBean;

    public void setLikeCnt(int likeCnt) {
        this.likeCnt = likeCnt;
    }

    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }

    /**
     * The listener may stay null, and onCommentClick checks for that before calling it.
     */
    public void setOnReplyListener(onReplyListener listener) {
        mReplyListener = listener;
    }

    public interface onReplyListener {
        void reply(BlogMessageBean message);

        void edit(BlogMessageBean message);
    }

    public BlogMessageListAdapter(Context mContext, ArrayList<BlogMessageBean> blogMessageList,
            int likeCnt, int commentCnt) {
        super();
        this.mContext = mContext;
        this.blogMessageList = blogMessageList;
        this.likeCnt = likeCnt;
        this.commentCnt = commentCnt;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The layout is chosen by view type, and the same full-width, wrap-height params are then
        // applied because the view is inflated without a parent.
        if (viewType == ITEM_TYPE_PROFILE) {
            view = mLayoutInflater.inflate(R.layout.head_view_blog_message, null);
        } else {
            view = mLayoutInflater.inflate(R.layout.item_blog_message_comment, null);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        if (viewType == ITEM_TYPE_PROFILE) {
            return new BlogProfileViewHolder(view);
        }
        return new BlogMessageViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The branch is chosen by the holder's class, which onCreateViewHolder picked from
        // getItemViewType.
        if (viewHolder instanceof BlogProfileViewHolder) {
            BlogProfileViewHolder holder = (BlogProfileViewHolder) viewHolder;
            // Without a post bean only the counts below are bound, and the title, time, text and
            // picture keep whatever the view already showed.
            if (mBlogTopicBean != null && !"".equals(mBlogTopicBean)) {
                holder.tvTitle.setText(mBlogTopicBean.topic);
                // The same rule as the list screen applies: a date containing "H", "D" or "Min"
                // gets a localized "ago" suffix, and other dates are shown as given.
                if (mBlogTopicBean.date_posted.contains("H") || mBlogTopicBean.date_posted.contains("D")
                        || mBlogTopicBean.date_posted.contains("Min")) {
                    holder.tvTime.setText(mBlogTopicBean.date_posted + " "
                            + mContext.getResources().getString(R.string.blog_message_time_tips_ago));
                } else {
                    holder.tvTime.setText(mBlogTopicBean.date_posted);
                }
                holder.tvContent.setText(mBlogTopicBean.getText());

                // The shared listener is pointed at this header's picture before loading, so the
                // size fix is applied to this view.
                if (!TextUtils.isEmpty(mBlogTopicBean.getPic())) {
                    listener.draweeView = holder.ivPicture;
                    PhotoLoader.setCropPictureMedium(holder.ivPicture, mBlogTopicBean.getPic(), listener,
                            null);
                }
            }

            // A size above 1 means at least one comment beyond the header slot, so the response
            // summary is shown.
            if (blogMessageList.size() > 1) {
                holder.lnlResponse.setVisibility(View.VISIBLE);
                holder.lnlNoData.setVisibility(View.GONE);
                // Zero or one response shows the singular resource text with no number, and two or
                // more show, for example, "5 " followed by the plural text.
                if (commentCnt <= 1) {
                    holder.tvResponseCount.setText(mContext.getResources().getString(
                            R.string.blog_message_response));
                } else {
                    holder.tvResponseCount.setText(commentCnt + " "
                            + mContext.getResources().getString(R.string.blog_message_responses));
                }

                // The like label is "1 Like" for one, "N Likes" for two or more, and hidden for
                // zero or less.
                if (likeCnt == 1) {
                    holder.tvLikeCount.setVisibility(View.VISIBLE);
                    holder.tvLikeCount.setText(likeCnt + " Like");
                } else if (likeCnt > 1) {
                    holder.tvLikeCount.setVisibility(View.VISIBLE);
                    holder.tvLikeCount.setText(likeCnt + " Likes");
                } else {
                    holder.tvLikeCount.setVisibility(View.GONE);
                }
            } else {
                // With no comments, the no-data block replaces the response block, its tip text
                // stays hidden, and likes follow the same 1, many or hidden rule on that block's
                // label.
                holder.lnlResponse.setVisibility(View.GONE);
                holder.lnlNoData.setVisibility(View.VISIBLE);
                holder.tvNoResponseTips.setVisibility(View.GONE);
                if (likeCnt == 1) {
                    holder.tvLikeCountNoData.setVisibility(View.VISIBLE);
                    holder.tvLikeCountNoData.setText(likeCnt + " Like");
                } else if (likeCnt > 1) {
                    holder.tvLikeCountNoData.setVisibility(View.VISIBLE);
                    holder.tvLikeCountNoData.setText(likeCnt + " Likes");
                } else {
                    holder.tvLikeCountNoData.setVisibility(View.GONE);
                }
            }
        } else if (viewHolder instanceof BlogMessageViewHolder) {
            BlogMessageViewHolder holder = (BlogMessageViewHolder) viewHolder;

            // The adapter position is used directly as the list index, because element 0 stands in
            // for the header.
            BlogMessageBean blogMessageBean = blogMessageList.get(position);
            holder.mBlogMessageBean = blogMessageBean;
            // A comment with no user_item gets only its bean attached and its row hidden, so the
            // recycled views show nothing of an earlier row.
            if (blogMessageBean.getUser_item() == null || "".equals(blogMessageBean.getUser_item())) {
                holder.itemView.setVisibility(View.INVISIBLE);
                return;
            }
            holder.itemView.setVisibility(View.VISIBLE);
            holder.tvCommentUserName.setText(blogMessageBean.getUser_item().getUsername());

            // A reply gets "@" plus the replied-to name and a space in front of its text, and that
            // prefix alone is coloured orange; for a name of n characters the span covers
            // characters 0 to n+2.
            if (blogMessageBean.getReply_to() != null && !"".equals(blogMessageBean.getReply_to())) {
                String headStr = "@" + blogMessageBean.getReply_to() + " ";
                SpannableStringBuilder sp = new SpannableStringBuilder(headStr
                        + blogMessageBean.getText());
                ForegroundColorSpan btnColor = new ForegroundColorSpan(mContext.getResources().getColor(
                        R.color.text_orange));

                sp.setSpan(btnColor, 0, headStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.tvComment.setText(sp);
            } else {
                holder.tvComment.setText(blogMessageBean.getText());
            }
            if (blogMessageBean.getDate_posted().contains("H") || blogMessageBean.getDate_posted().contains("D")
                    || blogMessageBean.getDate_posted().contains("Min")) {
                holder.tvCommentTime.setText(blogMessageBean.getDate_posted() + " "
                        + mContext.getResources().getString(R.string.blog_message_time_tips_ago));
            } else {
                holder.tvCommentTime.setText(blogMessageBean.getDate_posted());
            }

            // When the comment's author id matches the cached user id, the current user's own
            // avatar is loaded; otherwise the avatar comes from the comment's user gender and
            // picture.
            if (CacheUtils.getInstance().getUserBean().getUsr_id()
                    .equals("" + blogMessageBean.author_id)) {
                PhotoLoader.setMyAvatar(holder.ivCommentAvatar);
            } else {
                PhotoLoader.setUserAvatar(holder.ivCommentAvatar, blogMessageBean.getUser_item().getGender(),
                        blogMessageBean.getUser_item().getPicture());
            }
            // Only the final row gets the bottom background and all others the middle one; with
            // four items, position 3 is the bottom.
            if (position == getItemCount() - 1) {
                holder.lnlCommentRootView.setBackgroundResource(R.drawable.blog_container_bottom);
            } else {
                holder.lnlCommentRootView.setBackgroundResource(R.drawable.blog_container_bg_middle);
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, whatever the list holds at index 0.
        return position == 0 ? ITEM_TYPE_PROFILE : ITEM_TYPE_MESSAGE;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public int getItemCount() {
        return blogMessageList.size();
    }

    /**
     * Blog详情界面头部
     * 
     */
    class BlogProfileViewHolder extends RecycleBaseViewHolder {

        @BindViewById(id = "tvTime")
        private TextView tvTime;

        @BindViewById(id = "tvTitle")
        private TextView tvTitle;

        @BindViewById(id = "tvContent")
        private TextView tvContent;

        @BindViewById(id = "ivPicture")
        private SimpleDraweeView ivPicture;

        @BindViewById(id = "tvResponseCount")
        private TextView tvResponseCount;

        @BindViewById(id = "tvLikeCount")
        private TextView tvLikeCount;

        @BindViewById(id = "lnlResponse")
        private RelativeLayout lnlResponse;

        @BindViewById(id = "lnlNoData")
        private LinearLayout lnlNoData;

        @BindViewById(id = "tvNoResponseTips")
        private TextView tvNoResponseTips;

        @BindViewById(id = "tvLikeCountNoData")
        private TextView tvLikeCountNoData;

        @BindViewById(id = "blog_detail_item_container")
        private ViewGroup container;

        @BindViewById(id = "lnlBlogProfile")
        private LinearLayout lnlBlogProfile;

        public BlogProfileViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Opens the post picture in a gallery dialog with the author's id, which needs
         * mBlogTopicBean and mFragmentManager to be set beforehand.
         */
        @OnClickEvent(ids = {
            "ivPicture"
        })
        public void showBigPic(View v) {
            PictureBean pictureBean = new PictureBean();
            pictureBean.setPicture(mBlogTopicBean.getPic());
            GalleryDialogFragment dialog = GalleryDialogFragment.newInstance(pictureBean,
                    mBlogTopicBean.getUser_item().getUsr_id());
            dialog.show(mFragmentManager, "");
        }

    }

    /** ******************Reply***************************** **/
    class BlogMessageViewHolder extends RecycleBaseViewHolder {

        @BindViewById(id = "ivCommentAvatar")
        private SimpleDraweeView ivCommentAvatar;

        @BindViewById(id = "tvCommentUserName")
        private TextView tvCommentUserName;

        @BindViewById(id = "tvCommentTime")
        private TextView tvCommentTime;

        @BindViewById(id = "tvComment")
        private TextView tvComment;

        @BindViewById(id = "lnlCommentRootView")
        private LinearLayout lnlCommentRootView;

        public BlogMessageBean mBlogMessageBean;

        public BlogMessageViewHolder(View itemView) {
            super(itemView);
        }

        @OnClickEvent(ids = {
            "ivCommentAvatar"
        })
        public void onAvatarClick(View v) {
            // A comment without its user has no profile to open.
            if (mBlogMessageBean.getUser_item() == null) {
                return;
            }
            // The comment's user fields are copied into a profile bean, and IntentUtils opens that
            // profile.
            UserProfileItemBean itemBean = new UserProfileItemBean();
            itemBean.setUsername(mBlogMessageBean.getUser_item().getUsername());
            itemBean.setUsr_id(mBlogMessageBean.getUser_item().getUsr_id());
            itemBean.setAge(mBlogMessageBean.getUser_item().getAge());
            itemBean.setPicture(mBlogMessageBean.getUser_item().getPicture());
            itemBean.setGender(mBlogMessageBean.getUser_item().getGender());
            itemBean.setCity(mBlogMessageBean.getUser_item().getCity());
            itemBean.setState(mBlogMessageBean.getUser_item().getState());
            itemBean.setCountry(mBlogMessageBean.getUser_item().getCountry());
            itemBean.setGender(mBlogMessageBean.getUser_item().getGender());

            IntentUtils.toUserProfile(mContext, itemBean);
        }

        @OnClickEvent(ids = {
            "lnlCommentRootView"
        })
        public void onCommentClick(View v) {
            // Tapping your own comment does nothing; for anyone else's comment the listener is
            // asked to reply, if one is set.
            if (!CacheUtils.getInstance().getUserBean().getUsr_id()
                    .equals("" + mBlogMessageBean.getAuthor_id())) {
                if (mReplyListener != null) {
                    mReplyListener.reply(mBlogMessageBean);
                }
            }
        }

    }

    /**
     * Sizes the header picture to the loaded image: the width becomes the image's pixel width and
     * the height follows from the aspect ratio.
     */
    private class ImageLoadListener extends BaseControllerListener<ImageInfo> {

        public SimpleDraweeView draweeView;

        @Override
        public void onFinalImageSet(
                String id,
                @Nullable ImageInfo imageInfo,
                @Nullable Animatable animatable) {

            if (imageInfo != null) {

                draweeView.getLayoutParams().width = imageInfo.getWidth();
                draweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // The float cast keeps the fraction, so an 800 by 600 image gives a ratio of 1.333
                // rather than 1.
                draweeView.setAspectRatio(imageInfo.getWidth() / (float) imageInfo.getHeight());

            }
        }

    };

}
