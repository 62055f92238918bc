/*
 * Carries another user's profile data as public fields, with a getter and a setter for every field
 * except usr_id, which has only a setter. Because it is Serializable, it can be put into a Bundle
 * or an intent extra as long as its PictureBean is serializable too.
 */
package com.ralrofen.sociality.lib.bean.profile;

import com.ralrofen.sociality.lib.bean.PictureBean;

import java.io.Serializable;

/**
 * What a profile page shows of another user.
 */
public class UserProfileItemBean implements Serializable {

    public String usr_id;
    public String username;
    public String gender;
    /**
     * Unlike UserBean, the age comes as one string rather than separate year, month and day parts.
     */
    public String age;
    public PictureBean picture;
    public String city;
    public String state;
    public String country;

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

    public PictureBean getPicture() {
        return picture;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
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
}
