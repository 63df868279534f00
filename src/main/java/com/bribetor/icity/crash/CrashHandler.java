/*
 * Process-wide uncaught-exception handler kept as one eager instance. init stores a context and
 * installs the handler, remembering the handler that was there before. On a crash it builds a
 * report from the package name, device model, SDK level and stack trace, logs it, and writes it to
 * a timestamped file under external storage icity/crash/. It then passes the exception on to the
 * previous handler.
 */
package com.bribetor.icity.crash;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.bribetor.icity.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常和设备信息写入外部存储 icity/crash/ 下的日志文件
 * （下次启动时由欢迎页上传到服务端），再交给系统默认的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// 重复注册时保留最初的默认处理器，不把自己当作下一个处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written before passing on, since the next handler may end the process.
		saveCrashInfo(ex);
		// With no previous handler, nothing runs after saving.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		try {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			// If init was never called, context is null; the NullPointerException is caught below
			// and nothing is saved.
			printWriter.println("package=" + context.getPackageName());
			printWriter.println("model=" + Build.MODEL);
			printWriter.println("sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(printWriter);
			printWriter.close();
			String result = writer.toString();
			Log.e(TAG, result);

			String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/icity/crash/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Seconds-resolution time plus the current millis keeps two crashes in the same second
			// from sharing a file name.
			FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + "-" + System.currentTimeMillis() + ".log"));
			fos.write(result.getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			// Every failure is swallowed, so the previous handler still gets the exception.
			e.printStackTrace();
		}
	}
}
