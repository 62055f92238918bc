package com.ralrofen.mpwh.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrofen.mpwh.R;
import com.ralrofen.sociality.lib.app.ToolbarActivity;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.bean.profile.UserProfileItemBean;
import com.ralrofen.sociality.lib.manager.PhotoLoader;
import com.ralrofen.sociality.lib.mustache.manager.MustacheManager;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.sociality.lib.utils.Utils;
import com.ralrofen.sociality.lib.viewinject.annotation.BindLayoutById;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;

/**
 * A user's profile ("UserProfile", bundle key "user_profile") or the signed-in user's own ("MyProfile").
 */
@BindLayoutById(layoutId = "page_user_profile")
public class UserProfileActivity extends ToolbarActivity {

    @BindViewById(id = "ivProfileAvatar")
    private SimpleDraweeView ivProfileAvatar;
    @BindViewById(id = "tvProfileName")
    private TextView tvProfileName;
    @BindViewById(id = "tvProfileAge")
    private TextView tvProfileAge;
    @BindViewById(id = "tvProfileGender")
    private TextView tvProfileGender;
    @BindViewById(id = "tvProfilePlace")
    private TextView tvProfilePlace;

    private UserProfileItemBean userProfile;

    @Override
    protected void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userProfile = (UserProfileItemBean) bundle.getSerializable("user_profile");
        }
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle(userProfile != null ? R.string.page_profile_title : R.string.page_my_profile_title);
    }

    @Override
    protected void initUI() {
        if (userProfile != null) {
            showProfile(userProfile.getUsername(), userProfile.getAge(), userProfile.getGender(),
                    userProfile.getCity(), userProfile.getState(), userProfile.getCountry());
            PhotoLoader.setUserAvatar(ivProfileAvatar, userProfile.getGender(), userProfile.getPicture());
        } else {
            UserBean user = CacheUtils.getInstance().getUserBean();
            if (user != null) {
                String age = Utils.calculateAge(Integer.parseInt(user.getAge_year()),
                        Integer.parseInt(user.getAge_month()), Integer.parseInt(user.getAge_day())) + "";
                showProfile(user.getUsername(), age, user.getGender(), user.getCity(), user.getState(), user.getCountry());
                PhotoLoader.setMyAvatar(ivProfileAvatar);
            }
        }
    }

    private void showProfile(String name, String age, String gender, String city, String state, String country) {
        tvProfileName.setText(name);
        tvProfileAge.setText(age);
        tvProfileGender.setText(TextUtils.isEmpty(gender) ? "" : MustacheManager.getInstance().getGender().getData(gender));
        StringBuilder place = new StringBuilder();
        for (String part : new String[]{city, state, country}) {
            if (!TextUtils.isEmpty(part)) {
                if (place.length() > 0) {
                    place.append(", ");
                }
                place.append(part);
            }
        }
        tvProfilePlace.setText(place.toString());
    }
}
