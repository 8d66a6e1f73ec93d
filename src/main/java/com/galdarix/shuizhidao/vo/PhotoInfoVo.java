package com.galdarix.shuizhidao.vo;

/**
 * A photo of the user's album: the server sends it in the banner's shape (id, carousel_url).
 */
public class PhotoInfoVo extends CarouselVO {
}
