/*
 * Describes one image, holding identifiers decoded from a JSON object plus Uri and file-path
 * fields for an original and a cropped copy. jsonDecoder maps id to imgNo, user_id to imgUserid,
 * user_img to imgMd5 and dis_order to dis_order, so most stored names differ from the JSON keys.
 * imgIndex, pageUrl, imgcontent and the Uri and path fields change only through their setters.
 */
package com.galdarix.shuizhidao.vo;

import android.net.Uri;

import java.io.Serializable;

import org.json.JSONObject;

public class ImgInfo implements Serializable {

    public static final String KEY_IMG_ID = "id";
    public static final String KEY_IMG_USER_ID = "user_id";
    public static final String KEY_IMG_USER_IMG = "user_img";
    public static final String KEY_IMG_DIS_ORDER = "dis_order";

    /**
     * These strings start as "" rather than null, so their getters never return null unless a
     * setter stores null. imgcontent and the Uri and path fields start null. Uri is not
     * Serializable, so the Uri fields are transient and come back null after deserializing.
     */
    private String imgMd5 = "";
    private String imgcontent;
    private transient Uri origUri;
    /**
     * The String paths survive serialization while the Uri fields do not, so after deserializing
     * only these locate the files.
     */
    private String origPath;
    private transient Uri cropUri;
    private String cropPath;
    private String imgNo = "";
    private String imgUserid = "";
    private String dis_order = "";
    /**
     * 0 until setImgIndex is called; jsonDecoder never touches it.
     */
    private int imgIndex = 0;
    private String pageUrl = "";

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public int getImgIndex() {
        return imgIndex;
    }

    public void setImgIndex(int imgIndex) {
        this.imgIndex = imgIndex;
    }

    public String getDis_order() {
        return dis_order;
    }

    public void setDis_order(String dis_order) {
        this.dis_order = dis_order;
    }

    public String getImgUserid() {
        return imgUserid;
    }

    public void setImgUserid(String imgUserid) {
        this.imgUserid = imgUserid;
    }

    public String getImgNo() {
        return imgNo;
    }

    public void setImgNo(String imgNo) {
        this.imgNo = imgNo;
    }

    public String getImgMd5() {
        return imgMd5;
    }

    public void setImgMd5(String imgMd5) {
        this.imgMd5 = imgMd5;
    }

    public String getImgcontent() {
        return imgcontent;
    }

    public void setImgcontent(String imgcontent) {
        this.imgcontent = imgcontent;
    }

    public Uri getOrigUri() {
        return origUri;
    }

    public void setOrigUri(Uri origUri) {
        this.origUri = origUri;
    }

    public String getOrigPath() {
        return origPath;
    }

    public void setOrigPath(String origPath) {
        this.origPath = origPath;
    }

    public Uri getCropUri() {
        return cropUri;
    }

    public void setCropUri(Uri cropUri) {
        this.cropUri = cropUri;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    /**
     * A null json leaves the object untouched. Each value is stored only when it is neither "" nor
     * the text "null", so missing keys keep the "" defaults. For example, {"id":"5"} sets imgNo to
     * "5" and leaves imgUserid as "". A numeric dis_order such as 3 arrives as the string "3".
     */
    public void jsonDecoder(JSONObject json) {
        if (json == null) {
            return;
        }

        String id = json.optString(KEY_IMG_ID);
        String user_id = json.optString(KEY_IMG_USER_ID);
        String user_img = json.optString(KEY_IMG_USER_IMG);
        String dis_order = json.optString(KEY_IMG_DIS_ORDER);

        if (!id.equals("") && !id.equals("null")) {
            // The JSON id becomes imgNo; this class has no field named id.
            setImgNo(id);
        }
        if (!user_id.equals("") && !user_id.equals("null")) {
            setImgUserid(user_id);
        }
        if (!user_img.equals("") && !user_img.equals("null")) {
            // The user_img value is kept in imgMd5; no field carries the key's own name.
            setImgMd5(user_img);
        }
        if (!dis_order.equals("") && !dis_order.equals("null")) {
            setDis_order(dis_order);
        }
    }
}
