/*
 * Plain JUnit checks of the wire encoding, with no Android runtime. They cover CyBuffer's
 * big-endian puts and gets and its fixed-width strings. Then each USB/IP message class is parsed
 * from bytes and written back: USBIPCommon, USBIPHeaderBasic, USBIPCmdSubmit, USBIPCmdRetSubmit
 * and USBIPRetError.
 */
package com.talririo.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import jni.talririo.com.CyBuffer;

public class USBIPMessagesTest {

	@Test
	public void cyBufferRoundTrip() {
		// 17 bytes = 1 + 2 + 4, then 4 + 3 + 1 for the strings and 2 raw bytes.
		CyBuffer out = new CyBuffer(17);
		out.putByte(0xAB);
		out.putShort(0xBEEF);
		out.putInt(0xCAFEBABE);
		out.putString("ab", 4);
		// putString zero-pads text shorter than its width. It truncates longer text to exactly the
		// width with no terminator, and null writes a single zero byte.
		out.putString("abcdef", 3);
		out.putString(null, 1);
		out.putBytes(new byte[] { 0x01, 0x02 });
		byte[] bytes = out.getBuff();
		assertArrayEquals(new byte[] { (byte) 0xAB, (byte) 0xBE, (byte) 0xEF, (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE,
				'a', 'b', 0, 0, 'a', 'b', 'c', 0, 1, 2 }, bytes);

		CyBuffer in = new CyBuffer(bytes);
		assertEquals(0xAB, in.getByte());
		assertEquals(0xBEEF, in.getShort());
		assertEquals(0xCAFEBABE, in.getInt());
		assertEquals("ab\0\0abc\0", new String(in.getBytes(8)));
		// getShortRevert reads the bytes 01 02 as little-endian, giving 0x0201.
		assertEquals(0x0201, in.getShortRevert());
		// A view starting at offset 5 with length 2 sees only BA BE.
		assertEquals(0xBABE, new CyBuffer(bytes, 5, 2).getShort());
	}

	@Test
	public void messagesRoundTrip() {
		// Version 0x0111, code 0x8005, status 0. check() passes the matching code and also 0,
		// which skips the code comparison.
		byte[] devlist = { 0x01, 0x11, (byte) 0x80, 0x05, 0, 0, 0, 0 };
		USBIPCommon common = new USBIPCommon(devlist);
		assertArrayEquals(devlist, common.toByte());
		assertEquals(0, common.check(USBIPConstants.OP_REQ_DEVLIST));
		assertEquals(0, common.check(0));
		assertEquals(-1, common.check(USBIPConstants.OP_REQ_IMPORT));
		// A different version or a non-zero status fails the check whatever code is asked for.
		assertEquals(-1, new USBIPCommon(new byte[] { 0x01, 0x10, (byte) 0x80, 0x05, 0, 0, 0, 0 }).check(0));
		assertEquals(-1, new USBIPCommon(new byte[] { 0x01, 0x11, (byte) 0x80, 0x05, 0, 0, 0, 1 }).check(0));

		// CMD_SUBMIT of GET_DESCRIPTOR(device) on endpoint 0, as the session sends it.
		CyBuffer wire = new CyBuffer(USBIPHeaderBasic.length + USBIPCmdSubmit.length);
		for (int field : new int[] { USBIPConstants.USBIP_CMD_SUBMIT, 7, 0x10002, USBIPConstants.USBIP_DIR_IN, 0, 0, 18, 0, 0, 0 })
			wire.putInt(field);
		wire.putBytes(new byte[] { (byte) 0x80, 0x06, 0x00, 0x01, 0x00, 0x00, 0x12, 0x00 });
		byte[] bytes = wire.getBuff();
		USBIPHeaderBasic header = new USBIPHeaderBasic(Arrays.copyOf(bytes, USBIPHeaderBasic.length));
		assertArrayEquals(Arrays.copyOf(bytes, USBIPHeaderBasic.length), header.toByte());
		USBIPCmdSubmit submit = new USBIPCmdSubmit(Arrays.copyOfRange(bytes, USBIPHeaderBasic.length, bytes.length));
		assertEquals(7, header.mSeqnum);
		assertEquals(18, submit.mTransferBufferLength);
		assertEquals(0x80, submit.setup.mRequestType);
		assertEquals(USBIPConstants.USBIPDEV_GET_DESCRIPTOR_REQUESt, submit.setup.mRequest);
		// Setup fields are little-endian, so the bytes 00 01 give wValue 0x0100.
		assertEquals(0x0100, submit.setup.mValue);

		byte[] descriptor = new byte[18];
		descriptor[0] = 18;
		// The first two constructor arguments come back as status 0 and actual length 18.
		USBIPCmdRetSubmit ret = new USBIPCmdRetSubmit(0, 18, 0, 0, 0)
				.setHeader(new USBIPHeaderBasic(USBIPConstants.USBIP_RET_SUBMIT, 7, 0x10002, 1, 0));
		ret.setResult(descriptor, 18);
		byte[] answer = ret.toByte();
		// A 48-byte fixed part, the basic header plus the ret-submit fields, followed by the 18
		// descriptor bytes.
		assertEquals(48 + 18, answer.length);
		USBIPHeaderBasic back = new USBIPHeaderBasic(Arrays.copyOf(answer, USBIPHeaderBasic.length));
		assertEquals(USBIPConstants.USBIP_RET_SUBMIT, back.mCommand);
		assertEquals(7, back.mSeqnum);
		USBIPCmdRetSubmit parsed = new USBIPCmdRetSubmit(Arrays.copyOfRange(answer, USBIPHeaderBasic.length, 48));
		assertEquals(0, parsed.mStatus);
		assertEquals(18, parsed.mActualLength);
		assertArrayEquals(descriptor, Arrays.copyOfRange(answer, 48, answer.length));
		// After setError the data is dropped, so only the 48-byte fixed part is written, with
		// status -1.
		byte[] failed = ret.setError(USBIPCmdRetSubmit.CMD_RET_FAILED).toByte();
		assertEquals(48, failed.length);
		assertEquals(-1, new USBIPCmdRetSubmit(Arrays.copyOfRange(failed, USBIPHeaderBasic.length, 48)).mStatus);

		byte[] error = new USBIPRetError().setHeader(new USBIPHeaderBasic(USBIPConstants.USBIP_RET_ERROR, 0, 0, 0, 0)).toByte();
		USBIPRetError parsedError = new USBIPRetError();
		parsedError.fromByte(error);
		assertArrayEquals(error, parsedError.toByte());
		// A RetError that was never given a status writes and reads back -1.
		assertEquals(-1, parsedError.mStatus);
	}
}
