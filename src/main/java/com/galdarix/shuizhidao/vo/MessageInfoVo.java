/*
 * Message record built in code through its constructor. Getters expose every field except id,
 * which is stored but cannot be read back.
 */
package com.galdarix.shuizhidao.vo;

/**
 * A message of the message centre. messageType "1" is a greeting from a fan.
 */
public class MessageInfoVo {

    private String id;
    private String name;
    private String time;
    private String more;
    /**
     * Kept as text, so callers compare it as a string, such as equals("1"), and must allow for
     * null.
     */
    private String messageType;

    public MessageInfoVo(String id, String name, String time, String more, String messageType) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.more = more;
        this.messageType = messageType;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getMore() {
        return more;
    }

    public String getMessageType() {
        return messageType;
    }
}
