/*
 * Helpers for a face liveness flow: saving camera preview frames as rotated, half-size JPEG files,
 * mapping digit codes to ActionType values, picking a preview size, copying assets to storage and
 * uploading captured images. The two upload entry points look up a bucket, object name and token
 * in the config response and pass them to uploadImage. uploadImage sets a shared accelerator
 * config, then streams either in-memory frame bytes held by CurrentImage or the file at the given
 * path. The started tasks are kept in the static uploadTask and hdUploadTask fields, which each
 * new upload overwrites.
 */
package com.netease.nis.alivedetected.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cloud.nos.yidun.core.AcceleratorConf;
import com.netease.cloud.nos.yidun.core.UploadTaskExecutor;
import com.netease.cloud.nos.yidun.core.WanAccelerator;
import com.netease.cloud.nos.yidun.core.WanNOSObject;
import com.netease.cloud.nos.yidun.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.yidun.exception.InvalidParameterException;
import com.netease.nis.alivedetected.ActionType;
import com.netease.nis.alivedetected.entity.CurrentImage;
import com.netease.nis.alivedetected.entity.GetConfigResponse;
import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.basesdk.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class DetectorUtils {
    /**
     * Executor of the latest check-image upload from uploadCheckImage; it is replaced on every
     * upload, and becomes null when uploadImage finds no input to read.
     */
    public static UploadTaskExecutor uploadTask;
    /**
     * Executor of the latest high-definition upload from uploadHdImage; it follows the same
     * overwrite rule as uploadTask.
     */
    public static UploadTaskExecutor hdUploadTask;

    /**
     * Encodes one preview frame to JPEG at quality 80 and decodes it back into a Bitmap. It then
     * rotates the image by the front camera's orientation, halves both sides and writes it to
     * fileName at quality 70. For example, a 640x480 frame with orientation 270 is saved as
     * 240x320. All failures are logged and swallowed, so the caller cannot tell whether the file
     * was written.
     */
    public static void saveYuvAsJpeg(Camera.Parameters parameters, byte[] data, int width, int height, String fileName) {
        try {
            YuvImage image = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The rectangle covers the whole frame, so nothing is cut. The first JPEG is only a
            // step that lets BitmapFactory decode the YUV data.
            image.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
            byte[] bytes = stream.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            stream.close();
            //旋转角度缩小比例
            Matrix matrix = new Matrix();
            final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // The front camera's orientation is used whichever camera produced the frame.
            Camera.getCameraInfo(findFrontCameraId(), cameraInfo);
            matrix.preRotate(cameraInfo.orientation);
            matrix.postScale(0.5f, 0.5f);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap,
                    0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            File file = new File(fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
            } catch (IOException e) {
                Logger.e(Log.getStackTraceString(e));
            }
            rotatedBitmap.recycle();
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }

    }

    /**
     * Maps each character of strAction to an ActionType at the same index; only '0' to '4' are
     * known. Any other character leaves a null slot, so "03x" gives [STRAIGHT_AHEAD, OPEN_MOUTH,
     * null]. Null or empty input returns null rather than an empty array.
     */
    public static ActionType[] parseActionTypes(String strAction) {
        if (TextUtils.isEmpty(strAction)) {
            return null;
        }
        ActionType[] actionTypes = new ActionType[strAction.length()];
        for (int i = 0; i < strAction.length(); i++) {
            if (strAction.charAt(i) == '0') {
                actionTypes[i] = ActionType.ACTION_STRAIGHT_AHEAD;
            } else if (strAction.charAt(i) == '1') {
                actionTypes[i] = ActionType.ACTION_TURN_HEAD_TO_RIGHT;
            } else if (strAction.charAt(i) == '2') {
                actionTypes[i] = ActionType.ACTION_TURN_HEAD_TO_LEFT;
            } else if (strAction.charAt(i) == '3') {
                actionTypes[i] = ActionType.ACTION_OPEN_MOUTH;
            } else if (strAction.charAt(i) == '4') {
                actionTypes[i] = ActionType.ACTION_BLINK_EYES;
            }
        }
        return actionTypes;
    }

    /**
     * Returns the index of the first camera reporting front facing, or -1 when none does. The loop
     * breaks at the first match, so later front cameras are never considered.
     */
    public static int findFrontCameraId() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Copies an asset file, or a whole asset folder tree, to path. AssetManager.list returns an
     * empty array for a plain file, and that is how the two cases are told apart, so an empty
     * asset folder takes the file branch too. Folders are created as needed, and each entry is
     * copied by a recursive call with its name appended to both paths. Errors are logged, not
     * thrown, so a copy can stop partway.
     */
    public static void copyAssets(Context context, String assets, String path) {
        try {
            String[] files = context.getAssets().list(assets);
            if (null == files || files.length <= 0) {
                //说明assets下是一个文件
                try (InputStream is = context.getAssets().open(assets);
                     FileOutputStream fos = new FileOutputStream(path)) {
                    int len;
                    // Copies in 1 KB chunks until read returns -1 at the end of the asset.
                    byte[] buffer = new byte[1024];
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                }
            } else {
                File file = new File(path);
                if (!file.exists()) {
                    //说明是一个目录
                    boolean mkdirs = file.mkdirs();//创建目录
                    Logger.d("创建文件夹:" + mkdirs);
                }
                for (String name : files) {
                    //递归遍历
                    copyAssets(context, assets + File.separator + name, path + File.separator + name);
                }
            }
        } catch (Exception e) {
            Logger.e("AliveDetector", "复制文件失败:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Starts the high-definition upload for one action. actionIndex "0" uses the hdAvatarData
     * slot. Any other value is compared with the action field of every hdActionImageData entry,
     * and when several match, the last one wins. With no match, the token stays empty and no
     * object name is set, but uploadImage is still called. Exceptions are reported to
     * ErrorReporter with code "5" and logged, not thrown.
     */
    public static void uploadHdImage(Context context, final String path, GetConfigResponse.NosConfig nosConfig, String actionIndex) {
        String token = "";
        try {
            WanNOSObject object = new WanNOSObject();
            object.setNosBucketName(nosConfig.bucketName);
            Logger.d("AliveDetector", "actionIndex:" + actionIndex);
            if ("0".equals(actionIndex)) {
                token = nosConfig.hdAvatarData.xNosToken;
                object.setNosObjectName(nosConfig.hdAvatarData.objectName);
            } else {
                for (GetConfigResponse.ActionImageData data : nosConfig.hdActionImageData) {
                    if (actionIndex.equals(data.action)) {
                        token = data.xNosToken;
                        object.setNosObjectName(data.objectName);
                    }
                }
            }
            // Only the application context is handed on, so the upload does not keep the caller's
            // context.
            hdUploadTask = uploadImage(context.getApplicationContext(), object, token, path, new HdUploadCallback(actionIndex));
        } catch (Exception e) {
            ErrorReporter.getInstance().report("5", "", "", "上传高清照失败" + e.getMessage(), "");
            Logger.e("AliveDetector", "上传高清照失败:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Picks the supported size whose width/height ratio is closest to the target, within 0.2. The
     * caller's list is first sorted in place, largest area first, so among equally close ratios
     * the largest size wins. Example: a 1080x1920 target with swappedDimensions true gives a
     * target ratio of 1920/1080 ≈ 1.78, so 1920x1080 matches exactly, while 1280x960 (1.33) is
     * 0.44 off and is skipped. A null list returns null.
     */
    public static Camera.Size chooseOptimalSize(List<Camera.Size> sizes, boolean swappedDimensions, int width, int height) {
        final double ASPECT_TOLERANCE = 0.2;
        if (sizes == null) return null;
        Camera.Size optimalSize = null;
        // Orders sizes descending by pixel area, width times height.
        Collections.sort(sizes, (lhs, rhs) -> rhs.width * rhs.height - lhs.width * lhs.height);
        for (Camera.Size size : sizes) {
            Logger.d("CameraPreview", "camera support size width:" + size.width + " height:" + size.height);
        }
        // Swap the target dimensions when requested
        if (swappedDimensions) {
            int swapTemp = width;
            width = height;
            height = swapTemp;
        }

        double targetRatio = (double) width / height;

        // Starting at the tolerance means only ratios closer than 0.2 can be picked in this loop.
        // An exact match breaks out at once.
        double minDiff = ASPECT_TOLERANCE;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) == 0) {
                optimalSize = size;
                break;
            }
            if (Math.abs(ratio - targetRatio) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(ratio - targetRatio);
            }
        }
        // This runs when no ratio came within tolerance: the size whose height is nearest the
        // target height is taken. An empty list leaves optimalSize null here too, and null is
        // returned.
        if (optimalSize == null) {
            double minHeightDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < minHeightDiff) {
                    optimalSize = size;
                    minHeightDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Starts a check-image upload. actionIndex 0 uses the avatarData slot, and any positive n uses
     * checkImageDatas[n - 1]. With a null nosConfig nothing is uploaded, and uploadTask keeps its
     * previous value. An index past the end of the array throws ArrayIndexOutOfBoundsException.
     * Exceptions from uploadImage propagate to the caller.
     */
    public static void uploadCheckImage(Context context, String path, GetConfigResponse.NosConfig nosConfig, int actionIndex,
                                        HttpUtil.ResponseCallBack uploadCallback) throws InvalidChunkSizeException, InvalidParameterException {
        String token = "";
        WanNOSObject object = new WanNOSObject();
        if (nosConfig != null) {
            object.setNosBucketName(nosConfig.bucketName);
            Logger.d("AliveDetector", "actionIndex:" + actionIndex);
            if (actionIndex == 0) {
                token = nosConfig.avatarData.xNosToken;
                object.setNosObjectName(nosConfig.avatarData.objectName);
            } else {
                token = nosConfig.checkImageDatas[actionIndex - 1].xNosToken;
                object.setNosObjectName(nosConfig.checkImageDatas[actionIndex - 1].objectName);
            }
            uploadTask = uploadImage(context.getApplicationContext(), object, token, path, uploadCallback);
        }
    }

    /**
     * Sets the JPEG content type and the token on object. It then installs an accelerator config:
     * 2 chunk retries, 5 s connection, LBS connection and socket timeouts, 32 KB chunks and a
     * monitor thread. Finally it starts an HTTP put. It returns null only when CurrentImage holds
     * no bytes for this kind of image and the file cannot be opened.
     */
    public static UploadTaskExecutor uploadImage(Context context, WanNOSObject object, String uploadToken, String path, HttpUtil.ResponseCallBack uploadCallback) throws InvalidChunkSizeException, InvalidParameterException {
        object.setContentType("image/jpeg");
        object.setUploadToken(uploadToken);
        File file = new File(path);
        AcceleratorConf conf = new AcceleratorConf();
        conf.setChunkRetryCount(2);
        conf.setConnectionTimeout(5000);
        conf.setLbsConnectionTimeout(5000);
        conf.setSoTimeout(5000);
        conf.setChunkSize(1024 * 32);
        conf.setMonitorThread(true);
        // setConf is called on the class rather than on a task, so each call replaces the config
        // before this put starts.
        WanAccelerator.setConf(conf);
        InputStream is;
        // Any "hd" anywhere in the path, including a folder name, selects the HD in-memory bytes.
        // When bytes are present, they are sent instead of the file contents.
        byte[] currentOutPut = path.contains("hd") ? CurrentImage.getCurrentOutPutHD() : CurrentImage.currentOutPut;
        if (currentOutPut == null) {
            is = null;
            try {
                is = new FileInputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            is = new ByteArrayInputStream(currentOutPut);
        }
        // A null stream means that no bytes were in memory and the file could not be opened. The
        // open failure was only printed.
        if (is == null) {
            return null;
        }
        return WanAccelerator.putFileByHttp(context, is, file.getAbsoluteFile(),
                null, object, new NosUploadCallback(file, uploadCallback));
    }

    public static long lastCaptureTime;

    public static long lastUploadTime;

    public static boolean uploading;

    /**
     * Single-code counterpart of parseActionTypes that also accepts "5" (ACTION_ERROR) and "6"
     * (ACTION_PASSED). Calling equals on the literals keeps a null argument from throwing, so null
     * or any unknown string returns null.
     */
    public static ActionType parseActionType(String actionType) {
        if ("0".equals(actionType))
            return ActionType.ACTION_STRAIGHT_AHEAD;
        if ("1".equals(actionType))
            return ActionType.ACTION_TURN_HEAD_TO_RIGHT;
        if ("2".equals(actionType))
            return ActionType.ACTION_TURN_HEAD_TO_LEFT;
        if ("3".equals(actionType))
            return ActionType.ACTION_OPEN_MOUTH;
        if ("4".equals(actionType))
            return ActionType.ACTION_BLINK_EYES;
        if ("5".equals(actionType))
            return ActionType.ACTION_ERROR;
        if ("6".equals(actionType))
            return ActionType.ACTION_PASSED;
        return null;
    }

    public static String intToIpAddress(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." +
                (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
