/*
 * Robolectric tests of the USB/IP side. USBIPDevice reads a key's attributes from a sysfs-style
 * folder. USBIPManager answers device-list and import requests that come through Engine's USB
 * channel, across an activity stop and restart and then a new session. A control transfer that
 * fails is answered as a failed RET_SUBMIT. Replies are read back from Engine.usbSent in the order
 * they were sent. tearDown ends the sessions and clears the static USBIPService.mManager, so no
 * test inherits a manager from the one before it.
 */
package com.talririo.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cloud.talririo.com.MainActivity;
import jni.talririo.com.CyBuffer;
import jni.talririo.com.CyRemoteView;
import jni.talririo.com.Engine;
import jni.talririo.com.Sessions;

@RunWith(RobolectricTestRunner.class)
public class USBIPManagerTest {

	@After
	public void tearDown() {
		Sessions.end();
		USBIPService.mManager = null;
	}

	/**
	 * Writes a USB/IP operation header, with version and code as 16-bit fields and status as a
	 * 32-bit field, into a buffer of length bytes. Bytes past the first 8 are not written here.
	 */
	static byte[] op(int version, int code, int status, int length) {
		CyBuffer buffer = new CyBuffer(length);
		buffer.putShort(version);
		buffer.putShort(code);
		buffer.putInt(status);
		return buffer.getBuff();
	}

	/** A key of a known vendor is plugged in. */
	static void plugKey() {
		// A platform UsbDevice with vendor 0x1780, product 0x0401 and no configurations.
		UsbDevice key = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1780, 0x0401, 0, 0, 0, "Feitian", "ePass",
				"1.0", new UsbConfiguration[0], "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The second argument marks the device as having permission granted in the shadow
		// UsbManager.
		shadowOf(usb).addOrUpdateUsbDevice(key, true);
	}

	@Test
	public void deviceReadFromItsSysfsFolder() throws Exception {
		// The key's folder as the kernel writes it, bus and device numbers in decimal; only its place differs.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1-1");
		dir.mkdirs();
		String[] files = { "busnum", "1", "devnum", "14", "speed", "12", "idVendor", "1780", "idProduct", "0401", "bcdDevice", "0100",
				"bConfigurationValue", "1", "bNumConfigurations", "1", "bNumInterfaces", " 0" };
		// Each name/value pair becomes one file holding the value and a trailing newline.
		for (int i = 0; i < files.length; i += 2)
			Files.write(new File(dir, files[i]).toPath(), (files[i + 1] + "\n").getBytes());
		plugKey();
		// Overriding getDevPath points the device at the temp folder instead of the path it would
		// work out from the vendor id.
		USBIPDevice device = new USBIPDevice(RuntimeEnvironment.getApplication()) {
			@Override
			String getDevPath(int vendorid) {
				return dir.getPath();
			}
		};
		// In the USB/IP device record, busnum and devnum follow the 256-byte path and 32-byte bus
		// id as two 32-bit values. They are read here as 1 and 14.
		CyBuffer ids = new CyBuffer(device.toByteNoInterface(), 256 + 32, 8);
		assertEquals(1, ids.getInt());
		assertEquals(14, ids.getInt());
	}

	@Test
	public void requestsAnsweredOverTheUsbChannel() throws Exception {
		// This JVM has no /sys/bus/usb entry to serve the key from.
		plugKey();
		Sessions.publish("resource.1=Office desktop");
		ActivityController<MainActivity> page = Sessions.start(1, null);
		// Waits until the session has sent its "map ibox" request, which is the point where the
		// manager exists.
		Sessions.waitFor(() -> Engine.last() != null && Engine.last().requests.contains("map ibox"));
		int instance = Engine.last().instance;
		USBIPManager manager = USBIPService.mManager;
		assertFalse(manager.USBKeyExist());
		assertFalse(manager.isRunning());

		// Parked while the page is stopped; bound again on resume.
		page.stop();
		// Sent while the activity is stopped.
		Engine.usbRequest(instance, op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REQ_DEVLIST, 0, 8));
		page.restart();
		// A request of another protocol version is not answered.
		Engine.usbRequest(instance, op(0x0100, USBIPConstants.OP_REQ_DEVLIST, 0, 8));
		Engine.usbRequest(instance, op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REQ_DEVLIST, 0, 8));
		Engine.usbRequest(instance, op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REQ_IMPORT, 0, 8 + 32));
		// No key: an empty device list, and the import fails.
		assertArrayEquals(op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REP_DEVLIST, 0, 12), Engine.usbSent.get(0));
		// The failed import comes back as a bare 8-byte header with status 1.
		assertArrayEquals(op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REP_IMPORT, 1, 8), Engine.usbSent.get(1));
		// Three current-version requests went out, but only two replies are recorded.
		assertEquals(2, Engine.usbSent.size());

		// The next session starts its exchange from the device list again.
		CyRemoteView.disconnectAll();
		// disconnectAll ends the session, and the page finishes before the next one starts.
		Sessions.waitFor(() -> page.get().isFinishing());
		Sessions.start(1, null);
		// A fresh engine instance that has reached "map ibox" again.
		Sessions.waitFor(() -> Engine.last().instance != instance && Engine.last().requests.contains("map ibox"));
		Engine.usbRequest(Engine.last().instance, op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REQ_DEVLIST, 0, 8));
		// The new session's device-list request gets a reply, making three in all.
		assertEquals(3, Engine.usbSent.size());
	}

	@Test
	public void failedControlTransferAnsweredAsFailed() throws Exception {
		Sessions.publish("resource.1=Office desktop");
		Sessions.start(1, null);
		Sessions.waitFor(() -> Engine.last() != null && Engine.last().requests.contains("map ibox"));
		// The key stalls GET_DESCRIPTOR of the session: its control transfer gives -1.
		USBIPDevice device = new USBIPDevice(RuntimeEnvironment.getApplication());
		// The handle routes the reply to this session's engine instance. The stub connection makes
		// every control transfer return -1.
		ReflectionHelpers.setField(device, "mICABHandle", Engine.last().instance);
		ReflectionHelpers.setField(device, "mUSBConnection", new UsbDeviceConnection(null) {
			@Override
			public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
				return -1;
			}
		});
		CyBuffer wire = new CyBuffer(USBIPCmdSubmit.length);
		// The submit fields are transfer flags, a transfer length of 18, start frame, packet count
		// and interval.
		for (int field : new int[] { 0, 18, 0, 0, 0 })
			wire.putInt(field);
		// A standard USB setup packet: device-to-host, GET_DESCRIPTOR, wValue 0x0100 (device
		// descriptor) in little-endian, and wLength 18.
		wire.putBytes(new byte[] { (byte) 0x80, 0x06, 0x00, 0x01, 0x00, 0x00, 0x12, 0x00 });
		USBIPCmdSubmit cmd = new USBIPCmdSubmit(wire.getBuff());
		// CMD_SUBMIT header with sequence number 7, device id 0x10002, direction in, endpoint 0.
		cmd.setHeader(new USBIPHeaderBasic(USBIPConstants.USBIP_CMD_SUBMIT, 7, 0x10002, USBIPConstants.USBIP_DIR_IN, 0));
		cmd.xbuff = new byte[18];
		device.tweak_special_requests(cmd);
		byte[] sent = Engine.usbSent.get(Engine.usbSent.size() - 1);
		// The reply body starts right after the basic header.
		USBIPCmdRetSubmit ret = new USBIPCmdRetSubmit(Arrays.copyOfRange(sent, USBIPHeaderBasic.length, sent.length));
		assertEquals(USBIPCmdRetSubmit.CMD_RET_FAILED, ret.mStatus);
		assertEquals(0, ret.mActualLength);
	}
}
