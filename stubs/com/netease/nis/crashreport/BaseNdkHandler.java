/*
 * Stand-in for the native crash reporter. The device's signal catcher is not rebuilt: once start() has run, its part
 * is the call onNativeCrash(stack text). A crash that the subclass does not intercept is sent as a crash report, and
 * a non-null start-up report is sent on start, to the report server, as BaseJavaCrashHandler sends them.
 */
package com.netease.nis.crashreport;

import com.netease.nis.basesdk.crash.BaseJavaCrashHandler;

import java.util.Map;

public abstract class BaseNdkHandler {
    private boolean started;

    public abstract boolean interceptHandleException(String stackInfo);

    public abstract Map<String, String> buildCrashInfo(String logInfo);

    public abstract Map<String, String> buildStartInfo();

    public void start() {
        started = true;
        BaseJavaCrashHandler.send(buildStartInfo());
    }

    /** Stand-in for the signal catcher: reports the native crash whose stack text is given and waits until sent. */
    public void onNativeCrash(String stackInfo) throws Exception {
        if (started && !interceptHandleException(stackInfo)) {
            BaseJavaCrashHandler.send(buildCrashInfo(stackInfo)).get();
        }
    }
}
