/*
 * Finds the first attached USB device whose vendor id is in a built-in table or in a usb.ids file,
 * reads its descriptor values from sysfs and from Android's UsbDevice, and serialises them as a
 * USBIP device record. After StartUSBDevOutputThread opens the connection and stores the channel
 * handle, commitURB queues asynchronous UsbRequests whose buffers are kept in mBuffer by sequence
 * number. USBDevOutputThread collects their completions and sends RET_SUBMIT replies through
 * cylanlib. Control transfers take a separate synchronous path in tweak_special_requests. The
 * endpoint map, the buffer map and the running flag are shared between callers and the output
 * thread, so the connection must be started before any transfer method is used.
 */
package com.talririo.usb;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Environment;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import jni.talririo.com.CyBuffer;
import jni.talririo.com.OEMConf;
import jni.talririo.com.cylanlib;

@SuppressLint("NewApi")
/**
 * Presents a USBIP device.
 */

public class USBIPDevice extends USBIPMessage {
    public static final String TAG = "USBIPDevice";

    /**
     * Codes returned by hasPermission: invalid when no matching device or sysfs path was found,
     * otherwise have or none as UsbManager reports.
     */
    public static int PERMISSION_INVALID_DEV = 1;
    public static int PERMISSION_HAVE = 2;
    public static int PERMISSION_NONE = 3;

    /**
     * Size of the buffer toByteNoInterface allocates for one device record; toByte adds four bytes
     * for the leading device count, hence its 316.
     */
    public static final int total = 312;

    /**
     * One interface entry of the device record, serialised as four bytes: class, subclass,
     * protocol and a padding byte.
     */
    public class USBIPInterface extends USBIPMessage {
        public static final int length = 4;
        byte mInterfaceClass;
        byte mInterfaceSubClass;
        byte mInterfaceProtocol;
        byte mPadding;

        public USBIPInterface() {
        }

        public USBIPInterface(byte[] buff) {
            super(buff);
        }

        public void fromByte(byte[] buff) {
        }

        public byte[] toByte() {
            CyBuffer bb = new CyBuffer(length);
            bb.putByte(mInterfaceClass);
            bb.putByte(mInterfaceSubClass);
            bb.putByte(mInterfaceProtocol);
            // The padding byte is always written as zero; mPadding is not consulted.
            bb.putByte(0);
            return bb.getBuff();
        }

        public String dump() {
            String s = "";
            s += "\tInterface:\n";
            s += "\t\tmInterfaceClass:" + mInterfaceClass + "\n";
            s += "\t\tmInterfaceSubClass:" + mInterfaceSubClass + "\n";
            s += "\t\tmInterfaceProtocol:" + mInterfaceProtocol + "\n";
            return s;
        }
    }

    ;

    /**
     * Device count written at the start of toByte, so the reply always describes one device.
     */
    private static final int mNumDev = 1;
    String mPath;
    String mBusid;
    int mBusnum;
    int mDevnum;
    int mSpeed;
    int mIdVendor;
    int mIdProduct;
    int mBcdDevice;
    byte mDeviceClass;
    byte mDeviceSubClass;
    byte mDeviceProtocol;
    byte mConfigurationValue;
    byte mNumConfigurations;
    byte mNumInterfaces;
    USBIPInterface[] mInterfaces = null;

    /*
     * Private usb related variables
     */
    private UsbDevice mUSB = null;
    private UsbManager mUsbManager = null;
    private USBDevOutputThread mOutputThread = null;
    /**
     * Set by StartUSBDevOutputThread before the thread starts and cleared by
     * StopUSBDevOutputThread. commitURB refuses work while it is false, and the output loop exits
     * once it sees it false.
     */
    private boolean mOutputThreadRunning = false;
    private UsbDeviceConnection mUSBConnection = null;
    /**
     * Copies of URB buffers keyed by sequence number, filled by commitURB and read and removed by
     * the output thread; every access locks this object.
     */
    private SparseArray<ByteBuffer> mBuffer = new SparseArray<>();
    /**
     * Endpoints keyed by endpoint number ORed with Android's direction bit, so endpoint 2 IN is
     * 0x82 and endpoint 2 OUT is 0x02.
     */
    private SparseArray<UsbEndpoint> mEndPoints = new SparseArray<>();
    /**
     * Channel handle given to StartUSBDevOutputThread and used by every cylanlib send.
     */
    private int mICABHandle;
    private KeyAdapter mKeyAdapter = null;

    //
    // To enable/disable debug print
    //
    private boolean mLogDebugSwitch = OEMConf.bLogIsDebugPrint;

    /**
     * Returns true if vendorId is in the built-in table. Otherwise it scans usb.ids on external
     * storage for a line beginning with the id as four lowercase hex digits, so 0x0abc is looked
     * up as "0abc". A missing or unreadable file yields false.
     */
    public boolean matchUSBByVendorId(int vendorId) {
        class ValidVendor {
            int mVendorId;
            String mDesc;

            public ValidVendor(int vendorId, String desc) {
                mVendorId = vendorId;
                mDesc = desc;
            }
        }
        ;
        ValidVendor vendors[] = new ValidVendor[]{
                new ValidVendor(0x1780, "Feitian"),
                new ValidVendor(0x14d6, ""),
                new ValidVendor(0x5448, "Haitai"),
                new ValidVendor(0x1483, ""),
                new ValidVendor(0x1677, ""),
                new ValidVendor(0x1432, ""),
                new ValidVendor(0x163c, ""),
                new ValidVendor(0x096e, ""),
                new ValidVendor(0x948d, ""),
                new ValidVendor(0x6513, ""),
                new ValidVendor(0x04b4, ""),
                new ValidVendor(0x1ea8, "文鼎创"),
                new ValidVendor(0x1c4f, "天威诚信"),
                new ValidVendor(0x0311, "上海CA柯斯")
        };
        for (int i = 0; i < vendors.length; i++) {
            if (vendors[i].mVendorId == vendorId)
                return true;
        }
        // Fall back to the vendor id list on external storage
        // usb.ids starts each vendor's line with its 4-digit id; device lines start with a tab.
        String str = String.format("%04x", vendorId);
        boolean rs = false;
        try {
            FileReader fr = new FileReader(Environment.getExternalStorageDirectory().getPath() + "/usb.ids");
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            while (line != null) {
                // Any line with that prefix counts, so the first such line ends the scan.
                if (line.startsWith(str)) {
                    rs = true;
                    break;
                }
                line = br.readLine();
            }

            br.close();
            fr.close();
        } catch (IOException e) {
        }
        return rs;
    }

    /**
     * Picks the first device in UsbManager's list, in HashMap order, whose vendor id matches, then
     * fills the record fields from its sysfs directory. If no device or no sysfs path is found it
     * returns early with mPath null, which validUSBDev and hasPermission report as invalid.
     */
    public USBIPDevice(Context context) {
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

        mUSB = null;
        for (String key : deviceList.keySet()) {
            UsbDevice dev = deviceList.get(key);
            if (matchUSBByVendorId(dev.getVendorId())) {
                mUSB = dev;
                break;
            }
        }

        if (mUSB == null) return;

        // The sysfs directory is found by vendor id alone, independently of which UsbDevice was
        // chosen above.
        mPath = getDevPath(mUSB.getVendorId());
        if (null == mPath) {
            return;
        }

        String[] parts = mPath.split("/");
        // The bus id is the directory's last path component, e.g. "/sys/bus/usb/devices/1-1" gives
        // "1-1".
        mBusid = parts[parts.length - 1];

        String sbusnum = readSysFile(mPath + "/busnum");
        // busnum and devnum are decimal in sysfs, while the id and descriptor files below are
        // parsed as hexadecimal.
        mBusnum = Integer.parseInt(sbusnum, 10);

        String sdevnum = readSysFile(mPath + "/devnum");
        mDevnum = Integer.parseInt(sdevnum, 10);

        String sspeed = readSysFile(mPath + "/speed");
        mSpeed = getDevSpeedNum(sspeed);

        String sidvendor = readSysFile(mPath + "/idVendor");
        mIdVendor = Integer.parseInt(sidvendor, 16);

        String sidproduct = readSysFile(mPath + "/idProduct");
        mIdProduct = Integer.parseInt(sidproduct, 16);

        String sbcddevice = readSysFile(mPath + "/bcdDevice");
        mBcdDevice = Integer.parseInt(sbcddevice, 16);

        String sconfigvalue = readSysFile(mPath + "/bConfigurationValue");
        mConfigurationValue = (byte) Integer.parseInt(sconfigvalue, 16);

        String sconfignums = readSysFile(mPath + "/bNumConfigurations");
        mNumConfigurations = (byte) Integer.parseInt(sconfignums, 16);

        String sallintf = readSysFile(mPath + "/bNumInterfaces");
        mNumInterfaces = (byte) Integer.parseInt(sallintf, 16);

        mInterfaces = new USBIPInterface[mNumInterfaces];
        for (int i = 0; i < mNumInterfaces; i++) {
            mInterfaces[i] = new USBIPInterface();
            // Interface directories are named busid:config.index, e.g. "1-1:1.0" for interface 0
            // of configuration 1; the byte mConfigurationValue concatenates as a decimal number.
            String ifpath = mPath + "/" + mBusid + ":" + mConfigurationValue + "." + i;
            String sn = readSysFile(ifpath + "/" + "bInterfaceClass");
            mInterfaces[i].mInterfaceClass = (byte) Integer.parseInt(sn, 16);
            sn = readSysFile(ifpath + "/" + "bInterfaceSubClass");
            mInterfaces[i].mInterfaceSubClass = (byte) Integer.parseInt(sn, 16);
            sn = readSysFile(ifpath + "/" + "bInterfaceProtocol");
            mInterfaces[i].mInterfaceProtocol = (byte) Integer.parseInt(sn, 16);
        }

        // Walks Android's interfaces using the sysfs interface count and registers every endpoint
        // under the key scheme on mEndPoints, so commitURB can find it.
        for (int i = 0; i < mNumInterfaces; i++) {
            UsbInterface intf = mUSB.getInterface(i);
            //
            // Iterate through all endpoints
            //

            for (int n = 0; n < intf.getEndpointCount(); n++) {
                UsbEndpoint ep = intf.getEndpoint(n);
                mEndPoints.put(ep.getEndpointNumber() | ep.getDirection(), ep);
            }
        }
        //define key adapter
        mKeyAdapter = KeyAdapter.getKeyAdapter(mIdVendor, mIdProduct);
    }

    /**
     * True only when the constructor found both a matching device and its sysfs directory.
     */
    boolean validUSBDev() {
        if ((mUSB == null) || (mPath == null))
            return false;
        return true;
    }

    /**
     * Maps a sysfs speed string to the USBIP speed number, e.g. "480" gives 3; anything not in the
     * table, including null, gives 0.
     */
    int getDevSpeedNum(String speed) {
        class SpeedString {
            int mNum;
            String mSpeed;
            String mDesc;

            public SpeedString(int num, String speed, String desc) {
                mNum = num;
                mSpeed = speed;
                mDesc = desc;
            }
        }
        ;
        SpeedString speedstr[] = new SpeedString[]{
                new SpeedString(0, "unknown", "Unknown Speed"),
                new SpeedString(1, "1.5", "Low Speed(1.5Mbps)"),
                new SpeedString(2, "12", "Full Speed(12Mbps)"),
                new SpeedString(3, "480", "High Speed(480Mbps)")
        };
        for (int i = 0; i < speedstr.length; i++) {
            if (speedstr[i].mSpeed.equals(speed)) {
                return speedstr[i].mNum;
            }
        }
        return 0;
    }

    /**
     * Returns the file's first line with surrounding whitespace trimmed, or null when the file
     * cannot be opened or read.
     */
    String readSysFile(String path) {
        FileReader f;
        try {
            f = new FileReader(path);
            BufferedReader r = new BufferedReader(f);
            String str = r.readLine();
            f.close();
            return str.trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Scans /sys/bus/usb/devices for the first directory whose idVendor matches and returns its
     * absolute path. It returns null if nothing matches or the directory cannot be listed. Entries
     * without a readable idVendor are skipped.
     */
    String getDevPath(int vendorid) {
        String path = null;

        File dir = new File("/sys/bus/usb/devices");
        File[] files = dir.listFiles();
        boolean found = false;
        for (int i = 0; !found && files != null && (i < files.length); i++) {
            if (files[i].isDirectory()) {
                path = files[i].getAbsolutePath();
                String si = readSysFile(path + "/" + "idVendor");
                if (null != si) {
                    int id = Integer.parseInt(si, 16);
                    if (vendorid == id) found = true;
                }
            }
        }

        // path still holds the last directory examined when nothing matched, so the found flag
        // decides the result.
        return found ? path : null;
    }

    public void fromByte(byte[] buff) {
    }

    /**
     * Builds the device-list reply: a device count, then the device record, then one four-byte
     * entry per interface. With two interfaces the buffer is 316 + 2 * 4 = 324 bytes.
     */
    public byte[] toByte() {
        /*
         * Send device plus all interfaces
         */
        byte[] dev = toByteNoInterface();

        int len = 316 + mNumInterfaces * USBIPInterface.length;
        CyBuffer bb = new CyBuffer(len);
        bb.putInt(mNumDev);
        bb.putBytes(dev);

        for (int i = 0; i < mNumInterfaces; i++) {
            byte[] intf = mInterfaces[i].toByte();
            bb.putBytes(intf);
        }
        USBIPDebug.writeLog("toByte", dump());
        return bb.getBuff();
    }

    // send just device
    public byte[] toByteNoInterface() {
        // Fields are written in a fixed order that forms the record layout sent to the peer, so
        // reordering these calls changes the record.
        CyBuffer bb = new CyBuffer(total);
        bb.putString(mPath, USBIPConstants.USBIPDEV_SYSFS_PATH_MAX);
        bb.putString(mBusid, USBIPConstants.USBIPDEV_SYSFS_BUS_ID_SIZE);
        bb.putInt(mBusnum);
        bb.putInt(mDevnum);
        bb.putInt(mSpeed);
        bb.putShort(mIdVendor);
        bb.putShort(mIdProduct);
        bb.putShort(mBcdDevice);
        bb.putByte(mDeviceClass);
        bb.putByte(mDeviceSubClass);
        bb.putByte(mDeviceProtocol);
        bb.putByte(mConfigurationValue);
        bb.putByte(mNumConfigurations);
        bb.putByte(mNumInterfaces);
        USBIPDebug.writeLog("toByte", dump());
        return bb.getBuff();
    }

    public String dump() {
        String s = "";
        s += "\t" + TAG + ":\n";
        s += "\t\tmPath:" + mPath + "\n";
        s += "\t\tmBusid:" + mBusid + "\n";
        s += "\t\tmBusnum:" + mBusnum + "\n";
        s += "\t\tmSpeed:" + mSpeed + "\n";
        s += "\t\tmIDVendor:" + mIdVendor + "\n";
        s += "\t\tmIdProduct:" + mIdProduct + "\n";
        s += "\t\tmBcdDevice:" + mBcdDevice + "\n";
        s += "\t\tmDeviceClass:" + mDeviceClass + "\n";
        s += "\t\tmDeviceSubClass:" + mDeviceSubClass + "\n";
        s += "\t\tmDeviceProtocol:" + mDeviceProtocol + "\n";
        s += "\t\tmConfigurationValue:" + mConfigurationValue + "\n";
        s += "\t\tmNumInterfaces:" + mNumInterfaces + "\n";
        return s;
    }

    /*
     * Performs a control transfer for the submitted command and sends the
     * result back over the channel.
     */
    public void tweak_special_requests(USBIPCmdSubmit cmd) {

        // The requested length is clamped to the buffer, so 64 requested with an 8-byte xbuff
        // transfers 8, and a null buffer transfers 0. This runs synchronously on the caller's
        // thread and needs the connection opened by StartUSBDevOutputThread.
        USBIPCmdSubmit.USBControl p = cmd.setup;
        USBIPHeaderBasic h = cmd.mHeader;

        int xferLength = cmd.mTransferBufferLength;
        if (xferLength < 0) xferLength = 0;
        if (cmd.xbuff == null) xferLength = 0;
        else if (xferLength > cmd.xbuff.length) xferLength = cmd.xbuff.length;

        int length = mUSBConnection.controlTransfer(p.mRequestType,
                p.mRequest, p.mValue, p.mIndex, cmd.xbuff,
                xferLength, USBIPConstants.USBIPDEV_CONTROL_TRANSFER_TIMEOUT);

        int rlen;
        // OUT transfers return no data in the reply, while IN transfers return the bytes read. A
        // failed IN transfer leaves rlen negative, so setResult is skipped.
        if (cmd.mHeader.mDirection == USBIPConstants.USBIP_DIR_OUT) rlen = 0;
        else rlen = length;
        // The reply echoes the command's sequence number, device id, direction and endpoint so the
        // peer can match it to its request.
        USBIPHeaderBasic header = new USBIPHeaderBasic(USBIPConstants.USBIP_RET_SUBMIT, h.mSeqnum, h.mDevid, h.mDirection, h.mEP);
        // A failed transfer (-1) is answered with a failed status and no data.
        USBIPCmdRetSubmit srs = new USBIPCmdRetSubmit(length < 0 ? USBIPCmdRetSubmit.CMD_RET_FAILED : USBIPCmdRetSubmit.CMD_RET_OK, Math.max(length, 0), 0, 0, 0);
        srs.setHeader(header);
        if (rlen >= 0)
            srs.setResult(cmd.xbuff, rlen);
        cylanlib.RMUSBChannelSend(mICABHandle, srs.toByte());
    }

    /**
     * Queues buff asynchronously on the endpoint for urb's direction and ep, and the output thread
     * sends the reply later. For example, ep 1 IN looks up 0x81. It returns without any reply when
     * the thread is stopped or no endpoint has that key.
     */
    public void commitURB(byte[] buff, URBContext urb, int ep) {
        if (!mOutputThreadRunning) return;
        // Set up an USB Request
        int inOutdir = (urb.mDir == USBIPConstants.USBIP_DIR_IN) ? UsbConstants.USB_DIR_IN : UsbConstants.USB_DIR_OUT;
        UsbEndpoint outep = mEndPoints.get(inOutdir | ep);
        if (null == outep) {
            return;
        }
        // The copy is stored before the request is queued so that a completion picked up by the
        // output thread finds its buffer under the sequence number.
        ByteBuffer outbuff = ByteBuffer.allocate(buff.length);
        outbuff.put(buff);

        // The output thread reads and removes these buffers; both sides hold the lock.
        synchronized (mBuffer) {
            mBuffer.put(urb.mSeqnum, outbuff);
        }
        UsbRequest request = new UsbRequest();
        request.initialize(mUSBConnection, outep);
        // The output thread reads this URBContext back from the completed request to build its
        // reply.
        request.setClientData(urb);
        if (request.queue(outbuff, buff.length) != true) {
            synchronized (mBuffer) {
                mBuffer.remove(urb.mSeqnum);
            }
            request.close();
            // A queue failure is reported at once as a USBIP error, after the buffer entry is
            // removed and the request released.
            SendURBResult(-1, null);
            return;
        }

        // Only IN transfers are announced to the key adapter, which later supplies their read
        // length.
        if (inOutdir == UsbConstants.USB_DIR_IN) {
            mKeyAdapter.onDINBegin(urb.mSeqnum);
        }
    }

    /**
     * A nonzero status sends a generic error message with an all-zero header and ignores cmd,
     * which may then be null. Status 0 sends cmd serialised as is.
     */
    public void SendURBResult(int status, USBIPCmdRetSubmit cmd) {
        byte[] buff;
        if (status != 0) {
            USBIPHeaderBasic header = new USBIPHeaderBasic(USBIPConstants.USBIP_RET_ERROR, 0, 0, 0, 0);
            USBIPRetError retcmd = new USBIPRetError();
            retcmd.setHeader(header);
            buff = retcmd.toByte();
        } else {
            buff = cmd.toByte();
        }
        cylanlib.RMUSBChannelSend(mICABHandle, buff);
    }

    /**
     * USB device output thread.
     * <p>
     * The thread waits for completed USB requests and sends the results
     * back over the channel.
     */
    public class USBDevOutputThread extends Thread {
        @Override
        public void run() {
            // requestWait blocks until any request queued on the connection completes, so replies
            // go out in completion order, not submission order.
            while (mOutputThreadRunning) {
                UsbRequest ret = mUSBConnection.requestWait();
                // A null result is reported as an error and ends the thread.
                if (ret == null) {
                    SendURBResult(-1, null);
                    break;
                }
                URBContext urb = (URBContext) ret.getClientData();
                // Direction is sent as 0 whatever the URB's direction.
                USBIPHeaderBasic header = new USBIPHeaderBasic(
                        USBIPConstants.USBIP_RET_SUBMIT, urb.mSeqnum,
                        urb.mDevid, 0x00, urb.mEP);

                ByteBuffer keyBuff;
                synchronized (mBuffer) {
                    keyBuff = mBuffer.get(urb.mSeqnum);
                }
                // A completion with no stored buffer gets an error reply, and the loop moves on to
                // the next one.
                if (keyBuff == null) {
                    SendURBResult(-1, null);
                    continue;
                }
                int xfer;
                if (urb.mDir == USBIPConstants.USBIP_DIR_IN) {
                    // For IN the key adapter reports how many bytes were read. For OUT the
                    // buffer's limit, which equals the submitted length, is echoed back.
                    xfer = mKeyAdapter.getReadLength(urb.mSeqnum, keyBuff);
                } else xfer = keyBuff.limit();

                USBIPCmdRetSubmit retcmd = new USBIPCmdRetSubmit(USBIPCmdRetSubmit.CMD_RET_OK, xfer, 0, 0, 0);
                retcmd.setHeader(header);

                if (urb.mDir == USBIPConstants.USBIP_DIR_IN) {
                    retcmd.setResult(keyBuff.array(), xfer);
                }
                SendURBResult(0, retcmd);
                synchronized (mBuffer) {
                    mBuffer.remove(urb.mSeqnum);
                }
                ret.close();
                if (!mOutputThreadRunning) break;
            }
        }
    }

    public boolean IsUSBDevOutputThreadRunning() {
        return mOutputThreadRunning;
    }

    /**
     * Clears the running flag and closes the connection. The loop tests the flag only after
     * requestWait returns, so it stops after its next completion or failed wait.
     */
    public void StopUSBDevOutputThread() {
        mOutputThreadRunning = false;
        if (null != mUSBConnection)
            mUSBConnection.close();
    }

    public boolean StartUSBDevOutputThread(int ICABHandle) {
        // Only interface 0 is claimed, with force set so Android may detach a kernel driver
        // holding it.
        UsbInterface intf = mUSB.getInterface(0);
        // Permission must already be granted through requestPermission. Otherwise this returns
        // false, as it does when the device cannot be opened or the interface cannot be claimed.
        if (!mUsbManager.hasPermission(mUSB)) return false;
        mUSBConnection = mUsbManager.openDevice(mUSB);
        if (null == mUSBConnection) return false;
        if (mUSBConnection.claimInterface(intf, true)) {
            // The handle is set before the thread starts because the thread's replies are sent
            // with it.
            mICABHandle = ICABHandle;
            mOutputThread = new USBDevOutputThread();
            // Mark running before starting so the thread's loop does not exit at once
            mOutputThreadRunning = true;
            mOutputThread.start();
            return true;
        }
        // A failed claim closes the connection just opened before reporting failure.
        mUSBConnection.close();
        return false;
    }

    ;

    public void requestPermission(Context c) {
        // The grant result arrives as a broadcast with action "com.talririo.usb", so a receiver
        // must be registered for that action to learn the outcome.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(c, 0, new Intent("com.talririo.usb"), 0);
        mUsbManager.requestPermission(mUSB, permissionIntent);
    }

    /**
     * Returns one of the PERMISSION_ codes. Any result other than PERMISSION_INVALID_DEV requires
     * that the constructor found the device.
     */
    public int hasPermission() {
        int rs = PERMISSION_INVALID_DEV;
        if ((mUsbManager != null) && validUSBDev()) {
            if (mUsbManager.hasPermission(mUSB)) rs = PERMISSION_HAVE;
            else rs = PERMISSION_NONE;
        }
        return rs;
    }

}
