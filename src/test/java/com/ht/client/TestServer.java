/*
 * Shares one server base URL across tests: start() reuses a URL already in the "diancan.server"
 * system property, or starts the server and records it, and waitFor pumps the main looper for
 * asynchronous replies.
 */
package com.ht.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import server.DiancanServer;

/** Starts the server replacement once for the whole test run and points the app's settings at it. */
public final class TestServer {
	public static String base;

	public static synchronized String start() throws Exception {
		base = System.getProperty("diancan.server");
		// The property check makes the setup run once per JVM, which matters because
		// URLConnection.setContentHandlerFactory throws an Error if it is set a second time.
		if (base == null) {
			base = DiancanServer.start(0).baseUrl();
			System.setProperty("diancan.server", base);
			System.setProperty("hootuu.userservice", base + "/json/genuserid");
			// as on Android, URL.getContent() gives the stream (the desktop JVM would make an AWT image of a PNG)
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		}
		return base;
	}

	/** Runs the main looper until the condition holds (replies come back from Volley's threads). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s; it returns without failing when the condition
		// never holds, leaving the caller's assertions to report it.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
