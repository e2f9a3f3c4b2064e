/*
 * Read-only holder of one state string, with a getter only.
 */
package com.ixvivik.qihua.soft.Voice.bean;

/**
 * ResultVo.used_state: "oneNumber" or "moreContact".
 */
public class UsedStateBean {

    private String state;

    public String getState() {
        return state;
    }
}
