/*
 * Converts messages posted to the given Looper into listener callbacks, choosing the kind by
 * msg.arg1. Kind 1 is a received packet, 2 is written bytes, 3 is a write failure, 4 is an alarm
 * push result and 5 is a call-reminder push result. Any other arg1 is ignored, and each branch
 * checks its listener for null before calling it.
 */
package com.calrovia.ble.gatt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.log.BleLogger;
import com.calrovia.ble.protocol.model.BleMessage;
import com.calrovia.ble.util.BleLogFormatter;

class GattMessageHandler extends Handler {

	final BleGattManager owner;

	public GattMessageHandler(BleGattManager owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		switch (msg.arg1) {
		case 1:
			// packet received from the device
			BleMessage message = (BleMessage) msg.obj;
			// The command string is parsed as hex to select the packet profile, so a non-hex
			// command throws NumberFormatException.
			PacketProfile packetProfile = BleLogFormatter.toPacketProfile(Integer.parseInt(message.getCommand(), 16));
			DeviceConfigInfoType configType = null;
			String content = null;
			if ("AA01".equalsIgnoreCase(message.getProtocolHeader())) {
				// 过滤掉协议头
				content = message.getData().substring(4);
			} else {
				content = message.getData();
			}
			if (packetProfile == PacketProfile.UPLOAD_DEVICE_CONFIG_INFO) {
				// The config type is taken from characters 2–4 of the content, so the content
				// needs at least 4 characters. For example, "0102…" yields "02", which is the
				// alarm clock type. Any code outside 00–06 leaves configType null, and null is
				// still passed to the listener.
				String type = content.substring(2, 4);
				if ("00".equalsIgnoreCase(type)) {
					configType = DeviceConfigInfoType.MOMBO_PLUS_PEDOMETER_FLASH_INFO;
				} else if ("01".equalsIgnoreCase(type)) {
					configType = DeviceConfigInfoType.A5_PEDOMETER_USER_INFO;
				} else if ("02".equalsIgnoreCase(type)) {
					configType = DeviceConfigInfoType.A5_PEDOMETER_ALARM_CLOCK;
				} else if ("03".equalsIgnoreCase(type)) {
					configType = DeviceConfigInfoType.PEDOMETER_INCOMING_CALL_MESSAGE;
				} else if ("04".equalsIgnoreCase(type)) {
					configType = DeviceConfigInfoType.A5_HEART_RATE_DETECTION;
				} else if ("05".equalsIgnoreCase(type)) {
					configType = DeviceConfigInfoType.A5_PEDOMETER_SEDENTARY;
				} else if ("06".equalsIgnoreCase(type)) {
					configType = DeviceConfigInfoType.A5_PEDOMETER_ANTI_LOST;
				}

				if (owner.messageListener != null) {
					owner.messageListener.onDeviceConfigInfo(owner.deviceAddress, content, configType);
				}
			} else {
				if (owner.deviceListener != null) {
					// Packets that are not config uploads go to the device listener together with
					// the owner's current device info.
					owner.deviceListener.onPacketReceived(owner.deviceInfo, content, packetProfile);
				}
			}
			break;
		case 2:
			// data written to the device
			byte[] value = (byte[]) msg.obj;
			if (owner.messageListener != null) {
				// writeContext is read when the message is handled, not when it was posted.
				owner.messageListener.onDataWritten(owner.deviceAddress, value, owner.writeContext);
			}

			break;
		case 3:
			// write failure
			BleLogger.log(this, "Error,failed to write message to device...", 1);
			if (owner.messageListener != null) {
				// For failures, obj must hold the PacketProfile and arg2 is passed through
				// unchanged.
				owner.messageListener.onWriteFailure(owner.deviceAddress, (PacketProfile) msg.obj, msg.arg2);
			}
			break;
		case 4:
			// result of pushing the alarm clock
			if (owner.messageListener != null) {
				// An arg2 of 1 means success; any other value is reported as a failure.
				if (msg.arg2 == 1) {
					owner.messageListener.onPushResult(PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER, true, owner.deviceAddress);
				} else {
					owner.messageListener.onPushResult(PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER, false, owner.deviceAddress);
				}
			}
			break;

		case 5:
			// result of pushing the call reminder
			if (owner.messageListener != null) {
				if (msg.arg2 == 1) {
					owner.messageListener.onPushResult(PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER, true, owner.deviceAddress);
				} else {
					owner.messageListener.onPushResult(PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER, false, owner.deviceAddress);
				}
			}
			break;
		}

	}

}
