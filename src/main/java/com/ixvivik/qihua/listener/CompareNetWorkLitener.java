package com.ixvivik.qihua.listener;

/**
 * Held by QihuaJni.compareNetWorkLitener; no event is delivered through it.
 */
public interface CompareNetWorkLitener {
}
