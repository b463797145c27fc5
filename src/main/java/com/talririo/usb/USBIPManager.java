/*
 * Answers the USB/IP exchange for a USB key on one session's USB channel. The engine passes
 * channel bytes to jniUSBChannelReceive, which hands them to onReceive of USBIPService.mManager
 * only when its instance matches. Until the state machine reaches the import-post state, each
 * message is read as a common request, and device-list and import requests get a reply through
 * send. After that, each message is read as a submit command, which goes to the USBIPDevice either
 * as a special request (endpoint 0) or as a URB. reset binds the manager to a context and
 * instance, or parks it at instance 0. It also starts or stops the device's output thread. The
 * methods that touch mDevice are synchronized on the manager.
 */
package com.talririo.usb;

import android.content.Context;

import java.util.Arrays;

import jni.talririo.com.CyBuffer;
import jni.talririo.com.HexDump;
import jni.talririo.com.cylanlib;

/**
 * Serves the USB key over the session's USB channel. The session asks for the device list,
 * imports the device, then submits URBs; StateMachine follows that order. Answers leave through
 * cylanlib.RMUSBChannelSend.
 */
public class USBIPManager {
    public static final String TAG = "USBIPManager";

    private Context mContext;
    /**
     * The session whose channel bytes are taken and where replies go; 0 parks the manager.
     */
    private int mInstance;
    private USBIPDevice mDevice = null;
    /**
     * Package-private so that USBIPService can put in a fresh machine for each new session.
     */
    StateMachine mStateMachine = new StateMachine();

    USBIPManager(Context context, int instance) {
        mContext = context;
        mInstance = instance;
    }

    synchronized void reset(Context context, int instance) {
        mContext = context;
        mInstance = instance;
        // Instance 0 stops the output thread. Any other instance starts it only when it is not
        // already running and a key is found.
        if (instance == 0) {
            stopUSBIPDevIOThread();
        } else if (!isRunning() && USBKeyExist()) {
            startUSBIPDevIOThread();
        }
    }

    /**
     * The engine hands the USB channel's bytes of a session here.
     */
    public static void jniUSBChannelReceive(int instance, byte[] data) {
        USBIPManager manager = USBIPService.mManager;
        // Bytes for another instance, null data, or no manager at all are dropped without a reply.
        if (manager == null || manager.mInstance != instance || data == null)
            return;
        manager.onReceive(data);
    }

    public synchronized boolean isRunning() {
        return mDevice != null && mDevice.IsUSBDevOutputThreadRunning();
    }

    public synchronized boolean USBKeyExist() {
        if (mContext == null)
            return false;
        // A fresh USBIPDevice is built whenever the held one is absent or invalid, and the result
        // is that device's own validUSBDev.
        if (mDevice == null || !mDevice.validUSBDev())
            mDevice = new USBIPDevice(mContext);
        return mDevice.validUSBDev();
    }

    /**
     * Without the user's permission for the key, it is asked for and nothing starts yet.
     */
    public synchronized void startUSBIPDevIOThread() {
        if (!USBKeyExist())
            return;
        // Nothing here retries after asking. A later startUSBIPDevIOThread or reset call starts
        // the thread once permission is held.
        if (mDevice.hasPermission() != USBIPDevice.PERMISSION_HAVE) {
            mDevice.requestPermission(mContext);
            return;
        }
        mDevice.StartUSBDevOutputThread(mInstance);
    }

    public synchronized void stopUSBIPDevIOThread() {
        if (mDevice != null)
            mDevice.StopUSBDevOutputThread();
    }

    synchronized void onReceive(byte[] data) {
        USBIPDebug.writeLog("Data-In:", HexDump.dumpHexString(data));
        // transState is fed the request's code before the check, so the state moves even for a
        // request that then fails the check and gets no reply.
        if (mStateMachine.getState() != USBIPConstants.STATEMACHINE_STATE_EXPECT_IMPORT_POST) {
            USBIPCommon request = new USBIPCommon(data);
            mStateMachine.transState(request.mCode);
            if (request.check(USBIPConstants.OP_UNSPEC) != 0)
                return;
            // Without a key: an empty device list, and a failed import (status 1).
            boolean key = USBKeyExist();
            if (request.mCode == USBIPConstants.OP_REQ_DEVLIST) {
                // With no key, the device-list body is four zero bytes.
                send(reply(USBIPConstants.OP_REP_DEVLIST, USBIPConstants.ST_OK), key ? mDevice.toByte() : new byte[4]);
            } else if (request.mCode == USBIPConstants.OP_REQ_IMPORT) {
                send(reply(USBIPConstants.OP_REP_IMPORT, key ? USBIPConstants.ST_OK : 1), key ? mDevice.toByteNoInterface() : new byte[0]);
            }
            return;
        }

        USBIPHeaderBasic header = new USBIPHeaderBasic(data);
        // In the submit stage, any command but CMD_SUBMIT, or any message while the output thread
        // is not running, is dropped.
        if (header.mCommand != USBIPConstants.USBIP_CMD_SUBMIT || !isRunning()) {
            return;
        }
        int offset = USBIPHeaderBasic.length;
        // The submit fields follow the basic header. copyOfRange pads with zeros when the message
        // is shorter.
        USBIPCmdSubmit cmd = new USBIPCmdSubmit(Arrays.copyOfRange(data, offset, offset + USBIPCmdSubmit.length));
        cmd.setHeader(header);
        offset += USBIPCmdSubmit.length;
        // A negative transfer length counts as 0. An OUT buffer takes only the bytes that arrived,
        // and an IN buffer is a zeroed buffer of the full length.
        int length = Math.max(0, cmd.mTransferBufferLength);
        if (header.mDirection == USBIPConstants.USBIP_DIR_OUT) {
            // The data to send follows the command.
            cmd.xbuff = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + length));
        } else {
            cmd.xbuff = new byte[length];
        }
        // Endpoint 0 requests go to tweak_special_requests. Other endpoints are committed with a
        // URBContext that carries the seqnum, devid, endpoint and direction.
        if (header.mEP == 0) {
            mDevice.tweak_special_requests(cmd);
        } else {
            mDevice.commitURB(cmd.xbuff, new URBContext(header.mSeqnum, header.mDevid, header.mEP, header.mDirection), header.mEP);
        }
    }

    private byte[] reply(int code, int status) {
        USBIPCommon common = new USBIPCommon();
        common.mVersion = USBIPConstants.USBIP_VERSION;
        common.mCode = code;
        common.mStatus = status;
        return common.toByte();
    }

    private void send(byte[] head, byte[] body) {
        // The buffer is sized exactly to head plus body, so the two are sent as one message.
        CyBuffer buffer = new CyBuffer(head.length + body.length);
        buffer.putBytes(head);
        buffer.putBytes(body);
        cylanlib.RMUSBChannelSend(mInstance, buffer.getBuff());
    }
}
