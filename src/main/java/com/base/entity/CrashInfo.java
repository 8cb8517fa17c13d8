package com.base.entity;

/**
 * 一条本地保存的崩溃记录
 */
public class CrashInfo {

    private String crashInfo;
    private boolean isUp;

    public CrashInfo() {
    }

    public CrashInfo(String crashInfo) {
        this.crashInfo = crashInfo;
    }

    public String getCrashInfo() {
        return crashInfo;
    }

    /** 是否已上报 */
    public boolean isUp() {
        return isUp;
    }

    public void setUp(boolean up) {
        isUp = up;
    }
}
