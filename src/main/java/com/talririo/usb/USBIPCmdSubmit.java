/*
 * Parses an incoming submit command: five ints of transfer parameters followed by an eight-byte
 * setup packet. Isochronous descriptors can be read afterwards. fromByte fills the fields,
 * getISOLength tells the caller how many descriptor bytes follow, and readISO turns those bytes
 * into ISO entries. Every nested type here only parses, and its toByte returns null.
 */
package com.talririo.usb;

import jni.talririo.com.CyBuffer;

/*************
 * 接收从设备
 */
public class USBIPCmdSubmit extends USBIPMessage {
    public final static int length = 28;
    USBIPHeaderBasic mHeader;
    int mTransferFlags;
    int mTransferBufferLength;
    int mStartFrame;
    int mNumberOfPackets;
    int mInterval;
    /**
     * Set only by fromByte; dump dereferences it, so calling dump before fromByte throws.
     */
    USBControl setup;
    byte[] xbuff;

    ISO[] iso = null;

    public USBIPCmdSubmit(byte[] buffer) {
        super(buffer);
    }

    public void setHeader(USBIPHeaderBasic header) {
        this.mHeader = header;
    }

    @Override
    public String dump() {
        String result = "";
        result += "\tHeaderSubmit:\n";
        result += "\t\tmTransferFlags:" + mTransferFlags + "\n";
        result += "\t\tmTransferBufferLength:" + mTransferBufferLength + "\n";
        result += "\t\tmStartFrame:" + mStartFrame + "\n";
        result += "\t\tmNumberOfPackets:" + mNumberOfPackets + "\n";
        result += "\t\tmInterval:" + mInterval + "\n";
        result += setup.dump();
        return result;
    }

    public int getISOLength() {
        // A zero or negative count gives 0, as does a count whose product with 16 would overflow
        // int; for example, 3 packets give 48 bytes.
        if (mNumberOfPackets <= 0 || mNumberOfPackets > Integer.MAX_VALUE / ISO.length) {
            return 0;
        }
        return mNumberOfPackets * ISO.length;
    }

    public void readISO(byte[] buffer) {
        CyBuffer cyBuffer = new CyBuffer(buffer);
        int count = 0;
        if (mNumberOfPackets > 0 && buffer != null) {
            // Never reads more entries than there are whole 16-byte blocks; for example, 5 packets
            // with 40 bytes yields 2 entries, and no packets or a null buffer leaves count 0 and
            // an empty array.
            count = Math.min(mNumberOfPackets, buffer.length / ISO.length);
        }
        iso = new ISO[count];
        for (int i = 0; i < count; i++) {
            iso[i] = new ISO(cyBuffer.getBytes(ISO.length));
        }
    }

    @Override
    public void fromByte(byte[] buffer) {
        CyBuffer cyBuffer = new CyBuffer(buffer);
        mTransferFlags = cyBuffer.getInt();
        mTransferBufferLength = cyBuffer.getInt();
        mStartFrame = cyBuffer.getInt();
        mNumberOfPackets = cyBuffer.getInt();
        mInterval = cyBuffer.getInt();
        // The setup packet takes the eight bytes right after the five ints.
        setup = new USBControl(cyBuffer.getBytes(USBControl.length));
    }

    @Override
    public byte[] toByte() {
        return null;
    }

    /**
     * One isochronous packet descriptor made of four ints, 16 bytes in all.
     */
    static public class ISO extends USBIPMessage {
        public final static int length = 16;
        int mOffset;
        int mLen;
        int mActualLength;
        int mStatus;

        public ISO(byte[] buffer) {
            super(buffer);
        }

        @Override
        public String dump() {
            return "ISO is not used!";
        }

        @Override
        public void fromByte(byte[] buffer) {
            CyBuffer cyBuffer = new CyBuffer(buffer);
            mOffset = cyBuffer.getInt();
            mLen = cyBuffer.getInt();
            mActualLength = cyBuffer.getInt();
            mStatus = cyBuffer.getInt();
        }

        @Override
        public byte[] toByte() {
            return null;
        }
    }

    static public class USBControl extends USBIPMessage {
        public static final String TAG = "USBControl";
        public final static int length = 8;
        int mRequestType;
        int mRequest;
        int mValue;
        int mIndex;
        int mLength;

        public USBControl(byte[] buffer) {
            super(buffer);
        }

        @Override
        public String dump() {
            String result = "";
            result += "\tSetup:\n";
            result += "\t\trequestType:" + mRequestType + "\n";
            result += "\t\trequest:" + mRequest + "\n";
            result += "\t\tvalue:" + mValue + "\n";
            result += "\t\tindex:" + mIndex + "\n";
            result += "\t\tlength:" + mLength + "\n";
            return result;
        }

        @Override
        public void fromByte(byte[] buffer) {
            CyBuffer cyBuffer = new CyBuffer(buffer);
            // Request type and request take one byte each, then value, index and length are read
            // with getShortRevert rather than getShort, for eight bytes in total.
            mRequestType = cyBuffer.getByte();
            mRequest = cyBuffer.getByte();
            mValue = cyBuffer.getShortRevert();
            mIndex = cyBuffer.getShortRevert();
            mLength = cyBuffer.getShortRevert();
        }

        @Override
        public byte[] toByte() {
            return null;
        }
    }
}
