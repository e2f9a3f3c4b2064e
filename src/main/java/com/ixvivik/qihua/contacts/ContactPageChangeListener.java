/*
 * Declares one no-argument callback for when a contacts page is selected.
 */
package com.ixvivik.qihua.contacts;

public interface ContactPageChangeListener {
    void onPageSelected();
}
