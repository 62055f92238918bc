package com.ralrofen.sociality.lib.bean.blog;

import com.ralrofen.sociality.lib.bean.PictureBean;

/**
 * The author of a post or comment. hide_profile and hide_photo are "1" when hidden, empty when
 * the server does not say.
 */
public class BlogUserItemBean {

    public String usr_id;
    public String username;
    public String gender;
    public String age;
    public String city;
    public String state;
    public String country;
    public PictureBean picture;
    public int author_onhold;
    public String hide_profile;
    public String hide_photo;

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public PictureBean getPicture() {
        return picture;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
    }

    public int getAuthor_onhold() {
        return author_onhold;
    }

    public String getHide_profile() {
        return hide_profile;
    }

    public boolean isHide_profile() {
        return "1".equals(hide_profile);
    }

    public String getHide_photo() {
        return hide_photo;
    }

    public boolean isHide_photo() {
        return "1".equals(hide_photo);
    }
}
