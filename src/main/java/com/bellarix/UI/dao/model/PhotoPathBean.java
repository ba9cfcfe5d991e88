package com.bellarix.UI.dao.model;

// In the form greenDAO's generator (2.1.0) writes its entities; PhotoPathBeanDao maps it.
/**
 * Entity mapped to table "PHOTO_PATH_BEAN": the local path of a photo already posted, so the
 * photo picker can mark it. The path is the key, so a photo is stored once.
 */
public class PhotoPathBean {

    /** Not-null value. */
    private String photoPath;

    public PhotoPathBean() {
    }

    public PhotoPathBean(String photoPath) {
        this.photoPath = photoPath;
    }

    /** Not-null value. */
    public String getPhotoPath() {
        return photoPath;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

}
