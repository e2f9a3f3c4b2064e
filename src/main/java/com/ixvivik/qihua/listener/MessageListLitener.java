package com.ixvivik.qihua.listener;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface MessageListLitener {
    void DataRefrush();
}
