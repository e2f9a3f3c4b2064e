/*
 * Callback that the department tree uses to report a tapped department.
 */
package com.ixvivik.qihua.contacts;

import com.ixvivik.qihua.enty.Department;

public interface WrokGroupAdapterOnitem {
    void WorkOnItem(final Department department);
}
