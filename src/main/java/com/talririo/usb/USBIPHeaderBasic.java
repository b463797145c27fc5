/*
 * Holds the five integer fields common to USBIP headers and converts them to and from a 20-byte
 * buffer in the order command, seqnum, devid, direction, ep.
 */
package com.talririo.usb;

import jni.talririo.com.CyBuffer;

public class USBIPHeaderBasic extends USBIPMessage{
	/**
	 * Twenty bytes: four for each of the five fields.
	 */
	public static final int length = 20;
	
	int mCommand;
	int mSeqnum;
	int mDevid;
	int mDirection;
	int mEP;
	
	public USBIPHeaderBasic(int cmd, int seq, int devid, int dir, int ep)
	{
		mCommand=cmd;
		mSeqnum = seq;
		mDevid = devid;
		mDirection = dir;
		mEP = ep;
	}
	
	public USBIPHeaderBasic(byte[] buff)
	{
		super(buff);
	}
	
	public void fromByte(byte[] buff)
	{
		// Reads the fields in the same order toByte writes them, and the two must stay in step for
		// a header to round-trip.
		CyBuffer bb = new CyBuffer(buff);
		mCommand = bb.getInt();
		mSeqnum = bb.getInt();
		mDevid = bb.getInt();
		mDirection = bb.getInt();
		mEP = bb.getInt();
	}
	
	public byte[] toByte()
	{
		CyBuffer bb = new CyBuffer(length);
		bb.putInt(mCommand);
		bb.putInt(mSeqnum);
		bb.putInt(mDevid);
		bb.putInt(mDirection);
		bb.putInt(mEP);
		return bb.getBuff();
	}
	public String dump()
	{
		String s ="" ;
		s+="\tHeaderBasic:\n";
		s+="\t\tcommand:" + mCommand+"\n";
		s+="\t\tseqnum:" + mSeqnum+"\n";
		s+="\t\tdevid:" + mDevid+"\n";
		s+="\t\tdirection:" + mDirection+"\n";
		s+="\t\tep:" + mEP + "\n";
		return s;
	}
}
