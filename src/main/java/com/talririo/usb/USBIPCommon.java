/*
 * Holds the eight-byte common header of an operation: version and operation code as shorts, then
 * an int status. fromByte parses this layout and toByte writes it back in the same order. check
 * validates a parsed header against an expected code.
 */
package com.talririo.usb;

import jni.talririo.com.CyBuffer;

// Common Request.
public class USBIPCommon extends USBIPMessage {
    private final String TAG = "CommandCommon";
    public final static int length = 8;
    int mVersion;
    int mCode;
    int mStatus;

    public USBIPCommon(byte[] buffer) {
        super(buffer);
    }

    /**
     * Leaves every field at 0, so check returns -1 on the version test until mVersion is set.
     */
    public USBIPCommon() {
    }

    /**
     * Returns 0 only if the version equals USBIP_VERSION, the code matches (unless code is OP_UNSPEC),
     * and the status is ST_OK. Otherwise it returns -1. The version is checked first.
     */
    public int check(int code) {

        if (mVersion != USBIPConstants.USBIP_VERSION) {
            return -1;
        }

        // 0 表示不校验操作码
        switch (code) {
            case USBIPConstants.OP_UNSPEC:
                break;
            default:
                // For example, expecting OP_REP_IMPORT (0x0003) while the header carries
                // OP_REP_DEVLIST (0x0005) fails here.
                if (mCode != code) {
                    return -1;
                }
                break;
        }

        if (mStatus != USBIPConstants.ST_OK) {
            return -1;
        }

        return 0;
    }

    @Override
    public void fromByte(byte[] buffer) {
        CyBuffer cyBuffer = new CyBuffer(buffer);
        // Field order must match toByte: two shorts, then the int status.
        mVersion = cyBuffer.getShort();
        mCode = cyBuffer.getShort();
        mStatus = cyBuffer.getInt();
    }

    @Override
    public byte[] toByte() {
        CyBuffer cyBuffer = new CyBuffer(length);
        cyBuffer.putShort(mVersion);
        cyBuffer.putShort(mCode);
        cyBuffer.putInt(mStatus);
        return cyBuffer.getBuff();
    }

    @Override
    public String dump() {
        String result = "";
        result += "\tCommon:\n";
        result += "\t\tmVersion:" + mVersion + "\n";
        result += "\t\tmCode:" + mCode + "\n";
        result += "\t\tmStatus:" + mStatus + "\n";
        return result;
    }
}
