package com.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.base.XBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈：记录打开的 Activity，用于跳转、关闭单个界面和退出应用
 */
public class XAct {

    private static final List<Activity> acts = new ArrayList<>();

    /** 由 XBase.init 调用：登记每个 Activity 的创建与销毁 */
    public static void init(Application app) {
        synchronized (acts) {
            acts.clear();
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (acts) {
                    acts.remove(activity);
                    acts.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (acts) {
                    acts.remove(activity);
                }
            }
        });
    }

    /** 最上层且未关闭的界面 */
    private static Activity top() {
        synchronized (acts) {
            for (int i = acts.size() - 1; i >= 0; i--) {
                Activity a = acts.get(i);
                if (!a.isFinishing() && !a.isDestroyed()) return a;
            }
        }
        return null;
    }

    /** 从当前界面跳转到 cls（没有界面时从 Application 以新任务打开） */
    public static void turnTo(Class<?> cls) {
        if (cls == null) return;
        Activity top = top();
        Context context = top != null ? top : XBase.getContext();
        Intent intent = new Intent(context, cls);
        if (top == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 关闭并移出一个界面 */
    public static void removeAct(Activity activity) {
        if (activity == null) return;
        synchronized (acts) {
            acts.remove(activity);
        }
        if (!activity.isFinishing()) activity.finish();
    }

    /** 退出应用：关闭所有界面 */
    public static void appExit() {
        List<Activity> all;
        synchronized (acts) {
            all = new ArrayList<>(acts);
            acts.clear();
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!all.get(i).isFinishing()) all.get(i).finish();
        }
    }
}
