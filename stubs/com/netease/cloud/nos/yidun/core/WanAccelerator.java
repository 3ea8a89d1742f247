/* Stand-in for the upload library: declared here, the upload is filled by the image upload issue. */
package com.netease.cloud.nos.yidun.core;

import android.content.Context;

import com.netease.cloud.nos.yidun.exception.InvalidParameterException;

import java.io.File;
import java.io.InputStream;

public class WanAccelerator {
    private static AcceleratorConf conf = new AcceleratorConf();

    public static void setConf(AcceleratorConf newConf) {
        conf = newConf;
    }

    public static UploadTaskExecutor putFileByHttp(Context context, InputStream stream, File file, String uploadContext,
                                                   WanNOSObject object, Callback callback) throws InvalidParameterException {
        throw new UnsupportedOperationException("WanAccelerator.putFileByHttp");
    }
}
