/* Stand-in for the upload library: its exception. */
package com.netease.cloud.nos.yidun.exception;

public class InvalidChunkSizeException extends Exception {
    public InvalidChunkSizeException(String message) {
        super(message);
    }
}
