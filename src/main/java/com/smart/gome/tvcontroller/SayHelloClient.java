/*
 * Handles messages tagged gomeController by passing their body, a colon and the sender's IP
 * address to the Android Handler as message code 96.
 */
package com.smart.gome.tvcontroller;

import android.os.Handler;
import android.os.Message;

import java.net.DatagramPacket;

public class SayHelloClient extends UDPDispatcher{
	Handler handler;

	public SayHelloClient(Handler handler){
		super("gomeController");
		this.handler = handler;
	}

	@Override
	public void dispatch(DatagramPacket packet, String data) {
		Message msg = handler.obtainMessage(96, data + ":" + packet.getAddress().getHostAddress());
		handler.sendMessage(msg);
	}

}
