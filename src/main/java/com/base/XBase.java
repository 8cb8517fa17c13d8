package com.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.base.utils.XAct;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * 基础库初始化：保存 Application，登记界面栈，打开日志
 */
public class XBase {

    @SuppressLint("StaticFieldLeak")
    private static Application app;

    public static void init(Application application) {
        app = application;
        XActivity.values.clear();//新进程：界面之间的传值从空开始
        XAct.init(application);
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    /** 应用的 Context（未调用 init 时取当前进程的 Application，取不到为 null） */
    public static Context getContext() {
        if (app == null) {
            try {
                app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
            }
        }
        return app;
    }
}
