/*
 * Binds a list of posts into RecyclerView rows that show the author's avatar, name, post time,
 * title, text, an optional picture, and like and comment counts. The adapter keeps the list it is
 * given, so the caller must notify it after changing that list. Each bind stores the post in its
 * holder, and the holder's click handlers read that post to open the author's profile, open
 * BlogDetailActivity with extras, or vote. A vote updates the post and its button at once, before
 * the request is sent, and an error reply undoes that change.
 */
package com.ralrofen.sociality.blog.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.blog.activity.BlogDetailActivity;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.bean.blog.BlogBean;
import com.ralrofen.sociality.lib.bean.profile.UserProfileItemBean;
import com.ralrofen.sociality.lib.config.ActivityIntentConfig;
import com.ralrofen.sociality.lib.config.IntentExtraDataKeyConfig;
import com.ralrofen.sociality.lib.http.CustomRequestCallBack;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.manager.PhotoLoader;
import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.sociality.lib.utils.IntentUtils;
import com.ralrofen.sociality.lib.utils.ViewUtils;
import com.ralrofen.sociality.lib.viewholder.RecycleBaseViewHolder;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;

import java.util.ArrayList;
import java.util.List;

public class BlogListAdapter extends RecyclerView.Adapter implements ActivityIntentConfig, IntentExtraDataKeyConfig {

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * The empty list is only a default, because the constructor replaces it with the caller's
     * list.
     */
    private List<BlogBean> blogList = new ArrayList<BlogBean>();


    public BlogListAdapter(Context mContext, List<BlogBean> blogList) {
        super();
        this.mContext = mContext;
        // The caller's list is kept as given, so getItemCount and onBindViewHolder read whatever
        // that list holds at the time.
        this.blogList = blogList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the layout root's own params are not applied;
        // the explicit params below make each row fill the width and wrap its height.
        View view = mLayoutInflater.inflate(R.layout.item_blog_list, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        return new BlogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BlogBean blogBean = blogList.get(position);
        final BlogViewHolder holder = (BlogViewHolder) viewHolder;
        // Click handlers read holder.blogBean, so it must be set on every bind or a recycled row
        // would act on an earlier post.
        holder.blogBean = blogBean;

        holder.ivAvatar.setTag(R.id.pic_tag, blogBean.user_item.usr_id);

        // The cached user id is a String and the author id is turned into one with "" + for the
        // comparison; when they match, the current user's own avatar is loaded.
        if (CacheUtils.getInstance().getUserBean().getUsr_id().equals("" + blogBean.user_item.usr_id)) {
            PhotoLoader.setMyAvatar(holder.ivAvatar);
        } else {
            // An author with on-hold value 1 gets the gender avatar with an empty picture, so
            // their real picture is never loaded.
            if (1 == blogBean.user_item.getAuthor_onhold()) {
                PhotoLoader.setUserAvatar(holder.ivAvatar, blogBean.user_item.gender, "");
            } else {
                PhotoLoader.setUserAvatar(holder.ivAvatar, blogBean.user_item.gender,
                        blogBean.user_item.picture);
            }
        }

        holder.tvUserName.setText(blogBean.user_item.username);
        // A date containing "H", "D" or "Min" is treated as relative and gets " ago", so "3H" is
        // shown as "3H ago"; any other date string is shown unchanged.
        if (blogBean.date_posted.contains("H") || blogBean.date_posted.contains("D") || blogBean.date_posted.contains("Min")) {
            holder.tvTime.setText(blogBean.date_posted + " ago");
        } else {
            holder.tvTime.setText(blogBean.date_posted);
        }
        holder.tvTitle.setText(blogBean.topic);
        holder.tvContent.setText(blogBean.text);
        // The picture view is hidden first because holders are recycled, and it is shown again
        // only when this post has a picture.
        holder.ivPicture.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(blogBean.blog_pic)) {
            holder.ivPicture.setVisibility(View.VISIBLE);
            PhotoLoader.setCropPictureMedium(holder.ivPicture, blogBean.blog_pic,
                    new BaseControllerListener<ImageInfo>() {

                        @Override
                        public void onFinalImageSet(
                                String id,
                                @Nullable ImageInfo imageInfo,
                                @Nullable Animatable animatable) {

                            // When the final image arrives, its pixel size is passed to ViewUtils
                            // to resize the picture view; a null ImageInfo leaves the view as it
                            // is.
                            if (imageInfo != null) {
                                ViewUtils.adjustMomentImageView(mContext, imageInfo.getWidth(),
                                        imageInfo.getHeight(), holder.ivPicture);
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            FLog.e(getClass(), throwable, "Error loading %s", id);
                        }
                    }, null);
        }
        // A count of zero or less shows empty text instead of "0".
        if (blogBean.vote_cnt > 0) {
            holder.tvFavorite.setText("" + blogBean.vote_cnt);
            // 重新绘制
            holder.tvFavorite.postInvalidate();
        } else {
            holder.tvFavorite.setText("");
        }

        if (blogBean.comments > 0) {
            holder.tvComment.setText("" + blogBean.comments);
            // 重新绘制
            holder.tvComment.postInvalidate();
        } else {
            holder.tvComment.setText("");
        }

        // Both branches set the enabled state, because a recycled holder may still carry the state
        // of the previous post; a voted post keeps its like button disabled.
        if (blogBean.isVoted()) {
            holder.tvFavorite.setEnabled(false);
        } else {
            holder.tvFavorite.setEnabled(true);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return blogList.size();
    }

    /**
     * The holder's views are found through BindViewById by their layout id names, and each
     * OnClickEvent handler is tied to the view ids it lists.
     */
    class BlogViewHolder extends RecycleBaseViewHolder {

        @BindViewById(id = "lnlRootView")
        public LinearLayout lnlRootView;

        @BindViewById(id = "ivAvatar")
        public SimpleDraweeView ivAvatar;

        @BindViewById(id = "tvUserName")
        public TextView tvUserName;

        @BindViewById(id = "tvTime")
        public TextView tvTime;

        @BindViewById(id = "tvTitle")
        public TextView tvTitle;

        @BindViewById(id = "tvContent")
        public TextView tvContent;

        @BindViewById(id = "ivPicture")
        public SimpleDraweeView ivPicture;

        @BindViewById(id = "tvFavorite")
        public TextView tvFavorite;

        @BindViewById(id = "tvComment")
        public TextView tvComment;

        public BlogBean blogBean;

        public BlogViewHolder(View itemView) {
            super(itemView);
        }

        @OnClickEvent(ids = { "ivAvatar" })
        public void onAvatarClick(View v) {

            // Authors with on-hold value 1 open no profile; for all others, the author's fields
            // are copied into a profile bean for IntentUtils.
            if (1 != blogBean.user_item.getAuthor_onhold()) {
                UserProfileItemBean itemBean = new UserProfileItemBean();
                itemBean.setUsername(blogBean.getUser_item().getUsername());
                itemBean.setUsr_id(blogBean.getUser_item().getUsr_id());
                itemBean.setAge(blogBean.user_item.age);
                itemBean.setPicture(blogBean.getUser_item().getPicture());
                itemBean.setGender(blogBean.getUser_item().getGender());
                itemBean.setCity(blogBean.user_item.city);
                itemBean.setState(blogBean.user_item.state);
                itemBean.setCountry(blogBean.user_item.country);
                itemBean.setGender(blogBean.user_item.gender);
                IntentUtils.toUserProfile(mContext, itemBean);
            }
        }

        @OnClickEvent(ids = { "tvComment" })
        public void onCommentClick(View v) {
            Bundle bd = new Bundle();
            bd.putString("extra_blog_id", blogBean.getBlog_id());
            bd.putString("extra_user_name", blogBean.getUser_item().getUsername());
            bd.putString("extra_user_gender", blogBean.getUser_item().getGender());
            bd.putInt("extra_voted", blogBean.getVoted());
            bd.putInt("extra_like_cnt", blogBean.getVote_cnt());
            bd.putInt("extra_comment_cnt", blogBean.comments);

            // extra_is_comment is 1 when the post has no comments and 2 otherwise.
            if (blogBean.getComments() == 0) {
                bd.putInt("extra_is_comment", 1);
            } else {
                bd.putInt("extra_is_comment", 2);
            }

            ActivityUtils.switchActivity(mContext, BlogDetailActivity.class, bd);
        }

        @OnClickEvent(ids = { "tvFavorite" })
        public void onFavoriteClick(View v) {
            // The vote is shown before the request: the post is marked voted, the button is
            // disabled and the count goes up by one, for example from 4 to 5.
            blogBean.setVoted(true);
            tvFavorite.setEnabled(false);
            blogBean.setVote_cnt(blogBean.getVote_cnt() + 1);
            tvFavorite.setText("" + blogBean.getVote_cnt());
            // The voted post is captured because the holder may be bound to another post before
            // the reply arrives, and onError must undo the change on the post that was actually
            // voted.
            final BlogBean votedBean = blogBean;
            RequestHelper.blogVote(new HttpHelper(), blogBean.blog_id, "1", new CustomRequestCallBack(mContext) {

                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onError(ErrorBean errorBean) {
                    // Rollback mirrors the optimistic step on the voted post: clear the flag and
                    // subtract the one vote added. The button follows while the holder still shows
                    // that post.
                    votedBean.setVoted(false);
                    votedBean.setVote_cnt(votedBean.vote_cnt - 1);
                    if (blogBean == votedBean) {
                        tvFavorite.setEnabled(true);
                        tvFavorite.setText("" + votedBean.getVote_cnt());
                    }
                }
            });
        }

        @OnClickEvent(ids = { "lnlRootView" })
        public void onItemClick(View v) {
            // A tap on the row opens the same detail screen as the comment button, with open_from
            // "all" and the author's on-hold flag, but without extra_is_comment.
            Bundle bundle = new Bundle();
            bundle.putString("extra_open_from", "all");
            bundle.putString("extra_blog_id", blogBean.getBlog_id());
            bundle.putString("extra_user_name", blogBean.getUser_item().getUsername());
            bundle.putInt("extra_voted", blogBean.getVoted());
            bundle.putInt("extra_user_on_hold", blogBean.user_item.getAuthor_onhold());
            bundle.putInt("extra_like_cnt", blogBean.getVote_cnt());
            bundle.putString("extra_user_gender", blogBean.getUser_item().getGender());
            bundle.putInt("extra_comment_cnt", blogBean.comments);
            ActivityUtils.switchActivity(mContext, BlogDetailActivity.class, bundle);
        }
    }

}
