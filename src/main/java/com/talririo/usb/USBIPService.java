package com.talririo.usb;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Hands out the one USBIPManager that redirects a USB key into a remote session.
 */
public class USBIPService {
    public static USBIPManager mManager = null;

    // Where a system that serves USB/IP itself keeps its daemon.
    private static final String[] USBIPD_PATHS = {"/system/bin/usbipd", "/system/xbin/usbipd"};

    public static synchronized USBIPManager getInstance(Context context, int instance) {
        if (mManager == null) {
            mManager = new USBIPManager(context, instance);
        } else {
            // A new session starts its exchange from the device list.
            mManager.mStateMachine = new StateMachine();
            Reset(mManager, context, instance);
        }
        return mManager;
    }

    /**
     * Binds the manager to a resumed session, or parks it with a null context and instance 0.
     */
    public static void Reset(USBIPManager manager, Context context, int instance) {
        manager.reset(context, instance);
    }

    public static boolean usbipdExist() {
        for (String path : USBIPD_PATHS) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }

    /**
     * USB host mode came with API 12.
     */
    public static boolean sdkSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
