/*
 * Static logger that appends lines to one text file per day. It writes only while both LOG_SWITCH,
 * taken from OEMConf, and the public LOG_WRITE_TO_FILE are true. The level methods all go through
 * log, which serialises writes on WriteLock and hands a formatted line to writeLogtoFile. delFile
 * removes the file dated SDCARD_LOG_FILE_SAVE_DAYS days back. LOG_PATH_SDCARD_DIR must be set
 * first, because new File(null) throws NullPointerException, and nothing here catches it.
 */
package jni.talririo.com;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DswLog{
	//日志级别
	private static char LOG_TYPE = 'v';
	//日志开关
	private static Boolean LOG_SWITCH = OEMConf.bLogIsDebugPrint;
	//日志文件输出
	public static Boolean LOG_WRITE_TO_FILE = false;
	//sdcard中日志文件的最多保存天数
	private static int SDCARD_LOG_FILE_SAVE_DAYS = 0;
	//日志文件名
	private static String LOGFILENAME = "ICABLog.txt";
	//日志文件在sdcard中的路径
	public static String LOG_PATH_SDCARD_DIR = null;
	//日志的输出格式
	private static SimpleDateFormat LogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	//SD卡上base日志文件的命名
	private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");
	//写日志文件时防止多线程

	public static Object WriteLock = new Object();

	/**
	 * Creates the directory and any missing parents when it is absent; writeLogtoFile ignores the
	 * result.
	 */
	private static boolean isPathValid(String path) {
		File filePath = new File(path);
		if (!filePath.exists()) {
			try {
				filePath.mkdirs();
			} catch (Exception e) {
				return false;
			}
			return true;
		} else
			return true;
	}

	/**
	 * warning 日志
	 */
	public static void w(String tag, String msg) {
		log(tag, msg, 'w');
	}

	/**
	 * error 日志
	 */
	public static void e(String tag, String msg) {
		log(tag, msg, 'e');
	}

	/**
	 * debug 日志
	 */
	public static void d(String tag, String msg) {
		log(tag, msg, 'd');
	}

	/**
	 * info 日志
	 */
	public static void i(String tag, String msg) {
		log(tag, msg, 'i');
	}

	/**
	 * verbose 日志
	 */
	public static void v(String tag, String msg) {
		log(tag, msg, 'v');
	}
	/**
	 * 对外输出日志
	 */
	private static void log(String tag, String msg, char level) {
		if (LOG_SWITCH&&LOG_WRITE_TO_FILE) {
			// The lock also protects the two shared SimpleDateFormat instances, which are not
			// thread-safe. The current thread id is appended to the message.
			synchronized (WriteLock) {
				writeLogtoFile(String.valueOf(level), tag, msg + "Thread ID" + Thread.currentThread().getId());
			}
		}
	}

	/**
	 * 打开日志文件并写入日志
	 */
	private static void writeLogtoFile(String mylogtype, String tag, String text) {// 新建或打开日志文件
		Date nowtime = new Date();
		// The file name is the yyyy-MM-dd date followed by ICABLog.txt, so a new file starts each
		// day. Each line reads timestamp, level, tag, then text.
		String needWriteFiel = logfile.format(nowtime);
		String needWriteMessage = LogSdf.format(nowtime) + " "+ mylogtype + " " + tag + " " + text;
		isPathValid(LOG_PATH_SDCARD_DIR);
		File file = new File(LOG_PATH_SDCARD_DIR, needWriteFiel + LOGFILENAME);
		try {
			// The file is opened in append mode for every line and closed straight after, so
			// nothing stays buffered between calls.
			FileWriter filerWriter = new FileWriter(file, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
			BufferedWriter bufWriter = new BufferedWriter(filerWriter);
			bufWriter.write(needWriteMessage);
			bufWriter.newLine();
			bufWriter.close();
			filerWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定的日志文件
	 */
	public static void delFile() {
		String needDelFiel;
		// The shared SimpleDateFormat is used under the lock that log takes.
		synchronized (WriteLock) {
			needDelFiel = logfile.format(getDateBefore());
		}
		File file = new File(LOG_PATH_SDCARD_DIR, needDelFiel + LOGFILENAME);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 得到指定的日期之前的时间
	 */
	private static Date getDateBefore() {
		Date nowtime = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(nowtime);
		// Subtracts days through the DATE field. The lenient Calendar rolls results below 1 into
		// the previous month: day 3 minus 5 gives -2, the third-last day of that month.
		now.set(Calendar.DATE, now.get(Calendar.DATE)
				- SDCARD_LOG_FILE_SAVE_DAYS);
		return now.getTime();
	}
}
