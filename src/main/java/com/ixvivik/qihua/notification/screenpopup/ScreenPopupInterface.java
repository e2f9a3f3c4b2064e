/*
 * Contract for one popup data source: its items, count, first item, release, and opening details.
 */
package com.ixvivik.qihua.notification.screenpopup;

import java.util.List;

/*
 * 数据类型接口类
 */
public interface ScreenPopupInterface<T> {

    List<T> getDataList();

    int getCount();

    T getFirstData();

    void release();

    void switchToDetail(ScreenPopupActivity popup);


}
