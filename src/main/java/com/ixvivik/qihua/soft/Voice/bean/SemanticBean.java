/*
 * Holds one semantic entry: an intent string and its slots, each a name and value pair.
 */
package com.ixvivik.qihua.soft.Voice.bean;

import java.util.List;

public class SemanticBean {

        public String intent;
        public List<SlotsBean> slots;

    public class SlotsBean {
        public String name;
        public String value;
    }
}
