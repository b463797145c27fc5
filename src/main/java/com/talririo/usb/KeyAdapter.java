/*
 * Works out how many bytes of a USB read buffer count as received data for the attached key.
 * getKeyAdapter picks one subclass from the Android version and the USB vendor and product ids.
 * Callers then ask that adapter for the length through getReadLength. onDINBegin is empty in every
 * subclass shown.
 */
package com.talririo.usb;

import android.os.Build;

import java.nio.ByteBuffer;

import jni.talririo.com.CyBuffer;

public abstract class KeyAdapter {
    public static final String TAG = "KeyAdapter";

    /*******
     * 按系统版本和厂商选择适配器
     */
    public static KeyAdapter getKeyAdapter(int idVendor, int idProduct) {
        KeyAdapter adapter = null;
        // On API 17 (JELLY_BEAN_MR1) and newer, the vendor and product ids are ignored and the
        // buffer position is used, so the id checks below only apply on older releases.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adapter = new Android42Key();
        } else if (idVendor == 2414 && idProduct == 1025) {
            // 飞天供应商
            adapter = new Feitian3000();
        } else if (idVendor == 21576 && idProduct == 3) {
            // 海泰供应商
            adapter = new Haitai3000();
        } else {
            // Any other device on an older release uses the whole buffer limit.
            adapter = new DefaultKey();
        }
        return adapter;
    }

    public abstract int getReadLength(int value, ByteBuffer buffer);

    public abstract void onDINBegin(int value);

    public static class Android42Key extends KeyAdapter {
            @Override
            public int getReadLength(int value, ByteBuffer buffer) {
                // Relies on position, so the caller must leave the position just past the bytes
                // written rather than flipping the buffer.
                return buffer.position();
            }

            @Override
            public void onDINBegin(int value) {

            }
        }

        public static class DefaultKey extends KeyAdapter {
            @Override
            public int getReadLength(int value, ByteBuffer buffer) {
                return buffer.limit();
            }

            @Override
            public void onDINBegin(int value) {

            }
        }

        public static class Feitian3000 extends KeyAdapter {
            private static final int FEITIAN_3000_HEADER = 6;

            @Override
            public int getReadLength(int value, ByteBuffer buffer) {
                byte[] array = buffer.array();
                // Arrays of six bytes or fewer cannot hold the header plus the length field, so
                // the whole limit is returned instead.
                if (array.length <= FEITIAN_3000_HEADER) {
                    return buffer.limit();
                }
                // 报文长度位于第 4、5 字节
                CyBuffer cyBuffer = new CyBuffer(array, 4, 2);

                int len = cyBuffer.getShort();
                // The result is header plus payload; for example, a length field of 10 gives 6 +
                // 10 = 16.
                len = FEITIAN_3000_HEADER + len;

                if (len >= buffer.limit()) {
                    return len;
                }

                return len;
            }

            @Override
            public void onDINBegin(int value) {

            }
        }

        public static class Haitai3000 extends KeyAdapter {
            @Override
            public int getReadLength(int value, ByteBuffer buffer) {
                int limit = buffer.limit();
                boolean hasNonZero = false;
                // Absolute get leaves the position alone; for example, with limit 64, an all-zero
                // buffer reports 0 bytes while a single non-zero byte reports 64.
                for (int i = 0; i < limit; i++) {
                    byte b = buffer.get(i);
                    if (b != 0) {
                        hasNonZero = true;
                        break;
                    }
                }
                if (!hasNonZero) {
                    return 0;
                }
                return limit;
            }

            @Override
            public void onDINBegin(int value) {

            }
        }

}
