/*
 * Product record with getters only, shared by ProgrammeVo through inheritance. view and collect
 * are ints and read as 0 when never set, while the other fields stay text and read as null.
 */
package com.galdarix.shuizhidao.vo;

/**
 * A recommended product; solutions (ProgrammeVo) have the same shape.
 */
public class ProductVo {

    private String id;
    private String title;
    private String summary;
    private String in_time;
    private int view;
    private int collect;
    private String icon;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getIn_time() {
        return in_time;
    }

    public int getView() {
        return view;
    }

    public int getCollect() {
        return collect;
    }

    public String getIcon() {
        return icon;
    }
}
