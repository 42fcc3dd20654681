package com.belrabex.boopsie.recas.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Runs the server stand-in (stubs/mofi-server, its own data) as a subprocess for a test or a test
 * class, and keeps the lines it prints: each request line, then its B-Log-N headers.
 */
public class StandInServer extends ExternalResource {
	public final int port;
	private Process mProcess;
	private final List<String> mLines = new CopyOnWriteArrayList<String>();

	/**
	 * On a free port above 8000.
	 */
	public StandInServer() {
		this(freePort());
	}

	public StandInServer(int port) {
		this.port = port;
	}

	public static int freePort() {
		for (int p = 8001 + (int) (Math.random() * 20000);; p++) {
			try (ServerSocket ss = new ServerSocket(p)) {
				return p;
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void before() throws Exception {
		String sJava = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		mProcess = new ProcessBuilder(sJava, "stubs/mofi-server/MofiServer.java", "" + port, "stubs/mofi-server/data")
				.redirectErrorStream(true).start();
		Thread t = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream()))) {
				for (String s; (s = in.readLine()) != null;)
					mLines.add(s);
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		long tEnd = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (IOException e) {
				if (!mProcess.isAlive() || System.currentTimeMillis() > tEnd)
					throw new IllegalStateException("the stand-in did not start: " + mLines);
				Thread.sleep(100);
			}
		}
	}

	@Override
	public void after() {
		mProcess.destroy();
		try {
			mProcess.waitFor();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * What the stand-in has printed so far.
	 */
	public List<String> lines() {
		return mLines;
	}

	/**
	 * Whether a request line (or B-Log line) printed so far contains s.
	 */
	public boolean saw(String s) {
		for (String sLine : mLines)
			if (sLine.contains(s))
				return true;
		return false;
	}

	/**
	 * A channel's URL with the characters chars, as the app's home URL.
	 */
	public String url(String sChannel, String sChars) {
		return "http://localhost:" + port + "/i/" + sChannel + "/" + sChars + "&b-pin=live.portal";
	}

	/**
	 * Runs the main looper's posted work until cond holds; fails after 10 s.
	 */
	public static void waitFor(BooleanSupplier cond) {
		long tEnd = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < tEnd);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}
}
