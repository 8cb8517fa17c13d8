/*
 * Runs callbacks on the main looper and keeps each pending Runnable in one of three collections so
 * it can be cancelled: plain one-shot tasks, context-bound one-shot tasks, and repeating tasks
 * keyed by tag. A one-shot Runnable removes itself from its list before running and quits if it is
 * already gone. Clearing a list therefore also disarms tasks the Handler has already dispatched. A
 * repeating task posts itself again each period while the map still maps its tag to it. The
 * instance lock guards all three collections.
 */
package com.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主线程延时任务：
 * putTask(delay, cb) 一次性任务；putTask(context, delay, cb) 属于某个界面的一次性任务（界面已关闭则不执行，clearTask() 取消）；
 * putTask(delay, period, tag, cb) 按 tag 的重复任务（clearTask(tag) 取消）；clearAllTask() 取消全部
 */
public class XHandler {

    public interface CallBack {
        void onBack();
    }

    private static XHandler instance;

    private Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<Runnable> contextTasks = new ArrayList<>();
    private final Map<String, Runnable> tagTasks = new HashMap<>();

    public static synchronized XHandler get() {
        if (instance == null) instance = new XHandler();
        if (instance.handler.getLooper() != Looper.getMainLooper()) {
            instance.handler = new Handler(Looper.getMainLooper());
        }
        return instance;
    }

    public void putTask(int delay, final CallBack callBack) {
        post(tasks, null, delay, callBack);
    }

    public void putTask(Context context, int delay, final CallBack callBack) {
        post(contextTasks, context, delay, callBack);
    }

    public void putTask(int delay, final int period, final String tag, final CallBack callBack) {
        // Reusing a tag cancels the earlier task first, so one tag never has two loops running.
        clearTask(tag);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (XHandler.this) {
                    // Ends the loop once the tag has been cleared or taken over by a newer task.
                    if (tagTasks.get(tag) != this) return;
                }
                // The next run is posted before the callback, so the period counts from one start
                // to the next.
                handler.postDelayed(this, period);
                callBack.onBack();
            }
        };
        synchronized (this) {
            tagTasks.put(tag, task);
        }
        handler.postDelayed(task, delay);
    }

    private void post(final List<Runnable> list, final Context context, int delay, final CallBack callBack) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (XHandler.this) {
                    // remove returns false when a clear has already dropped this task. That
                    // cancels the task even if the Handler has already dispatched it.
                    if (!list.remove(this)) return;
                }
                // A finishing or destroyed activity skips the callback, while null and
                // non-activity contexts always run it.
                if (context instanceof Activity
                        && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) return;
                callBack.onBack();
            }
        };
        synchronized (this) {
            list.add(task);
        }
        handler.postDelayed(task, delay);
    }

    /** 取消属于界面的一次性任务（如请求时延时弹出的加载框） */
    public synchronized void clearTask() {
        for (Runnable task : contextTasks) handler.removeCallbacks(task);
        contextTasks.clear();
    }

    public synchronized void clearTask(String tag) {
        Runnable task = tagTasks.remove(tag);
        if (task != null) handler.removeCallbacks(task);
    }

    public synchronized void clearAllTask() {
        clearTask();
        for (Runnable task : tasks) handler.removeCallbacks(task);
        tasks.clear();
        for (Runnable task : tagTasks.values()) handler.removeCallbacks(task);
        tagTasks.clear();
    }
}
