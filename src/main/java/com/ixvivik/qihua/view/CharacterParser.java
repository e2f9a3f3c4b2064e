package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class CharacterParser {
    public static com.ixvivik.qihua.view.CharacterParser getInstance() { return null; }
    public String getSelling(String p0) { return null; }
}
