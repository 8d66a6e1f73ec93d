/*
 * Plain mutable holder of user-profile values; OtherInfoVo keeps lists of it for both fans and
 * follows. Every field is a String, counts and score included, so callers needing numbers must
 * parse them. Two field groups coexist: the profile fields, set only through setters, and id,
 * name, imgUrl, time and number, which the five-argument constructor fills. No field is validated
 * or defaulted, so all start null.
 */
package com.galdarix.shuizhidao.vo;

public class FansInfo {

    private String usr_id;
    private String nickname;
    /**
     * The qq_ and sina_ fields each hold their own open id, avatar and nickname; nothing here
     * merges them with avatar or nickname.
     */
    private String qq_open_id;
    private String sina_open_id;
    private String qq_avatar;
    private String sina_avatar;
    private String avatar;
    private String login_id;
    private String career;
    private String hobby;
    private String email;
    private String token;
    private String password;
    private String invite_code;
    private String provid;
    private String cityid;
    private String areaid;
    private String in_time;
    /**
     * Stored as text like the counts; there is no numeric check.
     */
    private String score;
    private String qq_nickname;
    private String sina_nickname;
    private String signature;
    private String birthday;
    private String mission;
    private String update_time;
    private String nature;
    /**
     * Counts are Strings such as "12", and Integer.parseInt throws on null, "" or non-digit text,
     * so a caller must handle those cases.
     */
    private String follow_count;
    private String fans_count;
    private String appearance;
    private String url;
    /**
     * These five fields are separate from usr_id, nickname and avatar, so setting one group never
     * updates the other.
     */
    private String id;
    private String name;
    private String imgUrl;
    private String time;
    private String number;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(String follow_count) {
        this.follow_count = follow_count;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public String getQq_open_id() {
        return qq_open_id;
    }

    public void setQq_open_id(String qq_open_id) {
        this.qq_open_id = qq_open_id;
    }

    public String getFans_count() {
        return fans_count;
    }

    public void setFans_count(String fans_count) {
        this.fans_count = fans_count;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIn_time() {
        return in_time;
    }

    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }

    public String getAppearance() {
        return appearance;
    }

    public void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getQq_avatar() {
        return qq_avatar;
    }

    public void setQq_avatar(String qq_avatar) {
        this.qq_avatar = qq_avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getQq_nickname() {
        return qq_nickname;
    }

    public void setQq_nickname(String qq_nickname) {
        this.qq_nickname = qq_nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getSina_open_id() {
        return sina_open_id;
    }

    public void setSina_open_id(String sina_open_id) {
        this.sina_open_id = sina_open_id;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getProvid() {
        return provid;
    }

    public void setProvid(String provid) {
        this.provid = provid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getSina_avatar() {
        return sina_avatar;
    }

    public void setSina_avatar(String sina_avatar) {
        this.sina_avatar = sina_avatar;
    }

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMission() {
        return mission;
    }

    public void setMission(String mission) {
        this.mission = mission;
    }

    public String getSina_nickname() {
        return sina_nickname;
    }

    public void setSina_nickname(String sina_nickname) {
        this.sina_nickname = sina_nickname;
    }

    /**
     * Leaves every field null; fill it through the setters.
     */
    public FansInfo() {
    }

    /**
     * Sets only id, name, imgUrl, time and number, in that parameter order; every profile field
     * stays null.
     */
    public FansInfo(String id, String name, String imgUrl, String time, String number) {
        super();
        this.id = id;
        this.name = name;
        this.imgUrl = imgUrl;
        this.time = time;
        this.number = number;
    }

    /**
     * Independent of avatar, qq_avatar and sina_avatar; nothing here chooses among them.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Distinct from getUsr_id; the two ids are never synchronised.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returned as stored, with no formatting; null unless given to the constructor or setNumber.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
