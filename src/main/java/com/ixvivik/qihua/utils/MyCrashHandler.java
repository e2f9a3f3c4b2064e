package com.ixvivik.qihua.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught-exception handler: appends the thread name and stack trace to
 * Constent.LogPath/errorlog.txt (through LogWriter), the file that settings upload with
 * SendLogFile, then hands the exception to the handler that was in place before, which ends the
 * process as usual.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private static MyCrashHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private MyCrashHandler() {
	}

	public static synchronized MyCrashHandler getInstance() {
		if (instance == null) {
			instance = new MyCrashHandler();
		}
		return instance;
	}

	/**
	 * Remembers the current default handler; QIhuaAPP installs this one right after.
	 */
	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			printWriter.println("Thread: " + thread.getName());
			ex.printStackTrace(printWriter);
			printWriter.close();
			LogWriter.getInstance(context).printErr(writer.toString());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
