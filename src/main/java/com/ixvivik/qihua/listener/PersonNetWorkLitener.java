package com.ixvivik.qihua.listener;

/**
 * Held by QihuaJni.personNetWorkLitener; no event is delivered through it.
 */
public interface PersonNetWorkLitener {
}
