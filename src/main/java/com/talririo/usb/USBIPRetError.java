/*
 * An error reply made of a basic header followed by a 4-byte big-endian status, CMD_RET_FAILED
 * unless fromByte reads another. fromByte and toByte use the same order: header, then status.
 */
package com.talririo.usb;

import jni.talririo.com.CyBuffer;

/**
 * Answer to a request that could not be served: a header and a failed status.
 */
public class USBIPRetError extends USBIPMessage {
    /**
     * The header's size plus four bytes for the int status.
     */
    public final static int length = USBIPHeaderBasic.length + 4;
    USBIPHeaderBasic mHeader;
    int mStatus = USBIPCmdRetSubmit.CMD_RET_FAILED;

    public USBIPRetError() {
    }

    /**
     * Returns this so that building and toByte can be chained.
     */
    public USBIPRetError setHeader(USBIPHeaderBasic header) {
        this.mHeader = header;
        return this;
    }

    @Override
    public void fromByte(byte[] buffer) {
        CyBuffer cyBuffer = new CyBuffer(buffer);
        mHeader = new USBIPHeaderBasic(cyBuffer.getBytes(USBIPHeaderBasic.length));
        mStatus = cyBuffer.getInt();
    }

    @Override
    public byte[] toByte() {
        CyBuffer cyBuffer = new CyBuffer(length);
        // setHeader or fromByte must come first; with mHeader null, toByte fails.
        cyBuffer.putBytes(mHeader.toByte());
        cyBuffer.putInt(mStatus);
        return cyBuffer.getBuff();
    }

    @Override
    public String dump() {
        return mHeader.dump() + "\tRetError:\n\t\tstatus:" + mStatus + "\n";
    }
}
