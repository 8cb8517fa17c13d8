/*
 * Installs itself as the process-wide uncaught-exception handler and keeps whichever handler was
 * set before. On a crash it builds a text report with the time, version name, device, thread and
 * stack trace. It appends the report to the crash list in ExceptionInfo, persists that list, runs
 * the optional Treat callback, and passes the same exception on to the earlier handler. init must
 * run before any crash so that app and treat are set.
 */
package com.base.utils;

import android.app.Application;
import android.os.Build;

import com.base.entity.CrashInfo;
import com.base.entity.ExceptionInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息存入 ExceptionInfo（下次启动时上报），再交给系统原来的处理
 */
public class XCrashHandler implements Thread.UncaughtExceptionHandler {

    public interface Treat {
        void done();
    }

    private static XCrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Application app;
    private Treat treat;

    public static synchronized XCrashHandler getInstance() {
        if (instance == null) instance = new XCrashHandler();
        return instance;
    }

    public void init(Application app, Treat treat) {
        this.app = app;
        this.treat = treat;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this handler is already installed stops a second init from storing it as
        // its own predecessor, which would make the last step call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            String version = "";
            try {
                // If the lookup fails, the report carries an empty version rather than losing the
                // crash.
                version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            } catch (Exception ignored) {
            }
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                    + "\n版本：" + version
                    + "\n设备：" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                    + "\n线程：" + thread.getName()
                    + "\n" + trace;
            ExceptionInfo.get().getCrashInfoList().add(new CrashInfo(text));
            ExceptionInfo.update();
            if (treat != null) treat.done();
        } catch (Throwable ignored) {
        }
        // Runs even when building or saving the report threw, so the earlier handler still
        // receives every crash.
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }
}
