/*
 * Holds one comment record and fills it from a JSON object. A caller creates an instance and
 * passes a JSONObject to jsonDecoder, which reads each value under its KEY_ constant and copies it
 * in through the setters. Empty strings and the literal text "null" count as absent and leave the
 * earlier field value in place. The nickname is unescaped from Java escape sequences before it is
 * stored. All fields are an int or Strings, so the Serializable instance needs no custom handling.
 */
package com.galdarix.shuizhidao.vo;

import java.io.Serializable;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

public class CommentInfo implements Serializable {

    /**
     * JSON key names read by jsonDecoder; each maps to the field with the same spelling.
     */
    public static final String KEY_COMMENT_ID = "id";
    public static final String KEY_COMMENT_COCONTENT = "co_content";
    public static final String KEY_COMMENT_COTERMINAL = "co_terminal";
    public static final String KEY_COMMENT_EVID = "ev_id";
    public static final String KEY_COMMENT_CREATEDT = "create_dt";
    public static final String KEY_COMMENT_CREATEU= "create_u";
    public static final String KEY_COMMENT_EVSTATE = "ev_state";
    public static final String KEY_COMMENT_COTYPE = "co_type";
    public static final String KEY_COMMENT_SIGNATUREFILE = "signatureFile";
    public static final String KEY_COMMENT_NICKNAME = "nickName";

    /**
     * 0 until decoded or set; jsonDecoder replaces it whenever json is non-null, with 0 if the key
     * is missing.
     */
    private int id ;
    /**
     * String fields stay null unless set; jsonDecoder leaves them unchanged when the input is
     * empty or "null".
     */
    private String co_content;
    private String co_terminal;
    private String ev_id;
    private String create_dt;
    private String create_u;
    private String ev_state;
    private String co_type;
    private String signatureFile;
    private String nickName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCo_content() {
        return co_content;
    }

    public void setCo_content(String co_content) {
        this.co_content = co_content;
    }

    public String getCo_terminal() {
        return co_terminal;
    }

    public void setCo_terminal(String co_terminal) {
        this.co_terminal = co_terminal;
    }

    public String getEv_id() {
        return ev_id;
    }

    public void setEv_id(String ev_id) {
        this.ev_id = ev_id;
    }

    public String getCreate_dt() {
        return create_dt;
    }

    public void setCreate_dt(String create_dt) {
        this.create_dt = create_dt;
    }

    public String getCreate_u() {
        return create_u;
    }

    public void setCreate_u(String create_u) {
        this.create_u = create_u;
    }

    public String getEv_state() {
        return ev_state;
    }

    public void setEv_state(String ev_state) {
        this.ev_state = ev_state;
    }

    public String getCo_type() {
        return co_type;
    }

    public void setCo_type(String co_type) {
        this.co_type = co_type;
    }

    public String getSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(String signatureFile) {
        this.signatureFile = signatureFile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Reads all ten keys first, then applies them, and a null json returns with nothing changed.
     * Calling it twice merges the data: if the second object lacks a key, that String field keeps
     * its value from the first, but id is always replaced.
     */
    public void jsonDecoder(JSONObject json) {
        if (json == null) {
            return;
        }

        // optInt returns 0 when the key is missing or cannot be converted, so {} gives 0 and
        // {"id":"7"} gives 7.
        int id = json.optInt(KEY_COMMENT_ID);
        // optString returns "" for a missing key and the text "null" for a JSON null, which is why
        // each check below rejects both.
        String co_content = json.optString(KEY_COMMENT_COCONTENT);
        String co_terminal = json.optString(KEY_COMMENT_COTERMINAL);
        String ev_id = json.optString(KEY_COMMENT_EVID);
        String create_dt = json.optString(KEY_COMMENT_CREATEDT);
        String create_u = json.optString(KEY_COMMENT_CREATEU);
        String ev_state= json.optString(KEY_COMMENT_EVSTATE);
        String co_type = json.optString(KEY_COMMENT_COTYPE);
        String signatureFile = json.optString(KEY_COMMENT_SIGNATUREFILE);
        String nickName = json.optString(KEY_COMMENT_NICKNAME);

        // Unconditional, unlike the String fields below.
        setId(id);
        // Guards against blanks overwriting data; for example co_content "" or "null" leaves the
        // field as it was.
        if (!co_content.equals("") && !co_content.equals("null")) {
            setCo_content(co_content);
        }
        if (!co_terminal.equals("") && !co_terminal.equals("null")) {
            setCo_terminal(co_terminal);
        }
        if (!ev_id.equals("") && !ev_id.equals("null")) {
            setEv_id(ev_id);
        }
        if (!create_dt.equals("") && !create_dt.equals("null")) {
            setCreate_dt(create_dt);
        }
        if (!create_u.equals("") && !create_u.equals("null")) {
            setCreate_u(create_u);
        }
        if (!ev_state.equals("") && !ev_state.equals("null")) {
            setEv_state(ev_state);
        }
        if (!co_type.equals("") && !co_type.equals("null")) {
            setCo_type(co_type);
        }
        if (!signatureFile.equals("") && !signatureFile.equals("null")) {
            setSignatureFile(signatureFile);
        }
        if (!nickName.equals("") && !nickName.equals("null")) {
            setNickName(StringEscapeUtils.unescapeJava(nickName));
        }
    }

}
