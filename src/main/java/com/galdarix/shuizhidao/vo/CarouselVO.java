package com.galdarix.shuizhidao.vo;

/**
 * A banner: its image carousel_url, the link url it opens and its title. Album photos share this shape (PhotoInfoVo).
 */
public class CarouselVO {

    private String id;
    private String carousel_url;
    private String url;
    private String title;

    public String getId() {
        return id;
    }

    public String getCarousel_url() {
        return carousel_url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
