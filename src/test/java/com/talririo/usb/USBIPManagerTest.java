package com.talririo.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

	static byte[] op(int version, int code, int status, int length) {
		CyBuffer buffer = new CyBuffer(length);
		buffer.putShort(version);
		buffer.putShort(code);
		buffer.putInt(status);
		return buffer.getBuff();
	}

	/** A key of a known vendor is plugged in. */
	static void plugKey() {
		UsbDevice key = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1780, 0x0401, 0, 0, 0, "Feitian", "ePass",
				"1.0", new UsbConfiguration[0], "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(usb).addOrUpdateUsbDevice(key, true);
	}

	@Test
	public void deviceReadFromItsSysfsFolder() throws Exception {
		// The key's folder as the kernel writes it, bus and device numbers in decimal; only its place differs.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1-1");
		dir.mkdirs();
		String[] files = { "busnum", "1", "devnum", "14", "speed", "12", "idVendor", "1780", "idProduct", "0401", "bcdDevice", "0100",
				"bConfigurationValue", "1", "bNumConfigurations", "1", "bNumInterfaces", " 0" };
		for (int i = 0; i < files.length; i += 2)
			Files.write(new File(dir, files[i]).toPath(), (files[i + 1] + "\n").getBytes());
		plugKey();
		USBIPDevice device = new USBIPDevice(RuntimeEnvironment.getApplication()) {
			@Override
			String getDevPath(int vendorid) {
				return dir.getPath();
			}
		};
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
		Sessions.waitFor(() -> Engine.last() != null && Engine.last().requests.contains("map ibox"));
		int instance = Engine.last().instance;
		USBIPManager manager = USBIPService.mManager;
		assertFalse(manager.USBKeyExist());
		assertFalse(manager.isRunning());

		// Parked while the page is stopped; bound again on resume.
		page.stop();
		Engine.usbRequest(instance, op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REQ_DEVLIST, 0, 8));
		page.restart();
		// A request of another protocol version is not answered.
		Engine.usbRequest(instance, op(0x0100, USBIPConstants.OP_REQ_DEVLIST, 0, 8));
		Engine.usbRequest(instance, op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REQ_DEVLIST, 0, 8));
		Engine.usbRequest(instance, op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REQ_IMPORT, 0, 8 + 32));
		// No key: an empty device list, and the import fails.
		assertArrayEquals(op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REP_DEVLIST, 0, 12), Engine.usbSent.get(0));
		assertArrayEquals(op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REP_IMPORT, 1, 8), Engine.usbSent.get(1));
		assertEquals(2, Engine.usbSent.size());

		// The next session starts its exchange from the device list again.
		CyRemoteView.disconnectAll();
		Sessions.waitFor(() -> page.get().isFinishing());
		Sessions.start(1, null);
		Sessions.waitFor(() -> Engine.last().instance != instance && Engine.last().requests.contains("map ibox"));
		Engine.usbRequest(Engine.last().instance, op(USBIPConstants.USBIP_VERSION, USBIPConstants.OP_REQ_DEVLIST, 0, 8));
		assertEquals(3, Engine.usbSent.size());
	}
}
