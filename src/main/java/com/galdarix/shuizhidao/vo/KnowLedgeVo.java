/*
 * Category record of an id and a name, both text, readable only through getters.
 */
package com.galdarix.shuizhidao.vo;

/**
 * A knowledge category (tab).
 */
public class KnowLedgeVo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
