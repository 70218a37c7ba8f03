package com.dortalio.neo;

import android.app.Application;

import java.util.HashMap;

/**
 * The application: keeps the login reply for the screens that open after it, in memory only.
 */
public class AppDortalio extends Application {

	private static AppDortalio instance;

	private HashMap<String, Object> map;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** The running application, for code that has no Context of its own. */
	public static AppDortalio get() {
		return instance;
	}

	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}

	/** The login reply, or null when the process was started again since the login. */
	public HashMap<String, Object> getMap() {
		return map;
	}
}
