/* Stand-in for the native crash reporter: declared here, its work is filled by the crash report issue. */
package com.netease.nis.crashreport;

import java.util.Map;

public abstract class BaseNdkHandler {

    public abstract boolean interceptHandleException(String stackInfo);

    public abstract Map<String, String> buildCrashInfo(String logInfo);

    public abstract Map<String, String> buildStartInfo();

    public void start() {
        throw new UnsupportedOperationException("BaseNdkHandler.start");
    }
}
