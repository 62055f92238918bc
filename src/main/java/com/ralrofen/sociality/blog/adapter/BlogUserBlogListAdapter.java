/*
 * Shows one user's blog posts in a RecyclerView, with an optional header view in row 0 that shifts
 * every post down by one. onCreateViewHolder and onBindViewHolder use getItemViewType and
 * getRealPosition to map adapter rows to blogList indexes. Each BlogViewHolder keeps the BlogBean
 * it was last bound to, and its click handlers act on that bean. Those handlers open
 * BlogDetailActivity, send a vote with the count raised at once, or delete the post. A delete
 * removes the bean from the shared blogList, reports the new row count to mOnUserOperBlogListener
 * and refreshes the whole list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.blog.activity.BlogDetailActivity;
import com.ralrofen.sociality.lib.app.BaseApplication;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.bean.blog.BlogBean;
import com.ralrofen.sociality.lib.config.ActivityIntentConfig;
import com.ralrofen.sociality.lib.config.IntentExtraDataKeyConfig;
import com.ralrofen.sociality.lib.dialog.CustomAlertDialog;
import com.ralrofen.sociality.lib.dialog.CustomProgressDialog;
import com.ralrofen.sociality.lib.http.CustomRequestCallBack;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.manager.PhotoLoader;
import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.utils.ProgressDialogUtil;
import com.ralrofen.sociality.lib.utils.ToastUtils;
import com.ralrofen.sociality.lib.viewholder.RecycleBaseViewHolder;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客
 */
public class BlogUserBlogListAdapter extends RecyclerView.Adapter implements ActivityIntentConfig, IntentExtraDataKeyConfig {
  public static final int TYPE_HEADER = 0;
  public static final int TYPE_NORMAL = 1;
  public OnUserOperBlogListener mOnUserOperBlogListener;
  /**
   * Backing list shared with the caller, since the constructor stores the passed list itself;
   * deletes remove items from it directly.
   */
  private List<BlogBean> blogList = new ArrayList<>();
  /**
   * When true, rows show the delete button, and detail screens are opened with extra_open_from set
   * to my_blog instead of all.
   */
  private boolean isMyOwnBlog = false;
  private View mHeaderView = null;
  private Context mContext;
  private LayoutInflater mLayoutInflater;

  public BlogUserBlogListAdapter(Context context, List<BlogBean> blogList) {
    this.mContext = context;
    this.blogList = blogList;
    mLayoutInflater = LayoutInflater.from(context);
  }

  /**
   * @param context
   * @param blogList
   * @param isMyOwnBlog 是否在我的博客中
   */
  public BlogUserBlogListAdapter(Context context, List<BlogBean> blogList, boolean isMyOwnBlog) {
    this(context, blogList);
    this.isMyOwnBlog = isMyOwnBlog;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    BlogViewHolder holder;
    // The header is wrapped in the same holder type, and the holder constructor skips the
    // delete-button setup for it.
    if (mHeaderView != null && viewType == TYPE_HEADER) {
      holder = new BlogViewHolder(mHeaderView);
    } else {
      // Inflating with a null parent drops the layout_* attributes from the XML, so full-width,
      // wrap-height params are set by hand next.
      View view = mLayoutInflater.inflate(R.layout.item_blog_user_blog, null);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      view.setLayoutParams(lp);
      holder = new BlogViewHolder(view);
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The header row has no BlogBean, so nothing is bound to it.
    if (getItemViewType(position) == TYPE_HEADER)
      return;

    int pos = getRealPosition(position);
    BlogBean blogBean = blogList.get(pos);
    BlogViewHolder holder = (BlogViewHolder) viewHolder;
    // The click handlers read this field, so it must be updated on every bind or they would act on
    // the post this holder showed before it was recycled.
    holder.blogBean = blogBean;
    // A remote picture wins over a local bitmap. Each branch sets visibility explicitly because
    // recycled holders keep the previous row's state.
    if (!TextUtils.isEmpty(blogBean.getBlog_pic())) {
      holder.ivPicture.setVisibility(View.VISIBLE);
      ImageLoadListener listener = new ImageLoadListener();
      listener.draweeView = holder.ivPicture;
      PhotoLoader.setCropPictureMedium(holder.ivPicture, blogBean.getBlog_pic(), listener, null);
    } else if (blogBean.bitmap != null) {
      holder.ivPicture.setVisibility(View.VISIBLE);
      holder.ivPicture.setImageBitmap(blogBean.bitmap);
    } else
      holder.ivPicture.setVisibility(View.GONE);

    holder.tvTime.setText(blogBean.getDate_posted());

    // A count of zero shows as blank. Adding "" turns the int into text, because setText(int)
    // would treat it as a string resource id.
    if (blogBean.vote_cnt > 0)
      holder.tvFavorite.setText(blogBean.vote_cnt + "");
    else
      holder.tvFavorite.setText("");
    holder.tvFavorite.postInvalidate();

    if (blogBean.comments > 0)
      holder.tvComment.setText(blogBean.comments + "");
    else
      holder.tvComment.setText("");
    holder.tvComment.postInvalidate();

    holder.tvTitle.setText(blogBean.getTopic());

    if (blogBean.getText() != null && !"".equals(blogBean.getText())) {
      holder.tvContent.setVisibility(View.VISIBLE);
      holder.tvContent.setText(blogBean.getText());
    } else
      holder.tvContent.setVisibility(View.GONE);
    // The favorite button stays disabled once the post is voted, so one user cannot add a second
    // vote from the list.
    if (blogBean.isVoted()) {
      holder.tvFavorite.setEnabled(false);
    } else {
      holder.tvFavorite.setEnabled(true);
    }
  }

  @Override
  public long getItemId(int position) {
    // Ids are plain adapter positions, header included, so they change whenever rows shift.
    return position;
  }

  @Override
  public int getItemCount() {
    // The header counts as a row only above posts, so a page without posts still reads as empty.
    return mHeaderView != null && !blogList.isEmpty() ? blogList.size() + 1 : blogList.size();
  }

  public void setHeaderView(View headerView) {
    mHeaderView = headerView;
    notifyItemInserted(0);
  }

  public View getHeaderView() {
    return mHeaderView;
  }

  @Override
  public int getItemViewType(int position) {
    // Only row 0 can be the header, and only while a header view is set.
    return (mHeaderView != null && position == 0) ? TYPE_HEADER : TYPE_NORMAL;
  }

  public int getRealPosition(int pos){
    // Converts an adapter row to a blogList index. For example, with a header, row 1 maps to index
    // 0.
    return mHeaderView != null ? pos - 1 : pos;
  }

  /**
   * The amount passed is getItemCount() after the removal, so it includes the header row. With a
   * header and 3 posts, deleting one reports 3.
   */
  public interface OnUserOperBlogListener {
    /**
     * 当用户在我的博客下删除某条博客时调用
     *
     * @param newAmount 剩余博客的数量
     */
    void onDeleteBlogListener(int newAmount);
  }

  class BlogViewHolder extends RecycleBaseViewHolder {
    public BlogBean blogBean;

    public BlogViewHolder(View itemView) {
      super(itemView);
      // The header view has no delete button, so only post rows get it shown or hidden.
      if (itemView != mHeaderView) {
        if (isMyOwnBlog) {
          ivDelete.setVisibility(View.VISIBLE);
        } else {
          ivDelete.setVisibility(View.GONE);
        }
      }
    }

    /**
     * 评论
     *
     * @param view
     */
    @OnClickEvent(ids = {"tvComment"})
    public void onCommentClick(View view) {
      // Starts as all and is overwritten with my_blog when opened from the user's own blog.
      // extra_is_comment marks this as the comment entry, which the row click omits.
      Bundle bd = new Bundle();
      bd.putString("extra_open_from", "all");
      if (isMyOwnBlog)
        bd.putString("extra_open_from", "my_blog");// 可能是　我的博客　进去或者是　其他人的博客　点击进去的    这里需要区分开来
      bd.putString("extra_blog_id", blogBean.getBlog_id());
      bd.putInt("extra_voted", blogBean.getVoted());
      bd.putInt("extra_is_comment", 1);
      bd.putInt("extra_like_cnt", blogBean.getVote_cnt());
      bd.putInt("extra_comment_cnt", blogBean.comments);
      ActivityUtils.switchActivity(mContext, BlogDetailActivity.class, bd);
    }

    /**
     * 点赞
     *
     * @param view
     */
    @OnClickEvent(ids = {"tvFavorite"})
    public void onFavoriteClick(View view) {
      // The vote is shown at once, before the server answers. For example, a count of 4 shows 5
      // and the button is disabled.
      blogBean.setVoted(true);
      tvFavorite.setEnabled(false);
      blogBean.setVote_cnt(blogBean.getVote_cnt() + 1);
      tvFavorite.setText("" + blogBean.getVote_cnt());
      // The holder may be rebound to another post before the request returns, so the callback
      // works on the bean that was actually voted on.
      final BlogBean votedBean = blogBean;
      RequestHelper.blogVote(new HttpHelper(), blogBean.blog_id, "1", new CustomRequestCallBack(mContext) {
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onError(ErrorBean errorBean) {
          // Undone on the voted post; the button follows while the holder still shows it.
          votedBean.setVoted(false);
          votedBean.setVote_cnt(votedBean.vote_cnt - 1);
          // The button is restored only while this holder still shows the same bean. Otherwise it
          // would overwrite another post's row.
          if (blogBean == votedBean) {
            tvFavorite.setEnabled(true);
            tvFavorite.setText("" + votedBean.getVote_cnt());
          }
        }
      });
    }

    /**
     * 删除博客
     *
     * @param view
     */
    @OnClickEvent(ids = {"ivDelete"})
    public void onDeleteClick(View view) {
      new CustomAlertDialog(mContext).builder().setMsg(R.string.blog_my_blog_confirm_deletion)
        .setPositiveButton(R.string.OK, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            deleteBlog();
          }
        })
        .setNegativeButton(R.string.Cancel, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          }
        }).show();
    }

    /**
     * 删除博客
     */
    private void deleteBlog() {
      // The progress dialog is cancelled on both success and error, so it never stays on screen
      // after the request ends.
      final CustomProgressDialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
      loadingDialog.show();
      RequestHelper.deleteBlog(new HttpHelper(), blogBean.getBlog_id(), new CustomRequestCallBack(mContext) {
        @Override
        public void onSuccess(String result) {
          loadingDialog.cancel();
          // The bean is removed by object and not by position, because rows may have shifted since
          // this holder was bound. The listener hears the new count before the whole list is
          // redrawn.
          blogList.remove(blogBean);
          if (mOnUserOperBlogListener != null)
            mOnUserOperBlogListener.onDeleteBlogListener(getItemCount());
          notifyDataSetChanged();
        }

        @Override
        public void onError(ErrorBean errorBean) {
          loadingDialog.cancel();
          ToastUtils.textToast(BaseApplication.getInstance(), errorBean.errmsg);
        }
      });
    }

    /**
     * 跳转到博客详情界面
     *
     * @param view
     */
    @OnClickEvent(ids = {"lnlRootView"})
    public void onItemClick(View view) {
      Bundle bundle = new Bundle();
      // Same extras as the comment entry, but without extra_is_comment.
      bundle.putString("extra_open_from", "all");
      if (isMyOwnBlog)
        bundle.putString("extra_open_from", "my_blog");
      bundle.putString("extra_blog_id", blogBean.getBlog_id());
      bundle.putInt("extra_voted", blogBean.getVoted());
      bundle.putInt("extra_like_cnt", blogBean.getVote_cnt());
      bundle.putInt("extra_comment_cnt", blogBean.comments);
      ActivityUtils.switchActivity(mContext, BlogDetailActivity.class, bundle);
    }

    @BindViewById(id = "ivDelete")
    private ImageView ivDelete;
    @BindViewById(id = "tvViewCount")
    public TextView tvViewCount;
    @BindViewById(id = "tvTitle")
    private TextView tvTitle;
    @BindViewById(id = "tvContent")
    public TextView tvContent;
    @BindViewById(id = "tvFavorite")
    public TextView tvFavorite;
    @BindViewById(id = "tvComment")
    public TextView tvComment;
    @BindViewById(id = "tvTime")
    public TextView tvTime;
    @BindViewById(id = "ivPicture")
    public SimpleDraweeView ivPicture;
  }

  /**
   * Sizes the picture view to the loaded image once the image is final.
   */
  private class ImageLoadListener extends BaseControllerListener<ImageInfo> {
    public SimpleDraweeView draweeView;
    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
        @Nullable Animatable animatable) {
      if (imageInfo != null) {
        // The view width is set to the image's pixel width, and the height comes from the aspect
        // ratio. For example, a 600×400 image gives a ratio of 1.5, so the view is 400 high at
        // full width.
        draweeView.getLayoutParams().width = imageInfo.getWidth();
        draweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        draweeView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
      }
    }
  }
}
