/*
 * Base handler for UDPServer messages, selected by tag; the default "*" tag makes an instance the
 * fallback, and the default dispatch only logs the packet's raw text.
 */
package com.smart.gome.tvcontroller;

import com.smart.gome.common.Logger;

import java.net.DatagramPacket;

public class UDPDispatcher {
	String tag = "*";

	public UDPDispatcher(){
	}

	protected UDPDispatcher(String tag){
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public void dispatch(DatagramPacket packet, String data){
		Logger.i("Receive: "+new String(packet.getData(), 0, packet.getLength()));
	}

}
