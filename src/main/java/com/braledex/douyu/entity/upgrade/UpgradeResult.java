package com.braledex.douyu.entity.upgrade;

/**
 * Newer version info: apkpath is a path on the server starting with "/", info the text shown.
 */
public class UpgradeResult {
    private String apkpath;
    private String info;

    public String getApkpath() {
        return apkpath;
    }

    public void setApkpath(String apkpath) {
        this.apkpath = apkpath;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
