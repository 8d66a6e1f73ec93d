package com.galdarix.shuizhidao.vo;

import java.util.List;

/**
 * One page of a list reply, {pageNumber, list}. pageNumber is text, as callers compare it with "1".
 * Subclasses bind T so Gson knows the item type.
 */
public class PageVo<T> {

    private String pageNumber;
    private List<T> list;

    public String getPageNumber() {
        return pageNumber;
    }

    public List<T> getList() {
        return list;
    }
}
