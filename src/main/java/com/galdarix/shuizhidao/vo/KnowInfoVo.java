/*
 * Plain mutable holder for one article-style record: title, summary, content and SEO text,
 * counters, flags, category and tag ids, and dates kept as Strings. Nothing parses or validates
 * values; callers fill it through the setters. Numeric fields default to 0 and flags to false when
 * never set, so unset cannot be told from zero or false.
 */
package com.galdarix.shuizhidao.vo;

public class KnowInfoVo {

    private String summary;
    /**
     * A single String, not a list; it is not split or parsed here.
     */
    private String images;
    /**
     * Counters are ints that default to 0; the setters accept any value, negatives included.
     */
    private int collect_num;
    private int view;
    private int status;
    /**
     * Dates are plain Strings with no parsing or format check, so they compare only as text.
     */
    private String modify_date;
    private String seo_title;
    private int version;
    private int id;
    private String content;
    private String author;
    private String seo_description;
    private String title;
    private int upvote_num;
    private String create_date;
    /**
     * Primitive flags default to false when never set.
     */
    private boolean is_publication;
    private String name;
    private boolean is_top;
    private String short_url;
    private String seo_keywords;
    private int review_num;
    private String target_url;
    /**
     * Category and tag are bare int ids; no related object is resolved here.
     */
    private int article_category;
    private int tag_id;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(int collect_num) {
        this.collect_num = collect_num;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getModify_date() {
        return modify_date;
    }

    public void setModify_date(String modify_date) {
        this.modify_date = modify_date;
    }

    public String getSeo_title() {
        return seo_title;
    }

    public void setSeo_title(String seo_title) {
        this.seo_title = seo_title;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns 0 when never set, the same as a real id of 0.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSeo_description() {
        return seo_description;
    }

    public void setSeo_description(String seo_description) {
        this.seo_description = seo_description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUpvote_num() {
        return upvote_num;
    }

    public void setUpvote_num(int upvote_num) {
        this.upvote_num = upvote_num;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    /**
     * The getter is is_publication() while the setter is setIs_publication, so JavaBeans
     * introspection pairs them as two different properties, "_publication" and "is_publication";
     * is_top has the same mismatch.
     */
    public boolean is_publication() {
        return is_publication;
    }

    public void setIs_publication(boolean is_publication) {
        this.is_publication = is_publication;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean is_top() {
        return is_top;
    }

    public void setIs_top(boolean is_top) {
        this.is_top = is_top;
    }

    public String getShort_url() {
        return short_url;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    public String getSeo_keywords() {
        return seo_keywords;
    }

    public void setSeo_keywords(String seo_keywords) {
        this.seo_keywords = seo_keywords;
    }

    public int getReview_num() {
        return review_num;
    }

    public void setReview_num(int review_num) {
        this.review_num = review_num;
    }

    public String getTarget_url() {
        return target_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public int getArticle_category() {
        return article_category;
    }

    public void setArticle_category(int article_category) {
        this.article_category = article_category;
    }

    /**
     * 0 when never set, which cannot be told apart from a tag id of 0.
     */
    public int getTag_id() {
        return tag_id;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }
}
