/*
 * Mutable bean for the logged-in user's profile. Every field is a String with a matching getter
 * and setter, except userTag, an int that has only a setter. Implementing Serializable lets the
 * whole object go through Java serialization. No serialVersionUID is declared, so the runtime
 * derives one from the class shape; adding, removing or retyping a field makes copies serialized
 * earlier unreadable.
 */
package com.galdarix.shuizhidao.vo;

import java.io.Serializable;

/**
 * Local profile of the logged-in user, kept by PersistHelper in the SharedPreferences file "user".
 */
public class UserInfo implements Serializable {

    private String mobilePhone;
    /**
     * Part of the same object as the rest of the profile, so it is included whenever the object is
     * serialized.
     */
    private String password;
    private String location;
    private String interest;
    private String lstar;
    /**
     * A flag kept as text rather than boolean, so callers test it by string comparison and must
     * also handle null when it was never set.
     */
    private String isPush;
    private String isap;
    /**
     * userId and id are two separate fields with their own accessors; setting one leaves the other
     * unchanged.
     */
    private String userId;
    private String id;
    private String userKey;
    private String browser;
    private String activitiSync;
    /**
     * realName, userName and nickName are independent fields; nothing here keeps them in step or
     * falls back from one to another.
     */
    private String realName;
    private String userName;
    private String status;
    /**
     * signature, signatureFile and signatureText are three independent strings; updating one does
     * not touch the others.
     */
    private String signature;
    /**
     * Text, not a number: parse it before doing arithmetic, and expect null if it was never set.
     */
    private String point;
    private String officePhone;
    private String signatureFile;
    private String email;
    private String nickName;
    private String sex;
    private String birthday;
    private String address;
    private String support;
    private String flavor;
    private String cooking;
    private String area;
    private String signatureText;
    private String baiduid;
    private String channelid;
    /**
     * The six count fields from here on are strings like point. Parse them before comparing
     * numerically, since "10" sorts before "9" as text.
     */
    private String fsCount;
    private String gzCount;
    private String zpCount;
    private String scCount;
    private String pmCount;
    private String dzCount;
    /** 1 once PersistHelper has stored a logged-in user. */
    private int userTag;

    /**
     * Getters return the stored reference as it is, and setters do no validation, so null or empty
     * strings pass straight through.
     */
    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getLstar() {
        return lstar;
    }

    public void setLstar(String lstar) {
        this.lstar = lstar;
    }

    public String getIsPush() {
        return isPush;
    }

    public void setIsPush(String isPush) {
        this.isPush = isPush;
    }

    public String getIsap() {
        return isap;
    }

    public void setIsap(String isap) {
        this.isap = isap;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getActivitiSync() {
        return activitiSync;
    }

    public void setActivitiSync(String activitiSync) {
        this.activitiSync = activitiSync;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public String getSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(String signatureFile) {
        this.signatureFile = signatureFile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getCooking() {
        return cooking;
    }

    public void setCooking(String cooking) {
        this.cooking = cooking;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSignatureText() {
        return signatureText;
    }

    public void setSignatureText(String signatureText) {
        this.signatureText = signatureText;
    }

    public String getBaiduid() {
        return baiduid;
    }

    public void setBaiduid(String baiduid) {
        this.baiduid = baiduid;
    }

    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public String getFsCount() {
        return fsCount;
    }

    public void setFsCount(String fsCount) {
        this.fsCount = fsCount;
    }

    public String getGzCount() {
        return gzCount;
    }

    public void setGzCount(String gzCount) {
        this.gzCount = gzCount;
    }

    public String getZpCount() {
        return zpCount;
    }

    public void setZpCount(String zpCount) {
        this.zpCount = zpCount;
    }

    public String getScCount() {
        return scCount;
    }

    public void setScCount(String scCount) {
        this.scCount = scCount;
    }

    public String getPmCount() {
        return pmCount;
    }

    public void setPmCount(String pmCount) {
        this.pmCount = pmCount;
    }

    public String getDzCount() {
        return dzCount;
    }

    public void setDzCount(String dzCount) {
        this.dzCount = dzCount;
    }

    /**
     * The only accessor for userTag: with no getter, the value set here is read back only through
     * serialization.
     */
    public void setUserTag(int userTag) {
        this.userTag = userTag;
    }
}
