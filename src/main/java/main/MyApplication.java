/*
 * Sets up the application. It keeps itself in a static field, initializes BaseConfig, then sets
 * the cloud URLs and the login and main activity classes there. Navigation-bar presence is stored
 * both here and in BaseConfig. JPush starts only when JPushInit is called, never in onCreate.
 */
package main;

import android.app.Application;

import base.BaseConfig;

import cn.jpush.android.api.JPushInterface;

import main.main.LoginActivity;

/**
 * 应用入口：初始化基础库，设置云端地址、登录页和主页
 */
public class MyApplication extends Application {

    public static MyApplication mMyApplication;
    public static boolean isNavigationBarExist;

    @Override
    public void onCreate() {
        super.onCreate();
        mMyApplication = this;
        BaseConfig.init(this);
        BaseConfig.cloudUrls = getString(R.string.cloud_urls);
        BaseConfig.exitClass = LoginActivity.class;
        BaseConfig.mainClass = MainActivity.class;
    }

    public static void setIsNavigationBarExist(boolean exist) {
        isNavigationBarExist = exist;
        // Both copies are set together, so code reading either one sees the same value.
        BaseConfig.isNavigationBarExist = exist;
    }

    /** 极光推送：用户同意隐私条款后才初始化 */
    public void JPushInit() {
        // Debug logging is turned off before init runs.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }
}
