/*
 * RecyclerView adapter that lists comments. Each row shows the commenter's avatar and name, a time
 * label, the comment text with any reply header highlighted, and a preview of the blog the comment
 * belongs to. The constructor keeps a reference to the caller's list rather than a copy, so a
 * caller that changes that list must notify the adapter. Each holder keeps the bean last bound to
 * it, so its two click handlers open BlogDetailActivity for that comment's blog: one in reply mode
 * with the commenter's name and id, and one without them.
 */
package com.ralrofen.sociality.blog.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.blog.activity.BlogDetailActivity;
import com.ralrofen.sociality.lib.bean.blog.BlogCommentBean;
import com.ralrofen.sociality.lib.config.ActivityIntentConfig;
import com.ralrofen.sociality.lib.config.IntentExtraDataKeyConfig;
import com.ralrofen.sociality.lib.manager.PhotoLoader;
import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.sociality.lib.viewholder.RecycleBaseViewHolder;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;

import java.util.ArrayList;
import java.util.List;

public class BlogCommentListAdapter extends RecyclerView.Adapter implements ActivityIntentConfig,IntentExtraDataKeyConfig{
    private List<BlogCommentBean> blogCommentBeanList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public BlogCommentListAdapter(Context context,List<BlogCommentBean> blogCommentBeanList){
        this.mContext = context;
        this.blogCommentBeanList = blogCommentBeanList;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the root's XML layout params are lost. That is
        // why a full-width, wrap-height LayoutParams is set explicitly before the holder is built.
        View view = mLayoutInflater.inflate(R.layout.item_blog_comment, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new BlogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlogCommentBean blogCommentBean = blogCommentBeanList.get(position);
        ((BlogViewHolder)holder).blogCommentBean = blogCommentBean;
        // Compares the cached user's id with author_id as text. A match loads the user's own
        // avatar, and any other author gets an avatar by gender and picture.
        if(CacheUtils.getInstance().getUserBean().getUsr_id().equals(""+blogCommentBean.author_id)){
            PhotoLoader.setMyAvatar(((BlogViewHolder)holder).ivAvatar);
        }else {
            PhotoLoader.setUserAvatar(((BlogViewHolder)holder).ivAvatar,blogCommentBean.getGender()+"",blogCommentBean.getPicture());
        }

        ((BlogViewHolder)holder).tvUserName.setText(blogCommentBean.getUsername());

        String postDate = blogCommentBean.getDate_posted();
        ((BlogViewHolder)holder).tvTime.setText(postDate);
        // Relative times (hours, days, minutes) get an "ago" suffix
        if(postDate.contains("H") || postDate.contains("D") || postDate.contains("Min")){
            // For example, "5Min" becomes "5Min ago". Any label containing a capital H or D
            // anywhere also gets the suffix.
            postDate = postDate + " ago";
            ((BlogViewHolder)holder).tvTime.setText(postDate);
        }else{
            ((BlogViewHolder)holder).tvTime.setText(postDate);
        }

        if(blogCommentBean.isReplyComment()){
            // The span runs from the end of the reply label to the end of the header, so only
            // "@name: " is orange. For example, with a five-character label and the header
            // "Reply@x: ", characters 5 to 9 are colored.
            String headStr = mContext.getResources().getString(R.string.blog_comment_btn_reply) + "@" + blogCommentBean.getReply_to() + ": ";
            SpannableStringBuilder sp = new SpannableStringBuilder(headStr + blogCommentBean.getText());
            sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_orange)),
                    mContext.getResources().getString(R.string.blog_comment_btn_reply).length(), headStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            ((BlogViewHolder)holder).tvReplay.setText(sp);
        }else {
            ((BlogViewHolder)holder).tvReplay.setText(blogCommentBean.getText());
        }

        // A color resource serves as the placeholder while the blog picture loads.
        PhotoLoader.setCropPictureMedium(((BlogViewHolder)holder).ivPicture, blogCommentBean.getBlog_pic(), null, mContext.getResources().getDrawable(R.color.user_profile_background));
        ((BlogViewHolder)holder).tvTitle.setText(blogCommentBean.getBlog_name());
        ((BlogViewHolder)holder).tvContent.setText(blogCommentBean.getBlog_text());
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so the id follows the row's place in the list rather than
        // the comment itself.
        return position;
    }

    @Override
    public int getItemCount() {
        return blogCommentBeanList.size();
    }


    class BlogViewHolder extends RecycleBaseViewHolder {
        @BindViewById(id = "ivAvatar")
        public SimpleDraweeView ivAvatar;
        @BindViewById(id = "ivPicture")
        public SimpleDraweeView ivPicture;
        @BindViewById(id = "tvUserName")
        public TextView tvUserName;
        @BindViewById(id = "tvReplay")
        public TextView tvReplay;
        @BindViewById(id = "tvTime")
        public TextView tvTime;
        @BindViewById(id = "tvTitle")
        public TextView tvTitle;
        @BindViewById(id = "tvContent")
        public TextView tvContent;

        public BlogCommentBean blogCommentBean;

        public BlogViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Opens the blog detail screen with the commenter's name and author id, so the reply is
         * aimed at this comment. Its mode value, 3, differs from the 0 that itemClick sends.
         */
        @OnClickEvent(ids = "btnReply")
        public void reply(View view) {
            Bundle bd = new Bundle();
            bd.putString("extra_blog_id", "" + blogCommentBean.getBlog_id());
            bd.putString("extra_reply_user_name",blogCommentBean.getUsername());
            bd.putInt("extra_comment_author_id",blogCommentBean.getAuthor_id());
            bd.putInt("extra_is_comment",3);
            ActivityUtils.switchActivity(mContext, BlogDetailActivity.class, bd);

        }

        /**
         * A tap on the row opens the same blog with mode 0 and without any reply target extras.
         */
        @OnClickEvent(ids = "lnlRootView")
        public void itemClick(View view){
            Bundle bd = new Bundle();
            bd.putString("extra_blog_id", "" + blogCommentBean.getBlog_id());
            bd.putInt("extra_is_comment",0);
            ActivityUtils.switchActivity(mContext, BlogDetailActivity.class, bd);
        }
    }
}
