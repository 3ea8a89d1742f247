/* Stand-in for the upload library: the started upload. */
package com.netease.cloud.nos.yidun.core;

public class UploadTaskExecutor {
}
