/*
 * Builds outgoing BLE command strings and packet lists for a pedometer device, and decodes
 * incoming protobuf DataMessage payloads. Most builders fill a protobuf message with a header and
 * a data field, serialize it and hex-encode it. They then prefix it with "fe01", a four-hex-digit
 * length and a command code, and splitIntoPackets cuts the result into 40-character (20-byte)
 * pieces. wrapPacket does this framing for callers that pass a numeric type, while the
 * device-info, alarm and raw-data builders frame inline with the fixed code "75310000". Every
 * method is static and the class holds no state besides the log tag.
 */
package com.calrovia.ble.packet;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.protocol.proto.ClockMessage;
import com.calrovia.ble.protocol.proto.ClockResponseMessageBuilder;
import com.calrovia.ble.protocol.proto.DataMessage;
import com.calrovia.ble.protocol.proto.DeviceInfoMessage;
import com.calrovia.ble.protocol.proto.DeviceInfoMessageBuilder;
import com.calrovia.ble.protocol.proto.MessageHeader;
import com.calrovia.ble.protocol.proto.RequestHeader;
import com.calrovia.ble.protocol.proto.RequestHeaderBuilder;
import com.calrovia.ble.protocol.proto.RequestProtos;
import com.calrovia.ble.protocol.proto.TimeSyncMessage;
import com.calrovia.ble.protocol.proto.TimeSyncMessageBuilder;
import com.calrovia.ble.protocol.proto.UpdateModeMessageBuilder;
import com.calrovia.ble.util.AlarmTimeUtils;
import com.calrovia.ble.util.BleLogFormatter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PedometerPacketBuilder {

	private static final String tag = PedometerPacketBuilder.class.getSimpleName();

	/**
	 * Concatenates hex fields: commandId, the current UTC time from CodecUtils, "FE" plus weight,
	 * "FE" plus height, a fixed "01", then the week target and the previous step count.
	 */
	public static String buildUserInfoCommand(String commandId, float weight,
			float height, int weekTarget, int stepsBefore) {
		Log.i("XINXIN", "commandId=" + commandId);
		// 标识符
		String userInfoCmd = commandId + CodecUtils.getUtcTime();
		Log.i("XINXIN", "UTC=" + CodecUtils.getUtcTime());
		// 体重
		String tempWeight = Integer.toHexString((int) (weight * 100));
		tempWeight = padLeft(tempWeight, 6);
		userInfoCmd = userInfoCmd + "FE" + tempWeight;
		Log.i("XINXIN", "weight=" + "FE" + tempWeight);
		// 身高
		String tempHeight = Integer.toHexString((int) height);
		tempHeight = padLeft(tempHeight, 6);
		userInfoCmd += "FE" + tempHeight;
		Log.i("XINXIN", "height=" + "FE" + tempHeight);
		userInfoCmd += "01";
		// 目标
		String tempWeekTarget = Integer.toHexString(weekTarget);
		// Only command "50" gets fixed widths (8 digits for the target, 6 for steps); other
		// commands append the raw hex, so those fields vary in length, e.g. 10000 gives "2710"
		// here but "00002710" for "50".
		if (commandId.equals("50")) {
			tempWeekTarget = padLeft(tempWeekTarget, 8);
		}
		userInfoCmd = userInfoCmd + tempWeekTarget;
		Log.i("XINXIN", "weekTarget=" + tempWeekTarget);
		// 步数
		String tempStepsBefore = Integer.toHexString(stepsBefore);
		if (commandId.equals("50")) {
			tempStepsBefore = padLeft(tempStepsBefore, 6);
		}
		userInfoCmd = userInfoCmd + tempStepsBefore;
		Log.i("XINXIN", " 更换设备前步数=" + tempStepsBefore);
		return userInfoCmd;
	}

	/**
	 * Returns the data field as UTF-8 text, or "" when the bytes do not parse; the parse error is
	 * printed, not thrown.
	 */
	public static String decodeUtf8Payload(byte[] packetValue) {
		String utf8 = "";
		DataMessage dMessage;
		try {
			dMessage = DataMessage.parseFrom(packetValue);
			utf8 = dMessage.getData().toStringUtf8();

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return utf8;
	}

	/**
	 * Lays out a 4-byte preamble (145, 1, 1, list size) followed by 9 bytes per clock, and returns
	 * the bytes as formatted text; a null or empty list yields null.
	 */
	private static StringBuffer buildAlarmClockPayload(String command, List clocks) {
		if (clocks == null || clocks.size() <= 0)
			return null;
		// 闹钟标志
		StringBuffer bufferResult = new StringBuffer();
		byte[] bufferReserve = new byte[4 + 9 * clocks.size()];
		bufferReserve[0] = (byte) 145;
		bufferReserve[1] = (byte) 1;
		bufferReserve[2] = (byte) 1;
		bufferReserve[3] = (byte) clocks.size();
		// Only the first five clocks are written; the array and the count byte still follow the
		// full list size, so any extra room stays zero.
		int i = clocks.size() < 5 ? clocks.size() : 5;
		int count = 4;
		// For clock 0, with count=4, bytes 4..12 hold index, enable flag, hour, minute, repeat
		// days, vibration mode, duration, intensity 1 and intensity 2, leaving count=12; clock 1
		// then starts at 12+1=13.
		for (int arg = 0; arg < i; ++arg) {
			bufferReserve[count + arg] = (byte) arg;
			++count;
			PedometerAlarmClock clock = (PedometerAlarmClock) clocks.get(arg);
			if (clock != null) {
				bufferReserve[count + arg] = 0;
				if (clock.isEnableSwitch()) {
					bufferReserve[count + arg] = 1;
				}
				++count;
				bufferReserve[count + arg] = (byte) AlarmTimeUtils
						.getHour(clock.getTime());
				bufferReserve[count + 1 + arg] = (byte) AlarmTimeUtils
						.getMinute(clock.getTime());
				bufferReserve[count + 2 + arg] = AlarmTimeUtils
						.encodeRepeatDays(clock.getRepeatDay());
				bufferReserve[count + 3 + arg] = (byte) clock
						.getVibrationMode().getValue();
				// Vibration duration is capped at 60, so 90 is sent as 60.
				bufferReserve[count + 4 + arg] = (byte) (clock
						.getVibrationDuration() > 60 ? 60 : clock
						.getVibrationDuration());
				bufferReserve[count + 5 + arg] = (byte) clock
						.getVibrationIntensity1();
				bufferReserve[count + 6 + arg] = (byte) clock
						.getVibrationIntensity2();
				// the loop index supplies the ninth byte of each clock
				count += 6;
			}
		}
		String hex = BleLogFormatter.formatBytes(bufferReserve);
		bufferResult.append(hex);
		return bufferResult;
	}

	/**
	 * Sends a three-byte body of 145, 1 and a zero third byte as text inside a DeviceInfoMessage,
	 * framed inline with code "75310000" instead of going through wrapPacket.
	 */
	public static List buildDeviceInfoRequest() {
		String command = "7531" + "0000";
		byte[] buff = new byte[3];
		buff[0] = (byte) 145;
		buff[1] = (byte) 1;
		String clockString = BleLogFormatter.formatBytes(buff);
		StringBuffer buffer = new StringBuffer();
		buffer.append(clockString);
		DeviceInfoMessageBuilder pBuilder = DeviceInfoMessage.newBuilder();
		pBuilder.setHeader(MessageHeader.getDefaultInstance());
		try {
			pBuilder.setData(ByteString.copyFrom(buffer.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = pBuilder.build().toByteArray();
		String sendString = CodecUtils.bytesToHex(byteArray);
		command += sendString;
		// 分包
		String format = "fe01"
				+ padLeft(Integer
						.toHexString(sendString.length() / 2 + 8), 4)
				+ command;
		// 5555555 is not 30001, so the final short packet is not padded.
		return splitIntoPackets(format, 5555555);
	}

	public static List buildUpdateModeRequest(String command) {
		ByteString send = ByteString.copyFromUtf8("update mode");
		RequestHeader header = buildDefaultHeader();
		UpdateModeMessageBuilder builder = RequestProtos.newBuilder();
		builder.setHeader(header);
		builder.setData(send);
		byte[] payload = builder.build().toByteArray();
		List dataList = wrapPacket(command, payload, 20001);
		return dataList;
	}

	/**
	 * Cuts the string into 40-character pieces, with any remainder as a last, shorter piece;
	 * spaces are removed after cutting, so the cut points count them. A 90-character string gives
	 * two full pieces and one of 10; an empty string gives an empty list.
	 */
	public static List splitIntoPackets(String packetString, int commandValue) {
		List packets = new ArrayList();
		int index = packetString.length() / 40;
		int special = packetString.length() % 40;
		for (int i = 0; i < index; i++) {
			String single = packetString.substring(i * 40, i * 40 + 40);
			single = single.replace(" ", "");
			packets.add(single);
		}
		if (special > 0) {
			String single = packetString.substring(index * 40, packetString.length());
			// Only type 30001 pads the tail to a full 40 characters through
			// CodecUtils.fillToLength.
			if (commandValue == 30001) {
				single = CodecUtils.fillToLength(single, 40);
			}
			single = single.replace(" ", "");
			packets.add(single);
		}
		return packets;
	}

	/**
	 * Data text is the given time zone string followed by "01" when status is true or "00"
	 * otherwise, sent under type 20002.
	 */
	public static List buildClockResponse(String command, boolean status, String timeZone) {
		// 闹钟时间
		ClockResponseMessageBuilder pBuilder = ClockMessage.newBuilder();
		RequestHeader header = buildDefaultHeader();
		pBuilder.setHeader(header);
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(timeZone);
			if (status) {
				buffer.append("01");
			} else {
				buffer.append("00");
			}
			pBuilder.setData(ByteString.copyFrom(buffer.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] payload = pBuilder.build().toByteArray();
		List dataList = wrapPacket(command, payload, 20002);
		return dataList;
	}
	
	/**
	 * Data text is time, date, a fixed "01", then "01" or "00" for status, so false with time
	 * "0830" and date "0105" gives "0830010501" followed by "00".
	 */
	public static List buildClockResponseWithDate(String command,
			boolean status, String time, String date) {
		// 闹钟时间
		ClockResponseMessageBuilder pBuilder = ClockMessage.newBuilder();
		RequestHeader header = buildDefaultHeader();
		pBuilder.setHeader(header);
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(time);
			buffer.append(date);
			buffer.append("01");
			if (status) {
				buffer.append("01");
			} else {
				buffer.append("00");
			}
			Log.i(tag, "sendRespClock==" + buffer.toString());
			pBuilder.setData(ByteString.copyFrom(buffer.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] payload = pBuilder.build().toByteArray();
		List dataList = wrapPacket(command, payload, 20002);
		return dataList;
	}

	
	/**
	 * Frames the hex payload as "fe01", a four-digit hex length, the hex of len, the command and
	 * the payload. The length is payload bytes plus 8: a 10-byte payload gives 18, written "0012".
	 * Types 20001, 20002 and 20003 become "4e21", "4e22" and "4e23".
	 */
	public static List wrapPacket(String command, byte[] payload, int len) {
		String sendString = CodecUtils.bytesToHex(payload);
		System.err.println("content value is=" + sendString);
		command += sendString;
		String format = "fe01"
				+ padLeft(Integer.toHexString(sendString.length() / 2 + 8), 4)
				+ Integer.toHexString(len) + command;

		return splitIntoPackets(format, len);
	}

	/**
	 * A null or empty clock list makes buildAlarmClockPayload return null, and the following
	 * toString call then throws NullPointerException.
	 */
	public static List buildAlarmClockPackets(List clocks) {
		StringBuffer buffer = buildAlarmClockPayload("91", clocks);
		DeviceInfoMessageBuilder pBuilder = DeviceInfoMessage.newBuilder();
		pBuilder.setHeader(MessageHeader.getDefaultInstance());
		try {
			pBuilder.setData(ByteString.copyFrom(buffer.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = pBuilder.build().toByteArray();
		String sendString = CodecUtils.bytesToHex(byteArray);
		String command = "7531" + "0000";
		command += sendString;
		return splitIntoPackets(
				"fe01"
						+ padLeft(Integer.toHexString(sendString.length() / 2 + 8),
								4) + command, 5555555);

	}

	
	/**
	 * The switch has only a default branch, so every non-null profile is reported as supported; a
	 * null argument throws NullPointerException when the enum switch runs.
	 */
	public static boolean isSupported(PacketProfile paramPacketProfile) {
		switch (paramPacketProfile) {

		default:
			return true;
		}
	}

	/**
	 * Left-pads with zeros to the given width, e.g. "3e8" at width 6 becomes "0003e8"; a string
	 * already at or over the width comes back unchanged.
	 */
	private static String padLeft(String paramString, int paramInt) {
		String tempString = "";
		for (int index = 0; index < paramInt - paramString.length(); index++) {
			tempString += "0";
		}
		tempString += paramString;
		return tempString;
	}

	/**
	 * Returns the data field as hex, or "" when parsing fails, since dMessage then stays null.
	 */
	public static String decodeToHex(byte[] packetValue) {
		String string = "";
		DataMessage dMessage = null;
		try {
			dMessage = DataMessage.parseFrom(packetValue);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		if (dMessage != null && dMessage.getData() != null) {
			byte[] content = dMessage.getData().toByteArray();
			string = CodecUtils.bytesToHex(content);
		}
		return string;
	}

	/**
	 * Sends a version-1 header with data "0" as type 20001; the command argument only goes into
	 * the frame, not the payload.
	 */
	public static List buildZeroRequest(String command) {
		byte[] payload = buildZeroPayload(command);
		List dataList = wrapPacket(command, payload, 20001);
		return dataList;
	}

	/**
	 * Every request header built here carries version 1 and no other fields.
	 */
	private static RequestHeader buildDefaultHeader() {
		RequestHeaderBuilder builder = RequestHeader.newBuilder();
		builder.setVersion(1);
		RequestHeader header = builder.build();
		return header;
	}

	/**
	 * Builds the time-sync payload and frames it as type 20003.
	 */
	public static List buildInitResponse(String command) {
		List dataList;
		byte[] payload = buildTimeSyncPayload(command);
		dataList = wrapPacket(command, payload, 20003);
		Log.i(tag, "initResp,dataList=" + dataList.toString());
		return dataList;
	}

	
	/**
	 * Wraps arbitrary bytes as formatted text in a DeviceInfoMessage, using the same inline
	 * "75310000" framing as the device-info and alarm builders.
	 */
	public static List buildDataPacket(byte[] data) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(BleLogFormatter.formatBytes(data));
		DeviceInfoMessageBuilder pBuilder = DeviceInfoMessage.newBuilder();
		pBuilder.setHeader(MessageHeader.getDefaultInstance());
		try {
			pBuilder.setData(ByteString.copyFrom(buffer.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = pBuilder.build().toByteArray();
		String sendString = CodecUtils.bytesToHex(byteArray);
		String command = "7531" + "0000";
		command += sendString;
		// 分包
		String format = "fe01"
				+ padLeft(Integer.toHexString(sendString.length() / 2 + 8), 4)
				+ command;
		List dataList = splitIntoPackets(format, 5555555);
		return dataList;
	}

	
	/**
	 * Maps a two-character code to a profile, ignoring case, so "C7" and "c7" both give
	 * PEDOMETER_DATA_C7; null, empty or unlisted codes give UNKNOWN.
	 */
	public static PacketProfile profileFromCode(String paramString) {
		PacketProfile profile;
		if ((paramString == null) || (paramString.length() <= 0)) {
			profile = PacketProfile.UNKNOWN;
		} else if (paramString.equalsIgnoreCase("c7")) {
			profile = PacketProfile.PEDOMETER_DATA_C7;
		} else if (paramString.equalsIgnoreCase("ca")) {
			profile = PacketProfile.PEDOMETER_DATA_CA;
		} else if (paramString.equalsIgnoreCase("c9")) {
			profile = PacketProfile.PEDOMETER_DATA_C9;
		} else if (paramString.equalsIgnoreCase("ce")) {
			profile = PacketProfile.PEDOMETER_DATA_CE;
		} else if (paramString.equalsIgnoreCase("cc")) {
			profile = PacketProfile.WEIGHT_DATA_CC;
		} else if (paramString.equalsIgnoreCase("c3")) {
			profile = PacketProfile.WEIGHT_DATA_C3;
		} else if (paramString.equalsIgnoreCase("80")) {
			profile = PacketProfile.PEDOMETER_DATA_80;
		} else if (paramString.equalsIgnoreCase("82")) {
			profile = PacketProfile.PEDOMETER_DATA_82;
		} else if (paramString.equalsIgnoreCase("8b")) {
			profile = PacketProfile.PEDOMETER_DATA_8B;
		} else if (paramString.equalsIgnoreCase("83")) {
			profile = PacketProfile.PEDOMETER_DATA_83;
		} else if (paramString.equalsIgnoreCase("8c")) {
			profile = PacketProfile.PEDOMETER_DATA_8C;
		} else if (paramString.equalsIgnoreCase("50")) {
			profile = PacketProfile.PEDOMETER_DEVIE_INFO;
		} else if (paramString.equalsIgnoreCase("51")) {
			profile = PacketProfile.DAILY_MEASUREMENT_DATA;
		} else if (paramString.equalsIgnoreCase("52")) {
			profile = PacketProfile.SLEEP_DATA;
		} else {
			profile = PacketProfile.UNKNOWN;
		}
		return profile;
	}

	private static byte[] buildZeroPayload(String command) {
		byte[] bytes;
		RequestHeader header = buildDefaultHeader();
		UpdateModeMessageBuilder builder = RequestProtos.newBuilder();
		builder.setHeader(header);
		ByteString bodyString = ByteString.copyFromUtf8("0");
		builder.setData(bodyString);
		bytes = builder.build().toByteArray();
		return bytes;
	}

	/**
	 * Fills status 1, type 2, the local offset in whole hours and the current time, all read from
	 * one Calendar instance so offset and time describe the same moment.
	 */
	private static byte[] buildTimeSyncPayload(String command) {
		byte[] bytes;
		TimeSyncMessageBuilder syncBuilder = TimeSyncMessage.newBuilder();
		RequestHeader header = buildDefaultHeader();
		syncBuilder.setHeader(header);
		syncBuilder.setStatus(1);
		syncBuilder.setType(2);

		Calendar calendar = Calendar.getInstance();
		// This is the current offset in whole hours, including daylight saving. Fractions are
		// dropped, so +5:30 gives 5.
		int timezone = (calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / (1000 * 3600);
		syncBuilder.setTimeZone(timezone);
		Log.i(tag, "initResp,timeZone=" + timezone);

		// Seconds since the epoch, narrowed to int for the message field.
		long time = calendar.getTimeInMillis() / 1000;
		syncBuilder.setTime((int) time);
		Log.i(tag, "initResp,time=" + time);

		bytes = syncBuilder.build().toByteArray();
		return bytes;
	}
}
