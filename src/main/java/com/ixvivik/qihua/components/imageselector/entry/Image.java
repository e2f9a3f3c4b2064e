package com.ixvivik.qihua.components.imageselector.entry;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Image {
    public String getPath() { return null; }
}
