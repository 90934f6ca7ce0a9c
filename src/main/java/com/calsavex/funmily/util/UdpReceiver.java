/*
 * A singleton UDP listener: a background thread binds a socket on port 10000, blocks for one
 * datagram, decodes it as UTF-8 and passes the text to every registered listener, then closes the
 * socket and repeats. start() launches the loop and stop() ends it by setting the flag and closing
 * the socket.
 */
package com.calsavex.funmily.util;

import android.text.TextUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听Udp数据包的接收
 */
public class UdpReceiver implements Runnable {

	private static UdpReceiver udpReceiver = new UdpReceiver();

	private DatagramSocket ds = null;
	private DatagramPacket dp = null;
	private int mListenPort = 10000;
	private boolean mStop = false;
	byte buf[] = new byte[1024];

	private Thread mUdpListener = null;
	private List<UdpReceiveListener> mUdpReceiveListeners;

	private UdpReceiver() {
		// The packet writes into the shared buf, so zeroing buf before each receive clears the
		// previous message.
		dp = new DatagramPacket(buf, 0, buf.length);
		mUdpListener = new Thread(this);
		mUdpReceiveListeners = new CopyOnWriteArrayList<UdpReceiver.UdpReceiveListener>();
	}

	public static UdpReceiver getInstance() {
		return udpReceiver;
	}

	public interface UdpReceiveListener {
		public void onReceive(String rev);
	}

	public void addUdpReceiveListener(UdpReceiveListener listener) {
		// Duplicates are ignored, so each listener gets one call per datagram.
		if (!mUdpReceiveListeners.contains(listener)) {
			mUdpReceiveListeners.add(listener);
		}
	}

	public void removeUdpReceiveListener(UdpReceiveListener listener) {
		if (mUdpReceiveListeners.contains(listener)) {
			mUdpReceiveListeners.remove(listener);
		}
	}

	public void start() {
		if (mUdpListener != null && !mUdpListener.isAlive()) {
			mStop = false;
			try {
				mUdpListener.start();
			} catch (IllegalThreadStateException e) {
				// A Thread that has already finished cannot be started again, so a new one is made
				// over the same Runnable.
				mUdpListener = new Thread(this);
				mUdpListener.start();
			}
		} else {
			System.out.println("Thread:" + Thread.currentThread().getName() + " has already started! ");
		}
	}

	public void stop() {
		mStop = true;

		if (mUdpReceiveListeners != null) {
			mUdpReceiveListeners.clear();
		}

		if (ds != null) {
			// Closing the socket makes a blocked receive throw SocketException, which ends the
			// loop in run.
			ds.close();
			ds = null;
		}
	}

	@Override
	public void run() {
		try {
			while (!mStop) {
				ds = new DatagramSocket(mListenPort);
				// 每次置零UDP包字节数组
				Arrays.fill(buf, (byte) 0);
				ds.receive(dp);
				// Only getLength() bytes are decoded, so leftover zero bytes are excluded.
				String rev = new String(dp.getData(), 0, dp.getLength(), "UTF-8");

				if (mUdpReceiveListeners != null && !TextUtils.isEmpty(rev)) {
					for (UdpReceiveListener listener : mUdpReceiveListeners) {
						listener.onReceive(rev);
					}
				}

				if (ds != null) {
					ds.close();
				}
			}
		} catch (SocketException e){
			mStop = true;
		}
		catch (IOException e) {
			e.printStackTrace();
			mStop = true;
		}

	}
}
