/* Stand-in for the base SDK's Java crash handler: declared here, its work is filled by the crash report issue. */
package com.netease.nis.basesdk.crash;

import java.util.Map;

public abstract class BaseJavaCrashHandler {

    public abstract boolean interceptHandleException(Throwable ex);

    public abstract Map<String, String> buildCrashInfo(String logInfo);

    public abstract Map<String, String> buildStartInfo();

    public void start() {
        throw new UnsupportedOperationException("BaseJavaCrashHandler.start");
    }
}
