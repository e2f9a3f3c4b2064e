package com.ixvivik.qihua.fragmentTab.soft;

import java.io.Serializable;

/**
 * One app of the grid on the 应用 tab: the key that SoftFragment opens the app by (also the name of
 * its picture), the name under the picture and the picture itself.
 */
public class SoftBean implements Serializable {
    public String softIcon;
    public String softName;
    public int softImage;

    public SoftBean(String softIcon, String softName, int softImage) {
        this.softIcon = softIcon;
        this.softName = softName;
        this.softImage = softImage;
    }
}
