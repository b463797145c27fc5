/*
 * Builds the reply to a submitted URB: a basic header, five status ints, eight bytes of padding
 * and optional result data. A reply comes from explicit values, from an error code via setError,
 * or from parsed bytes. setHeader and setResult supply the header and payload, and toByte then
 * writes everything in that order.
 */
package com.talririo.usb;

import jni.talririo.com.CyBuffer;

// ret submit
public class USBIPCmdRetSubmit extends USBIPMessage {
    public final static int length = 28;
    public final static int CMD_RET_OK = 0;
    public final static int CMD_RET_FAILED = -1;
    USBIPHeaderBasic mHeader;
    int mStatus;
    int mActualLength;
    int mStartFrame;
    int mNumberOfPackets;
    int mErrorCount;
    byte[] mPad = new byte[8];
    byte[] mData = null;

    public USBIPCmdRetSubmit(int ret, int length, int startFrame,
                             int numberOfPackets, int errorCount) {
        this.mStatus = ret;
        this.mActualLength = length;
        this.mStartFrame = startFrame;
        this.mNumberOfPackets = numberOfPackets;
        this.mErrorCount = errorCount;
    }

    public USBIPCmdRetSubmit(int errorCode) {
        // setError also installs a fresh RET_SUBMIT header with zero fields, so an error reply can
        // be serialized without a separate setHeader call.
        setError(errorCode);
    }

    public USBIPCmdRetSubmit(byte[] buffer) {
        super(buffer);
    }

    public USBIPCmdRetSubmit setError(int errorCode) {
        // 清除所有相关信息
        setHeader(new USBIPHeaderBasic(USBIPConstants.USBIP_RET_SUBMIT, 0, 0,
                0, 0));
        this.mStatus = errorCode;
        this.mActualLength = 0;
        this.mStartFrame = 0;
        this.mNumberOfPackets = 0;
        this.mErrorCount = 0;
        mData = null;
        return this;
    }

    public USBIPCmdRetSubmit setHeader(USBIPHeaderBasic header) {
        this.mHeader = header;
        return this;
    }

    @Override
    public String dump() {
        String result = "";
        result += "\tHeaderRetSubmit:\n";
        result += "\t\tstatus:" + mStatus + "\n";
        result += "\t\tactualLength:" + mActualLength + "\n";
        result += "\t\tstartframe:" + mStartFrame + "\n";
        result += "\t\tnumberOfPackets:" + mNumberOfPackets + "\n";
        result += "\t\terrorCount:" + mErrorCount + "\n";
        return result;
    }

    @Override
    public void fromByte(byte[] buffer) {
        // Reads only the five status ints; the header, padding and data are not parsed here.
        CyBuffer cyBuffer = new CyBuffer(buffer);
        mStatus = cyBuffer.getInt();
        mActualLength = cyBuffer.getInt();
        mStartFrame = cyBuffer.getInt();
        mNumberOfPackets = cyBuffer.getInt();
        mErrorCount = cyBuffer.getInt();

    }

    @Override
    public byte[] toByte() {
        // 头部、状态字段和填充共 48 字节
        int size = 48;
        if (mData != null) {
            // For example, sixteen result bytes make a 48 + 16 = 64 byte buffer.
            size += mData.length;
        }
        CyBuffer cyBuffer = new CyBuffer(size);
        cyBuffer.putBytes(mHeader.toByte());
        cyBuffer.putInt(mStatus);
        cyBuffer.putInt(mActualLength);
        cyBuffer.putInt(mStartFrame);
        cyBuffer.putInt(mNumberOfPackets);
        cyBuffer.putInt(mErrorCount);
        cyBuffer.putBytes(mPad);
        if (mData != null) {
            cyBuffer.putBytes(mData);
        }
        return cyBuffer.getBuff();
    }

    public void setResult(byte[] buffer, int length) {
        mData = new byte[length];
        // Copies the first length bytes so later reuse of the source buffer does not alter the
        // reply; length must not exceed buffer.length or arraycopy throws.
        System.arraycopy(buffer, 0, mData, 0, length);
    }
}
