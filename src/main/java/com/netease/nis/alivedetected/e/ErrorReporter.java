/* Sends error reports to the report server: declared here, sending is filled by the image upload issue. */
package com.netease.nis.alivedetected.e;

public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(String code, String token, String businessId, String message, String extra) {
        throw new UnsupportedOperationException("ErrorReporter.report");
    }
}
