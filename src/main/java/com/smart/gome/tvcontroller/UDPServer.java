/*
 * Listens for UDP datagrams on one port and routes each to the UDPDispatcher registered under the
 * text before its first colon, falling back to the "*" dispatcher. run is meant to execute on its
 * own thread; stop, called from another, clears the alive flag and closes the socket, which ends a
 * blocked receive with an exception. The 10-second receive timeout also lets the loop recheck the
 * flag.
 */
package com.smart.gome.tvcontroller;

import com.smart.gome.common.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class UDPServer implements Runnable{
	private int port = 10493;
	/**
	 * One 1024-byte buffer is reused for every packet, so longer datagrams are cut off and a
	 * dispatcher sees data that the next receive overwrites.
	 */
	private byte[] msg = new byte[1024];
	volatile DatagramSocket dSocket = null;
	private volatile boolean alive = true;

	Map<String, UDPDispatcher> map = new HashMap<String, UDPDispatcher>();


	public UDPServer(){

	}

	public UDPServer(int port){
		this.port  = port;
	}

	/**
	 * Is the server alive?
	 */
	public boolean isLife(){
		return alive;
	}

	/**
	 * Stop the server!
	 */
	public void stop(){
		alive  = false;
		DatagramSocket socket = dSocket;
		if(socket != null){
			socket.disconnect();
			socket.close();
			dSocket = null;
		}
	}

	public void addDispatcher(UDPDispatcher dispatcher){
		map.put(dispatcher.tag, dispatcher);
	}

	public void removeDispatcher(String tag){
		map.remove(tag);
	}

	@Override
	public void run() {
		DatagramPacket dMsg = new DatagramPacket(msg, msg.length);
		try{
			dSocket = new DatagramSocket(port);
			dSocket.setSoTimeout(10000);
			while (alive){
				try {
					dSocket.receive(dMsg);
					Logger.v("receive: "+new String(dMsg.getData(), 0, dMsg.getLength())+"  "+dMsg.getPort());
					handleMsg(dMsg);
				} catch (SocketTimeoutException e)
				{
				} catch (SocketException e)
				{
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally {
			DatagramSocket socket = dSocket;
			if (socket != null)
				socket.close();
		}
		this.alive = false;
	}

	public void handleMsg(DatagramPacket dMsg) {
		String data = new String(dMsg.getData(), 0, dMsg.getLength());
		UDPDispatcher dispatcher = null;
		String[] parts = null;
		if(data != null && data.length()>0){
			// Limit 2 keeps later colons in the body; e.g. "gomeController:a:b" selects the
			// gomeController dispatcher and passes "a:b", while text without a colon passes a null
			// body.
			parts = data.split(":", 2);
			dispatcher = map.get(parts[0]);
		}
		if(dispatcher == null){
			dispatcher = map.get("*");
		}
		if(dispatcher != null){
			dispatcher.dispatch(dMsg, parts != null && parts.length > 1 ? parts[1] : null);
		}
		else{
			Logger.w("no support message: "+data);
		}
	}
}
