package com.talririo.usb;

/**
 * A USB/IP message: parsed from its bytes, or built and turned into bytes.
 */
public abstract class USBIPMessage {
    public USBIPMessage() {
    }

    public USBIPMessage(byte[] buffer) {
        fromByte(buffer);
    }

    public abstract void fromByte(byte[] buffer);

    public abstract byte[] toByte();

    public abstract String dump();
}
