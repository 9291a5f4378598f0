/*
 * Sets up process-wide services when the application starts: a crash handler, a shared cached
 * thread pool, shared preferences, the STManager middleware and its log level, and, if the version
 * setting asks for it, a Burmese default font. Other code reaches the pool through
 * getMultiExecutorService, which returns null until onCreate has run.
 */
package com.pridelix.schoolbus;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.pridelix.schoolbus.utils.CrashHandler;
import com.pridelix.schoolbus.utils.SharedPreferencesUtil;
import com.pridelix.schoolbus.utils.TypefaceUtil;
import com.pridelix.schoolbus.version.VersionManager;
import com.symetia.manager.LogLevel;
import com.symetia.manager.STManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolBusApp extends Application {

	private static final String TAG = SchoolBusApp.class.getSimpleName();
	private static ExecutorService multiExecutorService;

	@Override
	public void onCreate() {
		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		//收集全局异常，
		CrashHandler.getInstance().init();
		String packageName = this.getApplicationContext().getPackageName();
		String processName = getProcessName(android.os.Process.myPid());
		// A cached pool creates threads on demand and reuses idle ones, so tasks submitted from
		// anywhere in the app are not limited to a fixed thread count.
		multiExecutorService = Executors.newCachedThreadPool();
		if(VersionManager.getSetting().settingTextFont()){
			setBurmaFont();
		}
		SharedPreferencesUtil.initSharedPreference(this);

		STManager.initMiddleWare();
		STManager.setLogLevel(
				LogLevel.VIDEO, 20);
	}

	/**
	 * Reads the Linux /proc/<pid>/cmdline file. It has no newline, so readLine returns its whole
	 * contents, and trim strips the trailing NUL characters. Returns null if the read fails or the
	 * file is empty; the finally block closes the reader on every path.
	 */
	private static String getProcessName(int pid) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return null;
	}

	public static ExecutorService getMultiExecutorService() {
		return multiExecutorService;
	}

	private void setBurmaFont(){
		// The font is swapped only when the device language is "my", so other locales keep the
		// system font even when the setting is on.
		if("my".equals(getResources().getConfiguration().locale.getLanguage())){
			TypefaceUtil.replaceSystemDefaultFont(this, "fonts/Zawgyi.ttf");
		}
	}
}
