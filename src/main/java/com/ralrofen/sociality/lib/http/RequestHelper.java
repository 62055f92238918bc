package com.ralrofen.sociality.lib.http;

import android.graphics.Bitmap;
import android.util.Base64;

import com.lidroid.xutils.http.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's requests. Paging: page is a zero-based page index, size the page size.
 */
public class RequestHelper {

    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Success body: the UserBean JSON, with the session token. */
    public static void login(HttpHelper httpHelper, String userName, String password, CustomRequestCallBack callBack) {
        httpHelper.post("user/login", params("username", userName, "password", password), callBack);
    }

    /** Feed; orderBy "3" = recommended. Success body: BlogListBean JSON. */
    public static void getBlogList(HttpHelper httpHelper, String pageNum, String offset, String orderBy,
            CustomRequestCallBack callBack) {
        httpHelper.post("blog/list", params("page", pageNum, "size", offset, "order_by", orderBy), callBack);
    }

    /** One user's blog. Success body: BlogUserListBean JSON. */
    public static void getBlogInfo(HttpHelper httpHelper, String pageNum, String offset, String profId,
            CustomRequestCallBack callBack) {
        httpHelper.post("blog/user", params("page", pageNum, "size", offset, "prof_id", profId), callBack);
    }

    /** A post with a page of its comments. Success body: BlogDetailsBean JSON. */
    public static void getBlogDetail(HttpHelper httpHelper, String pageNum, String offset, String blogId,
            CustomRequestCallBack callBack) {
        httpHelper.post("blog/detail", params("page", pageNum, "size", offset, "blog_id", blogId), callBack);
    }

    public static void blogPostComment(HttpHelper httpHelper, String blogId, String content,
            CustomRequestCallBack callBack) {
        httpHelper.post("blog/comment", params("blog_id", blogId, "text", content), callBack);
    }

    /** A reply to the comment author replyAuthorId. */
    public static void blogPostComment(HttpHelper httpHelper, String blogId, String content, String replyAuthorId,
            CustomRequestCallBack callBack) {
        httpHelper.post("blog/comment", params("blog_id", blogId, "text", content, "reply_to_id", replyAuthorId),
                callBack);
    }

    public static void blogVote(HttpHelper httpHelper, String blogId, String voteType, CustomRequestCallBack callBack) {
        httpHelper.post("blog/vote", params("blog_id", blogId, "vote_type", voteType), callBack);
    }

    /** Publishes a post; bitmap (may be null) goes as base64 PNG. Success body: the new BlogBean JSON. */
    public static HttpHandler blogPost(HttpHelper httpHelper, String topic, String content, Bitmap bitmap,
            CustomRequestCallBack callBack) {
        String pic = null;
        if (bitmap != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            pic = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        }
        return httpHelper.post("blog/post", params("topic", topic, "text", content, "pic", pic), callBack);
    }

    /** Saves the caller's blog name and description. */
    public static void blogSetting(HttpHelper httpHelper, String blogTitle, String blogDescr,
            CustomRequestCallBack callBack) {
        httpHelper.post("blog/setting", params("blog_title", blogTitle, "blog_descr", blogDescr), callBack);
    }

    public static void deleteBlog(HttpHelper httpHelper, String blogId, CustomRequestCallBack callBack) {
        httpHelper.post("blog/delete", params("blog_id", blogId), callBack);
    }

    /** Comments on the caller's posts; commentType 1 = unseen only, 0 = all. Body: BlogCommentsBean JSON. */
    public static void getBlogCommentList(HttpHelper httpHelper, int pageNum, int offset, int commentType,
            CustomRequestCallBack callBack) {
        httpHelper.post("blog/comments", params("page", "" + pageNum, "size", "" + offset, "type", "" + commentType),
                callBack);
    }

    /** Marks every comment on the caller's posts as seen. */
    public static void updateBlogCommentsViewStatus(HttpHelper httpHelper, CustomRequestCallBack callBack) {
        httpHelper.post("blog/comments/seen", params(), callBack);
    }
}
