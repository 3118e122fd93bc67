/*
 * Sends one string as a UDP datagram, resolving the target host on the calling thread, then
 * sending from a new background thread through a fresh socket that is closed afterward.
 */
package com.smart.gome.tvcontroller;

import com.smart.gome.base.EAApplication;
import com.smart.gome.common.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class UDPHelper {

	/** Where discovery messages go when the setting EAApplication.TV_HOST_SETTING is unset. */
	public static final String BROADCAST_HOST = "255.255.255.255";

	/**
	 * Uses port 10493, which UDPServer also listens on by default, and a null ip so the message
	 * goes to the discovery host.
	 */
	public static void send(String data){
		send(null, 10493, data);
	}

	public static void send(String ip, int port, final String data) {
		if(data == null){
			Logger.w("Nothing to be send");
			return;
		}
		// Ports below 1024 are replaced, not rejected; e.g. port 80 is sent to 10493 instead.
		if(port < 1024){
			Logger.i("Invalide port number: " + port);
			port = 10493;
		}
		InetAddress hostAddress = null;
		try {
			// A null ip, or one that fails to resolve, falls back to the discovery host (the
			// limited broadcast address unless the setting names another).
			hostAddress = InetAddress.getByName(ip == null ? EAApplication.getTvHost() : ip);
		} catch (UnknownHostException e) {
			try {
				hostAddress = InetAddress.getByName(EAApplication.getTvHost());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		Logger.v("send: "+hostAddress.getHostAddress()+" "+data);
		// getBytes uses the platform default charset, matching UDPServer, which decodes incoming
		// text with the default charset as well.
		byte[] message = data.getBytes();
		int msg_length = message.length;
		final DatagramPacket p = new DatagramPacket(message, msg_length, hostAddress, port);
		new Thread(new Runnable() {

			@Override
			public void run() {
				send(p);
			}
		}).start();
	}

	public static void send(DatagramPacket packet){
		DatagramSocket s = null;
		try{
			s = new DatagramSocket();
			s.send(packet);
		} catch (SocketTimeoutException e)
		{
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally {
			if (s != null)
				s.close();
		}
	}

}
