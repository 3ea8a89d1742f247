/*
 * The latest captured frames as JPEG bytes, kept in memory so that an upload can send them
 * instead of reading the saved file; null when none is held.
 */
package com.netease.nis.alivedetected.entity;

public class CurrentImage {
    public static byte[] currentOutPut;
    public static byte[] currentOutPutHD;

    public static byte[] getCurrentOutPutHD() {
        return currentOutPutHD;
    }
}
