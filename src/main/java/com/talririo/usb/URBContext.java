/*
 * Holds the sequence number, device id, endpoint and direction of one URB so that later commands
 * for it can reuse them.
 */
package com.talririo.usb;

/*****************
 * 上下文：传输不同URB 命令时 ，缓存一些私有信息。
 */
public class URBContext {
    int mSeqnum;
    int mDevid;
    int mEP;
    int mDir;

    public URBContext(int seqnum, int devid, int ep, int dir) {
        this.mSeqnum = seqnum;
        this.mDevid = devid;
        this.mEP = ep;
        this.mDir = dir;
    }
}
