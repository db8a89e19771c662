/*
 * Runs one request-and-reply exchange with the account server on a background thread. A caller
 * builds the SMRequest, starts this thread, and reads the SMResponse from msg.obj on the handler's
 * thread.
 */
package com.calletec.util;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one request to the account server (preference SERVER_ADDRESS, "host:port") on its own
 * connection and posts the reply to the handler as msg.obj. Any failure posts a reply of system
 * type 500.
 */
public class NetWorkUtil extends Thread {
	/**
	 * Milliseconds, used both for connecting and for each blocking read.
	 */
	private static final int TIMEOUT = 15000;
	private SMRequest request;
	private Handler handler;

	public NetWorkUtil(SMRequest request, Handler handler) {
		this.request = request;
		this.handler = handler;
	}

	@Override
	public void run() {
		SMResponse response = new SMResponse(request.getRequestType());
		Socket socket = new Socket();
		try {
			// An address without ":" or with a port that is not a number throws here. That throw
			// ends as the 500 reply, just as a refused connection does.
			String[] address = CalleTecUtil.getPreference(CalleTecUtil.SERVER_ADDRESS).split(":");
			socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write(request.getRequestContent());
			out.flush();
			response.getResponseContent(new BufferedInputStream(socket.getInputStream()));
		} catch (Exception e) {
			// A fresh response replaces any partly read one, so the handler never receives half a
			// reply.
			response = new SMResponse(request.getRequestType(), 500);
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
		// Posted exactly once per run, after the socket is closed, with what 0.
		handler.obtainMessage(0, response).sendToTarget();
	}
}
