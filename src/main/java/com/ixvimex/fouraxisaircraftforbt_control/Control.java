/*
 * Holds one shared TCP connection to the aircraft (default ip and port below, or the system
 * properties control.ip and control.port), created by getControl and dropped
 * by stop. connect starts a ConnectThread that retries the socket until it opens or is cancelled,
 * takes its streams, marks the state connected and sends an init string. The thread then passes
 * every chunk it reads to CommandUtil.Anl; when the peer closes the link, it connects again.
 * write forwards bytes only in STATE_CONNECTED, and stop closes everything and clears the
 * singleton so the next getControl starts over.
 */
package com.ixvimex.fouraxisaircraftforbt_control;

import android.util.Log;

import com.ixvimex.fouraxisaircraftforbt_utils.CommandUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;

public class Control implements Serializable {
	// Debugging
	private static final String TAG = "Control";

	private static Control control;

	// Member fields
	private int mState;
	private ConnectThread mConnectThread;
	// 连接
	public static final int STATE_NONE = 0;       // we're doing nothing
	public static final int STATE_CONNECTING = 1; // now initiating an outgoing connection
	public static final int STATE_CONNECTED = 2;  // now connected to a remote device

	private OutputStream outputStream;
	private InputStream inputStream;
	// 下面的是服务器信息
	private static String ip = "192.168.4.1";//默认IP地址
	private static int port = 333;//默认端口号


	/**
	 * 单例模式
	 * 获取Control对象
	 *
	 * @return Control对象
	 */
	public static Control getControl() {
		// The first call creates the instance and starts connecting, so the caller gets an object
		// still in STATE_CONNECTING.
		if (control == null) {
			control = new Control();
			control.setState(STATE_NONE);
			control.connect();
		}
		return control;
	}


	private synchronized void setState(int state) {
		mState = state;
	}

	/**
	 * Return the current connection state.
	 */
	public synchronized int getState() {
		return mState;
	}

	/**
	 * Stop all threads
	 */
	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		// Once this static reference is cleared, a later getControl builds a new instance and a
		// new connection.
		control = null;
		setState(STATE_NONE);
	}

	public synchronized void connect() {
		// Any earlier thread is cancelled first, so at most one socket stays open.
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		setState(STATE_NONE);

		// Start the thread to connect with the given device; CONNECTING is set first, so it
		// cannot overwrite the thread's CONNECTED
		mConnectThread = new ConnectThread();
		setState(STATE_CONNECTING);
		mConnectThread.start();
	}

	/**
	 * Write to the ConnectThread in a synchronized manner
	 *
	 * @param out The bytes to write
	 * @see ConnectThread#write(byte[])
	 */
	public void write(byte[] out) {
		// 同步写操作，仅在已连接时发送
		synchronized (this) {
			// Bytes written before the socket opens, or after stop, are dropped without error.
			if (mState != STATE_CONNECTED) return;

			mConnectThread.write(out);
		}
	}

	/**
	 * 连接设备线程
	 * 主要作用是连接
	 */
	private class ConnectThread extends Thread {
		Socket socket = null;
		// Set by cancel, under the Control's lock, so a retrying or reading thread ends.
		private volatile boolean canceled = false;

		public ConnectThread() {
		}

		public void run() {
			setName("ConnectThread");

			// Each failed attempt is retried straight away, with no delay, until the socket opens
			// or the thread is cancelled.
			while (socket == null && !canceled) {//一直连接直到连接上
				try {
					// This is a blocking call and will only return on a
					// successful connection or an exception
					// 地址可由系统属性 control.ip、control.port 设置，默认为上面的 ip 和 port
					socket = new Socket(System.getProperty("control.ip", ip), Integer.getInteger("control.port", port));//连接指定的IP地址和端口号
					Log.i(TAG, "socket creat");
				} catch (IOException e) {
					try {
						if (socket != null) socket.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}

			//已经连接上

			InputStream in;
			// The streams are set before the state reads connected, and not at all once cancelled.
			synchronized (Control.this) {
				if (canceled) {
					try {
						if (socket != null) socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return;
				}
				try {
					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
				in = inputStream;
				setState(STATE_CONNECTED);
			}
			/**初始化数传
			 * 向服务器发送初始化命令
			 * */
			write("GEC\r\n".getBytes());
			/**  循环读取数据  **/
			byte[] buffer = new byte[1024];
			int bytes;

			// Reading ends when the peer closes the connection and read returns -1, or when a read
			// fails, which also happens once cancel closes the socket.
			while (true) {//循环读取
				// Read from the InputStream
				try {
					bytes = in.read(buffer);
					if (bytes == -1) {
						// 连接已被对端关闭
						break;
					}
					Log.i(TAG, CommandUtil.byte2HexStr(buffer, bytes));//按照16进制输出
					CommandUtil.Anl(buffer, bytes);

				} catch (IOException e) {
					break;
				}
			}
			// Unless cancel ended the reading, the link is lost: close it and connect again.
			synchronized (Control.this) {
				if (!canceled) connect();
			}
		}


		public void write(byte[] buffer) {
			// A failed write is caught and ignored, and the state stays unchanged.
			try {
				outputStream.write(buffer);
				Log.i(TAG, "write over");
			} catch (IOException e) {
			}
		}

		public void cancel() {
			canceled = true;
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;

				}

				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (socket != null) {
					socket.close();
					socket = null;
				}

				setState(STATE_NONE);

			} catch (IOException e) {
			}

		}
	}
}
