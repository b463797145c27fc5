/*
 * Tests two file loggers. DswLog writes lines to a dated file only while LOG_SWITCH and
 * LOG_WRITE_TO_FILE are both on. USBIPDebug.writeLog appends to a fixed file and moves it to a
 * backup once the file grows past a size. Both tests change static state or shared paths and
 * restore them in finally.
 */
package jni.talririo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talririo.usb.USBIPConstants;
import com.talririo.usb.USBIPDebug;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void dswLogWritesWhileBothSwitchesAreOn() throws Exception {
		File dir = new File(mTemp.getRoot(), "logs");
		// The file name is today's date as yyyy-MM-dd followed by ICABLog.txt.
		File log = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "ICABLog.txt");
		DswLog.LOG_PATH_SDCARD_DIR = dir.getPath();
		// A debug build: LOG_SWITCH is taken from OEMConf when DswLog loads.
		OEMConf.bLogIsDebugPrint = true;
		ReflectionHelpers.setStaticField(DswLog.class, "LOG_SWITCH", true);
		try {
			// LOG_WRITE_TO_FILE is still off, so nothing reaches the file.
			DswLog.i("Test", "not to file");
			assertFalse(log.exists());
			DswLog.LOG_WRITE_TO_FILE = true;
			DswLog.d("View", "connected");
			DswLog.e("Usb", "no key");
			List<String> lines = Files.readAllLines(log.toPath());
			assertEquals(2, lines.size());
			long id = Thread.currentThread().getId();
			// Each line is timestamp, level letter, tag and message, then "Thread ID" and the id,
			// with no space before it.
			assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d d View connectedThread ID" + id));
			assertTrue(lines.get(1), lines.get(1).endsWith(" e Usb no keyThread ID" + id));
			DswLog.delFile();
			assertFalse(log.exists());
		} finally {
			DswLog.LOG_WRITE_TO_FILE = false;
			ReflectionHelpers.setStaticField(DswLog.class, "LOG_SWITCH", false);
			OEMConf.bLogIsDebugPrint = false;
		}
	}

	@Test
	public void usbipDebugAppendsAndRollsOver() throws Exception {
		// The log's path is fixed; the machines run as root, so /sdcard is made here when missing and
		// what was there is put back.
		File log = new File(USBIPConstants.USBIPDEBUG_LOGFILE), bak = new File(USBIPConstants.USBIPDEBUG_LOGFILE_BACKUP);
		// made records whether /sdcard was created here, so finally removes only a folder it made.
		File sdcard = log.getParentFile(), keep = mTemp.newFolder();
		boolean made = sdcard.mkdirs();
		for (File f : new File[] { log, bak })
			if (f.exists())
				Files.move(f.toPath(), new File(keep, f.getName()).toPath());
		try {
			USBIPDebug.writeLog("Data-In:", "80 05");
			USBIPDebug.writeLog("Data-Out:", "00 05");
			// Each entry is written as two newlines, then the label and the text.
			assertEquals("\n\nData-In:80 05\n\nData-Out:00 05", new String(Files.readAllBytes(log.toPath())));
			try (RandomAccessFile grow = new RandomAccessFile(log, "rw")) {
				// The log is grown to one byte past 1 MiB.
				grow.setLength(1048577);
			}
			USBIPDebug.writeLog("Data-In:", "80 03");
			// That write moved the whole oversized log to the backup and started a new log holding
			// only the new entry.
			assertEquals(1048577, bak.length());
			assertEquals("\n\nData-In:80 03", new String(Files.readAllBytes(log.toPath())));
		} finally {
			log.delete();
			bak.delete();
			// Puts back the log files that were there before the test.
			for (File f : keep.listFiles())
				Files.move(f.toPath(), new File(sdcard, f.getName()).toPath());
			if (made)
				sdcard.delete();
		}
	}
}
