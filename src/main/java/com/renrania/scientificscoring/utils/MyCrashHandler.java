/*
 * When installed as the default handler, it logs an uncaught throwable under tag MyCrashHandler,
 * with the thread name and full stack trace. BaseApplication.exit then finishes every registered
 * activity that is not already finishing.
 */
package com.renrania.scientificscoring.utils;

import android.util.Log;

import com.renrania.scientificscoring.BaseApplication;

/**
 * 未捕获异常处理：记录日志并关闭应用的activity
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.e("MyCrashHandler", thread.getName() + ": " + Log.getStackTraceString(throwable));
        BaseApplication.getInstance().exit();
    }
}
