/*
 * Holds the signed-in user's fields as public members named like the JSON keys, with getters for
 * reading them and a few setters for the flags the app changes locally. The blog-theme state is
 * kept in the int has_blog_setting: isBlogHasTheme reads it as a boolean, and setBlogHasTheme and
 * setUnBlogHasTheme switch it.
 */
package com.ralrofen.sociality.lib.bean.profile;

import com.ralrofen.sociality.lib.bean.PictureBean;

import java.util.List;

/**
 * The signed-in user, as the login answer gives it (token is the session the requests carry).
 */
public class UserBean {

    public String usr_id;
    public String username;
    public String gender;
    public String age_year;
    public String age_month;
    public String age_day;
    public String city;
    public String state;
    public String country;
    public List<PictureBean> pictures;
    /**
     * A value of 1 means the blog has its settings; isBlogHasTheme treats every other value,
     * including the default 0, as not set.
     */
    public int has_blog_setting;
    public boolean conflict;
    public String token;

    public String getUsr_id() {
        return usr_id;
    }

    public String getUsername() {
        return username;
    }

    public String getGender() {
        return gender;
    }

    public String getAge_year() {
        return age_year;
    }

    public String getAge_month() {
        return age_month;
    }

    public String getAge_day() {
        return age_day;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public List<PictureBean> getPictures() {
        return pictures;
    }

    public void setHas_blog_setting(int has_blog_setting) {
        this.has_blog_setting = has_blog_setting;
    }

    public boolean isBlogHasTheme() {
        return has_blog_setting == 1;
    }

    /**
     * This changes only this object; the cached copy is written back when
     * CacheUtils.updateUserBean runs afterwards.
     */
    public void setBlogHasTheme() {
        has_blog_setting = 1;
    }

    public void setUnBlogHasTheme() {
        has_blog_setting = 0;
    }

    public boolean isConflict() {
        return conflict;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public String getToken() {
        return token;
    }
}
