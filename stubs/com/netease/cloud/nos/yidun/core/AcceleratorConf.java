/* Stand-in for the upload library: the upload settings. */
package com.netease.cloud.nos.yidun.core;

import com.netease.cloud.nos.yidun.exception.InvalidChunkSizeException;

public class AcceleratorConf {
    int chunkRetryCount = 2;
    int connectionTimeout = 10000;
    int soTimeout = 30000;
    int chunkSize = 128 * 1024;

    public void setChunkRetryCount(int chunkRetryCount) {
        this.chunkRetryCount = chunkRetryCount;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /** The stand-in looks up no upload server, so this timeout has nothing to time. */
    public void setLbsConnectionTimeout(int lbsConnectionTimeout) {
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setChunkSize(int chunkSize) throws InvalidChunkSizeException {
        if (chunkSize <= 0 || chunkSize > 4 * 1024 * 1024) {
            throw new InvalidChunkSizeException("chunk size must be between 1 byte and 4 MB: " + chunkSize);
        }
        this.chunkSize = chunkSize;
    }

    /** The stand-in keeps no upload statistics, so there is no monitor to run. */
    public void setMonitorThread(boolean monitorThread) {
    }
}
