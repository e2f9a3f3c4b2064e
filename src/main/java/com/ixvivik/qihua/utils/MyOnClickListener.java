package com.ixvivik.qihua.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface MyOnClickListener {
    void onClick(android.view.View v, int current, int total, int function);
}
