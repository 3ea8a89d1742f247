/* The part of the server's configuration answer that names where each captured image is uploaded. */
package com.netease.nis.alivedetected.entity;

public class GetConfigResponse {
    public static class NosConfig {
        public String bucketName;
        public ActionImageData avatarData;
        public ActionImageData[] checkImageDatas;
        public ActionImageData hdAvatarData;
        public ActionImageData[] hdActionImageData;
    }

    /** Upload token and object name for the image of one action. */
    public static class ActionImageData {
        public String xNosToken;
        public String objectName;
        public String action;
    }
}
