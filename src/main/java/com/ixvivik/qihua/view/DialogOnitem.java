package com.ixvivik.qihua.view;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface DialogOnitem {
    void onItemClickListener(int index);
}
