/* Stand-in for the BlueWare APM agent: withApplicationToken(...).start(context) only notes in the log that
 * the agent was started for the app with that token; it monitors nothing and sends nothing. */
package com.blueware.agent.android;

import android.content.Context;
import android.util.Log;

public class BlueWare {
	private final String token;

	private BlueWare(String token) {
		this.token = token;
	}

	public static BlueWare withApplicationToken(String token) {
		return new BlueWare(token);
	}

	public void start(Context context) {
		Log.i("BlueWare", "agent started for " + context.getPackageName() + " with token " + token);
	}
}
