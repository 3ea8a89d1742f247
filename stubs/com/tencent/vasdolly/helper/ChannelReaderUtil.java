/* Stand-in for the channel reader library: declared here, reading the channel is filled by the native_helper channel issue. */
package com.tencent.vasdolly.helper;

import android.content.Context;

public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        throw new UnsupportedOperationException("ChannelReaderUtil.getChannel");
    }
}
