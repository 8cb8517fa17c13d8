package com.base.entity;

import android.text.TextUtils;

import com.base.utils.XSPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地保存的崩溃记录（XSPUtils "exceptionInfo"），等待上报
 */
public class ExceptionInfo {

    private static final String KEY = "exceptionInfo";
    private static ExceptionInfo info;

    private List<CrashInfo> crashInfoList = new ArrayList<>();

    public static synchronized ExceptionInfo get() {
        if (info == null) {
            info = XSPUtils.get(KEY, new ExceptionInfo());
            if (info.crashInfoList == null) info.crashInfoList = new ArrayList<>();
        }
        return info;
    }

    public static synchronized void update() {
        XSPUtils.put(KEY, get());
    }

    public List<CrashInfo> getCrashInfoList() {
        return crashInfoList;
    }

    /** 删去已上报或内容为空的记录 */
    public void clearUpData() {
        synchronized (ExceptionInfo.class) {
            Iterator<CrashInfo> it = crashInfoList.iterator();
            while (it.hasNext()) {
                CrashInfo c = it.next();
                if (c == null || c.isUp() || TextUtils.isEmpty(c.getCrashInfo())) it.remove();
            }
        }
        update();
    }
}
