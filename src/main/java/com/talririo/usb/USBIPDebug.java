/*
 * Appends tagged debug text to a fixed log file, moving it to a backup name once it grows past
 * 1048576 bytes.
 */
package com.talririo.usb;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

// 调试相关代码
public class USBIPDebug {
    public static void writeLog(String tag, String content) {
        File logFile = new File(USBIPConstants.USBIPDEBUG_LOGFILE);
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            } else {
                // Past 1048576 bytes the file is renamed to the backup and a new empty one is
                // started; any IOException is caught and ignored, so callers never see a logging
                // failure.
                if (logFile.length() > 1048576) {
                    File bakFile = new File(
                            USBIPConstants.USBIPDEBUG_LOGFILE_BACKUP);
                    logFile.renameTo(bakFile);
                    logFile.createNewFile();
                }
            }
            try (FileWriter fw = new FileWriter(USBIPConstants.USBIPDEBUG_LOGFILE,
                    true)) {
                // Each entry begins with two newlines, and the tag is joined to the content with
                // no separator.
                fw.write("\n\n" + tag + content);
            }
        } catch (IOException e) {
        }
    }
}
