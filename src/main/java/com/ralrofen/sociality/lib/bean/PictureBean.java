package com.ralrofen.sociality.lib.bean;

import java.io.Serializable;

/**
 * A picture on the server; picture is its absolute URL.
 */
public class PictureBean implements Serializable {

    public String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
