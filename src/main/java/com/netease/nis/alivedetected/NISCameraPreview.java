/* Camera preview surface of the liveness check: declared here, the front camera preview is filled by the liveness camera view issue. */
package com.netease.nis.alivedetected;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NISCameraPreview extends SurfaceView {

    public NISCameraPreview(Context context) {
        this(context, null);
    }

    public NISCameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NISCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
