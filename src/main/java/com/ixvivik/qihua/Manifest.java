/*
 * Holds the custom permission name used for receiving push messages.
 */
package com.ixvivik.qihua;

public final class Manifest {
  public static final class permission {
    /**
     * 小米推送
     */
    public static final String MIPUSH_RECEIVE = "com.ixvivik.qihua.txl.permission.MIPUSH_RECEIVE";
  }
}
