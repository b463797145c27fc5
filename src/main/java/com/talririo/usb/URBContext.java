package com.talririo.usb;

/*****************
 * 上下文：传输不同URB 命令时 ，缓存一些私有信息。
 */
public class URBContext {
    /**
     * Fields are package-private and set only by the constructor.
     */
    int mSeqnum;
    int mDevid;
    int mEP;
    int mDir;

    public URBContext(int tempSer, int tempDevid, int tempEp, int tempDir) {
        this.mSeqnum = tempSer;
        this.mDevid = tempDevid;
        this.mEP = tempEp;
        this.mDir = tempDir;
    }
}
