/* Stand-in for the upload library: its exception. */
package com.netease.cloud.nos.yidun.exception;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
