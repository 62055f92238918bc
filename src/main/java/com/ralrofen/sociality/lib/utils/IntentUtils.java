package com.ralrofen.sociality.lib.utils;

import android.content.Context;
import android.os.Bundle;

import com.ralrofen.sociality.lib.bean.profile.UserProfileItemBean;

public class IntentUtils {

    /**
     * Opens the "UserProfile" page with the user under the key "user_profile".
     */
    public static void toUserProfile(Context context, UserProfileItemBean user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user_profile", user);
        ActivityUtils.openPage(context, "UserProfile", bundle);
    }
}
