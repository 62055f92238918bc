/*
 * Sets placeholders and image URLs on Drawee views. The avatar methods turn a gender code and a
 * picture URL into a placeholder choice and a load; the picture methods do the same with a
 * placeholder the caller supplies and an optional listener. Every path ends in load, which either
 * sets the URI directly or, when a listener is given, builds a Fresco controller around it.
 */
package com.ralrofen.sociality.lib.manager;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ralrofen.sociality.lib.R;
import com.ralrofen.sociality.lib.bean.PictureBean;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.utils.CacheUtils;

import java.util.List;

/**
 * Loads avatars and post pictures into Drawee views with Fresco.
 */
public class PhotoLoader {

    /**
     * The signed-in user's first picture, over the placeholder of the user's gender.
     */
    public static void setMyAvatar(SimpleDraweeView view) {
        // With no cached user, the view is left untouched and keeps whatever it already shows.
        UserBean user = CacheUtils.getInstance().getUserBean();
        if (user == null) {
            return;
        }
        List<PictureBean> pictures = user.getPictures();
        // A null or empty picture list gives a null URL, so only the gender placeholder shows.
        PictureBean picture = pictures != null && pictures.size() > 0 ? pictures.get(0) : null;
        setUserAvatar(view, user.getGender(), picture);
    }

    public static void setUserAvatar(SimpleDraweeView view, String gender, PictureBean picture) {
        setUserAvatar(view, gender, picture == null ? null : picture.getPicture());
    }

    public static void setUserAvatar(SimpleDraweeView view, String gender, String url) {
        // The placeholder is set on every call, so it always matches the gender passed now rather
        // than one set earlier on the same view.
        view.getHierarchy().setPlaceholderImage(avatarPlaceholder(gender));
        load(view, url, null);
    }

    public static void setCropPictureSmall(SimpleDraweeView view, PictureBean picture,
                                           ControllerListener<ImageInfo> listener, Drawable placeholder) {
        // A null placeholder keeps the one the view already has.
        if (placeholder != null) {
            view.getHierarchy().setPlaceholderImage(placeholder);
        }
        load(view, picture == null ? null : picture.getPicture(), listener);
    }

    public static void setCropPictureMedium(SimpleDraweeView view, String url,
                                            ControllerListener<ImageInfo> listener, Drawable placeholder) {
        if (placeholder != null) {
            view.getHierarchy().setPlaceholderImage(placeholder);
        }
        load(view, url, listener);
    }

    /**
     * Gender codes 2, 32: male; 1, 256: female; 16, 64: couple; anything else: male.
     */
    private static int avatarPlaceholder(String gender) {
        if ("1".equals(gender) || "256".equals(gender)) {
            return R.drawable.main_avartar_female;
        } else if ("16".equals(gender) || "64".equals(gender)) {
            return R.drawable.main_avartar_couple;
        }
        return R.drawable.main_avartar_male;
    }

    private static void load(SimpleDraweeView view, String url, ControllerListener<ImageInfo> listener) {
        // An empty or null URL becomes a null URI, which leaves only the placeholder showing.
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        if (listener == null) {
            view.setImageURI(uri);
            return;
        }
        // Passing the old controller lets Fresco reuse it instead of building a fresh one for
        // every load. The listener then hears whether this image was set or failed.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }
}
