/*
 * Runs one pedometer session over GATT: it opens the link, walks a queue of OperatingUnit workflow
 * steps, and then exchanges packets with the device. connectDevice or connectWithDevice stores the
 * step queue, prepares a GattOperator and starts the connection. handleOperatingStep and
 * nextOperatingStep then move through notification setup, the login reply and the waiting-for-data
 * step. Every outgoing payload is hex-encoded and split into 40-hex-char (20-byte)
 * PedometerResponsePacket chunks in responsePacketQueue, and the head chunk is written only while
 * no write is in flight (writingCommand). Helper objects built in the field initializers receive
 * this instance and share its package-private fields. resetConnection and handleDisconnect return
 * everything to FREE_STATUS and OPERATING_FREE.
 */
package com.calrovia.ble.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.calrovia.ble.OnDeviceReadListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerTargetState;
import com.calrovia.ble.bean.constant.PhoneState;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.connect.BleConnectionManager;
import com.calrovia.ble.connect.gatt.GattCharacteristic;
import com.calrovia.ble.connect.gatt.GattConnection;
import com.calrovia.ble.connect.gatt.GattEventListener;
import com.calrovia.ble.connect.gatt.GattOperator;
import com.calrovia.ble.gatt.GattUuids;
import com.calrovia.ble.gatt.model.BleWorkflow;
import com.calrovia.ble.gatt.model.DeviceRequest;
import com.calrovia.ble.gatt.model.OperatingUnit;
import com.calrovia.ble.gatt.model.PedometerResponsePacket;
import com.calrovia.ble.gatt.model.WorkStatus;
import com.calrovia.ble.packet.CodecUtils;
import com.calrovia.ble.gatt.packet.PacketBuilder;
import com.calrovia.ble.packet.PedometerPacketBuilder;
import com.calrovia.ble.gatt.packet.PedometerPacketCallback;
import com.calrovia.ble.log.BleReportManager;
import com.calrovia.ble.log.DebugLogger;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.log.report.BleStatisticType;
import com.calrovia.ble.log.report.bean.ErrorRecord;
import com.calrovia.ble.setting.PedometerSettings;
import com.calrovia.ble.setting.SettingChangeListener;
import com.calrovia.ble.setting.model.AlarmClockSetting;
import com.calrovia.ble.setting.model.CallReminder;
import com.calrovia.ble.setting.model.EncourageSetting;
import com.calrovia.ble.setting.model.HeartRateRange;
import com.calrovia.ble.util.AlarmTimeUtils;
import com.calrovia.ble.util.BleLogFormatter;
import com.calrovia.ble.util.PhoneServiceChecker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 *<br>
 * Pedometer protocol at GATT level processing.
 *
 */
@SuppressLint("DefaultLocale")
public class BleGattManager {
	
	/**
	 * Tag for the android Log calls in the two handlers that decode wechat payloads; all other
	 * logging goes through DebugLogger.
	 */
	private static final String logTag=BleGattManager.class.getSimpleName();
	/**
	 * Serial number of the packets pushed to the device.
	 */
	public final static String DEFAULT_PUSH_PACKET_SERILNUMBER = "8000";
	
	/**
	 * Command version of the Mombo Plus pedometer
	 */
	public final static String MOMBO_PLUS_COMMAND_VERSION = "AA01";
	
	/**
	 * Interact with ble device
	 */
	private GattOperator gattOperator;
	
	/**
	 * Listener registered with the pedometer settings
	 */
	private SettingChangeListener gattCallback = new SettingChangeHandler(this);
	
	/**
	 * Parse the packet of pedometer 
	 */
	private PedometerPacketCallback pedometerCallback = new PacketCallbackHandler(this);
	
	/**
	 * Receives the gatt events
	 */
	private GattEventListener gattEventCallback =new GattCallback(this);
	
	/**
	 * Device connection status
	 */
	 DeviceConnectState connectState;
	 /**
	  * Cleared at the start of both connect methods and again on every disconnect that
	  * handleDisconnect processes.
	  */
	 boolean connectionAbnormal;
	
	/**
	 * Service type
	 */
	 GattServiceType serviceType;
	
	/**
	 * Work status
	 */
	 WorkStatus workStatus;

	/**
	 * Queue of the atomic work tasks
	 */
	 Queue operatingQueue;
	
	/**
	 * Current request from the device
	 */
	 DeviceRequest currentRequest;
	
	/**
	 * Queue of pedometer response / instruction packet
	 */
	 Queue responsePacketQueue;
	
	 /**
	  * Characteristics whose notification or indication must be switched on. The
	  * OPERATING_SET_INDICATE_FOR_CHARACTERISTICS step removes the head. nextNotifyCharacteristic
	  * then walks the rest and sets notifyEnabled once the queue is drained.
	  */
	 Queue notifyQueue;
	private GattCharacteristic currentNotifyCharacteristic;
	private UUID currentNotifyUuid;
	 /**
	  * Readable characteristics. nextDeviceInfoCharacteristic walks this queue and sets
	  * deviceInfoReadDone at its end, and readVoltage searches it for the voltage characteristic.
	  */
	 Queue deviceInfoQueue;
	GattCharacteristic currentDeviceInfoCharacteristic;
	private UUID currentDeviceInfoUuid;
	boolean deviceInfoReadDone;
	/**
	 * When deviceInfoQueue is null or empty, a value of exactly 1 lets
	 * nextDeviceInfoCharacteristic treat the reads as finished; any other value only logs.
	 */
	int deviceInfoCount;
	
	/**
	 * Current task operating unit
	 */
	private OperatingUnit currentOperating;
	
	/**
	 * Session key of the current login
	 */
	private String sessionKey;
	
	 /**
	  * Set when a 0x2711 message has been answered. enableNextCharacteristic moves past
	  * notification setup only when both this flag and notifyEnabled are true, so the two events
	  * may arrive in either order.
	  */
	 boolean wechatAuthDone;
		
	/**
	 * Used only by handlePhoneCommand, which passes it to PhoneServiceChecker to fill the status
	 * byte of its reply.
	 */
	private Context context;
	
	/**
	 * Maps each enabled characteristic UUID to its service UUID. It is rebuilt empty when a
	 * connection starts and when notification setup begins, and resetConnection sets it to null.
	 */
	private Map characteristicServices;
	private boolean characteristicsReady;
	
	/**
	 * Building the request response data packet
	 */
	 PacketBuilder packetBuilder;
	
	/**
	 * Storage the configuration information of pedometer<br>
	 * (user information setting, push alarm clock and so on.)
	 */
	 PedometerSettings pedometerSettings;
	
	/**
	 * Keeps a count of how many times reconnect after a failed connect attempt
	 */
	 int reconnectCount;
	 /**
	  * One thread per instance, started in the constructor. handler runs on its looper, and
	  * quitHandlerThread ends it once a disconnect has been processed.
	  */
	 private HandlerThread handlerThread;
	/**
	 * call service
	 */
	boolean callServiceEnabled;
	
	/**
	 * Handler running on the pedometer thread
	 */
	 Handler handler;
	
	
	/**
	 * Internal sync flag 
	 */
	private boolean writingCommand;
	
	/**
	 * connection manager 
	 */
	 BleConnectionManager connectionManager;

	 /**
	  * When notifyQueue is null or empty, a value of exactly 1 makes nextNotifyCharacteristic mark
	  * notifications as enabled; any other value only logs.
	  */
	 int characteristicNotifyCount;
	
	/**
	 * Becomes true only when nextNotifyCharacteristic finds no further characteristic to enable.
	 * Writes of call and ANCS messages, and the move to the auth step, wait for it.
	 */
	boolean notifyEnabled;
	 LsDeviceInfo deviceInfo;
	
	 /**
	  * Chooses which characteristic writeCommand uses and how reminders and alarm clocks are
	  * framed. It is compared throughout but is not assigned by the code here, unlike
	  * protocolType.
	  */
	 ProtocolType protocolKind;
	
	 /**
	  * Stored by readVoltage just before it starts the voltage read, so the listener can be
	  * reached when the value arrives.
	  */
	 OnDeviceReadListener voltageListener;
	
	/**
	 * The current sending package
	 */
	PedometerResponsePacket currentPacket;
	
	 /**
	  * May be null; every callback through it is guarded.
	  */
	 PedometerDataListener dataListener;
	 String macAddress;
	/**
	 * Number of people the equipment can support
	 */
	private int maxUserQuantity;
	/**
	 * Current workflow
	 */
	 BleWorkflow operatingStep;
	 /**
	  * nextCloseCharacteristic clears this flag whenever the close queue runs out. disableNotify
	  * checks the flag before moving the workflow on.
	  */
	 boolean closingNotify;
	 Queue closeNotifyQueue;
	 GattCharacteristic currentCloseCharacteristic;
	
	 /**
	  * When set, the listener is told that the caller service became unavailable on finishing the upload
	  */
	 boolean callerServiceAvailable;
	 /**
	  * True only after connectWithDevice; both connectDevice and resetConnection set it back to
	  * false.
	  */
	 boolean directConnect;
	 /**
	  * Set from the device info on connect. connectWithDevice uses it to narrow serviceType to
	  * CALL_SERVICE for the two wechat kinds.
	  */
	 ProtocolType protocolType;
	 boolean operationStarted;
	/**
	 * Set false whenever a chunk is queued and true when nextResponsePacket drains the queue. In
	 * this class writeResponsePacket only logs it.
	 */
	private boolean noPacketsToResponse;
	 BluetoothDevice bluetoothDevice;
	 BluetoothGatt bluetoothGatt;
	 /**
	  * False at the start of each connect and true once a 0x2713 message arrives, when the state
	  * becomes CONNECTED_SUCCESS.
	  */
	 boolean connectSucceeded;

	 /**
	  * When context is null the body is skipped entirely, so every field keeps its Java default;
	  * handler, handlerThread and packetBuilder stay null and the other methods would fail on
	  * them.
	  */
	 public BleGattManager(Context context, PedometerSettings bleBroadcastManager) {
		if (context != null) {
			this.context=context;
			callServiceEnabled=false;
		  this.connectionManager = BleConnectionManager.getInstance();
		   this.pedometerSettings=bleBroadcastManager;
		  this.connectState =DeviceConnectState.UNKNOWN;
		  this.reconnectCount = 0;
		  this.workStatus = WorkStatus.FREE_STATUS;
		  this.operatingStep = BleWorkflow.OPERATING_FREE;
		  this.operatingQueue=null;
		  this.currentOperating=null;
		  // The builder receives pedometerCallback, so the packets it parses come back into this
		  // instance through PacketCallbackHandler.
		  this.packetBuilder=new PacketBuilder(this.pedometerCallback);
			this.directConnect=false;
			setWritingCommand(false, "new instance");
		   // The thread must be started before getLooper is called; otherwise the looper would not
		   // be ready for GattMessageHandler.
		   this.handlerThread = new HandlerThread("PedometerHandler");
		  this.handlerThread.start();
		   this.handler = new GattMessageHandler(this,this.handlerThread.getLooper());
	   }
	}

		/**
		 * Processing the connection state of disconnect
		 * @param newState
		 * @param status
		 */
	private void handleDisconnect(BluetoothGatt gatt, int status,int newState) {
		// Chooses one of three outcomes from workStatus and operatingStep. If an upload was in
		// progress while connecting or enabling notifications, it schedules a reconnect while
		// fewer than five have been counted. If the session was idle at OPERATING_FREE, it treats
		// the disconnect as requested by the app. Every other case is logged as an abnormal
		// disconnect and torn down.
		connectionAbnormal = false;
		BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Abnormal_Disconnect, true, getStepName(), null);
		if (workStatus == WorkStatus.DATA_UPLOAD_STATUS
				&& (operatingStep == BleWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS
				|| operatingStep == BleWorkflow.OPERATING_CONNECT_DEVICE)) {
			// This method only reads reconnectCount and never changes it. For example, at 4
			// another reconnect is scheduled, while at 5 the else branch gives up and tears the
			// session down.
			if (this.reconnectCount < 5) {
				// workStatus is set to FREE_STATUS before the reconnect runs, so a connect
				// method's FREE_STATUS guard can accept the session again.
				this.workStatus = WorkStatus.FREE_STATUS;
				gattOperator.setReconnect(true);
				// The old gatt is disconnected and closed before reconnectRunnable is posted 5000
				// ms later; cancelReconnect and disconnect remove that pending post.
				connectionManager.disconnectGatt(gattOperator.getBluetoothGatt(),macAddress);
				connectionManager.closeGatt(gattOperator.getBluetoothGatt(),macAddress);
				this.handler.postDelayed(this.reconnectRunnable, 5000);
			} else {

				// The listener is told only when newState is 133, status is non-zero, or newState
				// is non-zero. With status 0 and newState 0 no abnormal-connection callback is
				// made.
				if (newState==133 || status!=0 || newState!=0) {
					if(dataListener!=null) {
						DebugLogger.log(this, "callback bluetooth connect abnormal....", 3);
						BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Warning_Message, true, "callback bluetooth connect abnormal....", null);
						dataListener.onConnectionAbnormal();
					}  
				}
				BleReportManager.getInstance().addOperatingStepLog(macAddress, operatingStep);
				this.workStatus = WorkStatus.FREE_STATUS;
				String msg="Warning,failed to reconnect device with mac="+macAddress+" ;count="+reconnectCount;
				DebugLogger.log(this,msg , 3);
				BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Warning_Message, true, msg, null);

				if (this.connectState !=DeviceConnectState.DISCONNECTED) {
					setConnectState(DeviceConnectState.DISCONNECTED);
				}
				// The steps run in this order: release the gatt, reset (which drains pending
				// chunks to the handler and disconnects), close the gatt, then quit the thread.
				// quitSafely still delivers the messages that resetConnection has already sent.
				connectionManager.releaseGatt(this.bluetoothGatt);
				this.resetConnection();	
				connectionManager.closeGatt(this.bluetoothGatt,macAddress);
				quitHandlerThread();
			}
		} else if (workStatus == WorkStatus.FREE_STATUS
				&& this.operatingStep == BleWorkflow.OPERATING_FREE) {
			// No resetConnection here: this branch runs only when the state is already FREE_STATUS
			// and OPERATING_FREE, so only the gatt and the thread are closed.
			DebugLogger.log(this, "Warning!cancel connection by app..." + getStepName(), 2);

			if (this.connectState !=DeviceConnectState.DISCONNECTED) {
				setConnectState(DeviceConnectState.DISCONNECTED);
			}

			connectionManager.closeGatt(this.bluetoothGatt,macAddress);
			quitHandlerThread();
		} else {
			// Any other combination, such as a link lost while waiting for data, is reported as an
			// abnormal disconnect, reset, closed and its thread ended.
			BleReportManager.getInstance().addOperatingStepLog(macAddress, operatingStep); 
			DebugLogger.log(this, "Error!Abnormal disconnect..." + getStepName(), 2);
			BleReportManager.getInstance().addErrorLog(macAddress, BleErrorType.ABNORMAL_DISCONNECT_ERROR); 
			
			if (this.connectState !=DeviceConnectState.DISCONNECTED) {
				setConnectState(DeviceConnectState.DISCONNECTED);
			}
			this.resetConnection();	 
			connectionManager.closeGatt(this.bluetoothGatt,macAddress);
			quitHandlerThread();
			
		}
	}
		
		/**
		 * Reconnect task posted after an abnormal disconnect
		 */
		private  Runnable reconnectRunnable = new ReconnectRunnable(this);
		
		/**
		 * Push anti-lost info to pedometer
		 * @param antiLostInfo
		 */
		
		private void pushAntiLostInfo(PedometerAntiLostInfo antiLostInfo) {
			
			// A null info object is ignored. Otherwise the payload is framed with serial number
			// 8000 and the session key, split into chunks and queued. The head chunk is written
			// only in the waiting-for-data step while no write is in flight; otherwise the chunks
			// wait in the queue.
			if (antiLostInfo==null) {
				return;
			}
			
			 byte[] antiLostinfo= AlarmTimeUtils.buildAntiLostInfo(antiLostInfo);
			
			 byte[] packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER,antiLostinfo,this.sessionKey);
			 
			 queuePackets(packet, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_ANTI_LOST);
			 
			// Writes whatever chunk is at the head, which is not this push's first chunk if older
			// chunks are still queued.
			if (this.operatingStep == BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA && !this.isWritingCommand()) {
					  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
					  writeResponsePacket(this.currentPacket,false);
			  }
		}	
			
		/**
		 * <h3>Push user info to pedometer-</h3>
		 * set the following info for pedometer:<br>
		 * (When the user information, the equipment heart rate detection function and the closed range is set, it will be contained in this package)<br>
		 *  weight<br>
		 *  height<br>
		 *   <br>
		 * enableHeartRateDetect<br>
		 * disableDetectStartTime<br>
		 * disableDetectEndTime<br>
		 * 
		 * @param userInfo
		 */
		private void pushUserInfo(PedometerUserInfo userInfo) {
			// Unlike the other pushes, nothing is queued outside the waiting-for-data step: the
			// user info is dropped with a warning, not kept for later.
			if (userInfo != null) {
				if (this.operatingStep == BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA) {

					byte[] userinfo = AlarmTimeUtils.buildUserInfo(userInfo);
					byte[] packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER, userinfo, this.sessionKey);

					queuePackets(packet, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_USER_INFO_TO_PEDOMETER);
					if (!this.isWritingCommand()) {
						this.currentPacket = (PedometerResponsePacket) this.responsePacketQueue.peek();
						writeResponsePacket(this.currentPacket, false);
					}
				} else {
					DebugLogger.log(this,  "Warning,failed to push user info to pedometer...reason for state=" + this.operatingStep, 3);
				}
			}
		}
		
		/**
		 * send response data and status to device controller
		 * @param connectState
		 */
		private void setConnectState(DeviceConnectState connectState) {
			// The state is stored in every case, but the listener is told only when both
			// dataListener and deviceInfo are set.
			this.connectState = connectState;
			if (this.dataListener!=null&&this.deviceInfo!=null) {
				this.dataListener.onConnectStateChanged(connectState, this.deviceInfo.getBroadcastID(),this.deviceInfo.getMacAddress(),this);
			}
		}

		/**
		 * Read device device info from the characteristics 
		 * */
		private void readDeviceInfoCharacteristic(GattCharacteristic currentCharacteristic2) {

			// Only starts an asynchronous read through the GattOperator; no value is returned
			// here. A null service or characteristic UUID just logs.
			UUID currentService = currentCharacteristic2.getServiceUuid();
			if (currentService != null) {
				
				UUID currentChannel = currentCharacteristic2.getCharacteristicUuid();
				 if (currentChannel != null) {
					 String msg="read characteristic number-"+BleLogFormatter.getShortUuid(currentChannel)+";from service-"+BleLogFormatter.getShortUuid(currentService);
					 DebugLogger.log(this, msg, 2);
					 BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Warning_Message, true, msg, null);
						this.gattOperator.readCharacteristic(currentService, currentChannel);
				}else {
					DebugLogger.log(this, "failed to read device info from characteristics :" + currentChannel, 2);
					
				}	
				
			} else {
				DebugLogger.log(this, "failed to read device info from characteristics..." , 2);
			}

		}
		
		/**
		 * Handles and process device response request
		 * @param request
		 */
		private void handleRequest(DeviceRequest request) {
			// The command is parsed as hexadecimal, for example "0A" gives 10, and a non-hex
			// command throws NumberFormatException. The request and its session key are stored
			// first because later packets are framed with that key.
			String command = request.getCommand();
			 String macPacketSerialnumber = request.getSerialNumber();
			int target = Integer.parseInt(command, 16);
			 this.currentRequest=request;
			 this.sessionKey=this.currentRequest.getSessionKey();
		    //Written user information to device
	
			if (PacketProfile.PEDOMETER_DEVIE_INFO.getCommndValue()==target) {
				
				 byte[] userInfoValue;
				 // When no user info is configured, defaultUserInfo supplies fixed values so the
				 // device still gets a reply.
				 if (this.pedometerSettings.getUserInfo()==null) {
				       PedometerUserInfo userInfo=this.defaultUserInfo();
					   userInfoValue= AlarmTimeUtils.buildUserInfoResponse(userInfo);
					}else {
				       userInfoValue = AlarmTimeUtils.buildUserInfoResponse(this.pedometerSettings.getUserInfo());
					}
				
				   byte[] packet = this.packetBuilder.buildPacket(macPacketSerialnumber,userInfoValue, this.sessionKey);	
				   queuePackets(packet, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,PacketProfile.PEDOMETER_DEVIE_INFO);
					  // The device-info reply writes the queue head at once without checking
					  // isWritingCommand.
					  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
					  this.writeResponsePacket(this.currentPacket, false);
			}else { 
					// Every other command gets a "01" reply echoing the command. It is written
					// directly when the line is idle, or queued as a chunk when a write is in
					// flight.
					byte[] data = AlarmTimeUtils.buildCommandResponse("01", command);
					byte[] packet = this.packetBuilder.buildPacket(macPacketSerialnumber, data, this.sessionKey);
					if (this.isWritingCommand()) {
						queuePackets(packet, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, PacketProfile.PACKET_RESPONSE_COMMAND);
					} else {
						writeCommand(packet);
					}
			}
		}

		/**
		 * Processing the next operating unit
		 * @param step
		 */
		private void handleOperatingStep(BleWorkflow step) {
			// A null step, which nextOperatingStep returns once the queue is drained, is ignored.
			// Each case either starts an asynchronous GATT action or writes the queued head.
			// OPERATING_READ_DEVICE_INFO is passed over by recursing into the next step.
			if (step != null) {
				switch (step) {
					//connect bluetooth 
					case OPERATING_CONNECT_DEVICE: {
						// Connecting by address clears the characteristic map first, so entries
						// from an earlier session are not reused.
						operationStarted=true;
						this.characteristicServices=new HashMap();
						this.characteristicsReady=false;
						this.connectionManager.connectByAddress(this.macAddress, gattOperator.getGattCallback());
						break;
					}

					//read device info from device 			
					case OPERATING_READ_DEVICE_INFO:
						handleOperatingStep(this.nextOperatingStep());
						break;
					//enable notify / indicate of the characteristics
					case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
						// Nothing happens when notifyQueue is null. Otherwise the session key and
						// the call and auth flags are cleared before the first characteristic is
						// enabled. remove() throws NoSuchElementException if the queue is empty.
						if (this.notifyQueue!=null) {
							this.characteristicServices=new HashMap();
							this.characteristicsReady=false;
							this.sessionKey=null;
							this.callerServiceAvailable=false;
							this.wechatAuthDone=false;
							this.notifyEnabled=false;
							this.currentNotifyCharacteristic = (GattCharacteristic) this.notifyQueue.remove();
							BleReportManager.getInstance().addStatisticLog(BleStatisticType.START_PROTOCOL_CONNECT_DEVICE, macAddress);
							enableCharacteristic(this.currentNotifyCharacteristic);
						}
						break;
					//logon pedometer
					case OPERATING_WRITE_AUTH_RESPONSE: {
						// Needs currentRequest to have been set by handleRequest, because the
						// reply reuses the device's serial number and the stored session key.
						DebugLogger.log(this, "Reply logon request..........", 3);

						byte[] data = AlarmTimeUtils.buildLoginResponse("01",this.sessionKey);
						String macPacketSerialnumber=this.currentRequest.getSerialNumber();
						byte[] packet = this.packetBuilder.buildPacket(macPacketSerialnumber, data, this.sessionKey);
						writeCommand(packet);
					
						break;
					}
					// Reaching this step only records a statistic; from here on, data arrives
					// through the callbacks and pushes are written.
					case OPERATING_WAITING_TO_RECEIVE_DATA: {
						DebugLogger.log(this, "waiting to receive the measure data ...", 2);
						BleReportManager.getInstance().addStatisticLog(BleStatisticType.STOP_PROTOCOL_CONNECT_DEVICE, macAddress);
						break;
					}
					// Both wechat reply steps write the head chunk queued earlier by
					// handleWechatMessage.
					case OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT: {
						  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
						  this.writeResponsePacket(this.currentPacket, false);
						break;
					}
					case OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT: {
						  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
						  this.writeResponsePacket(this.currentPacket, false);
						break;
					}
					// Any step without a case here ends the session through resetConnection.
					default:
						DebugLogger.log(this, "Error,failed to handle next working flow..." + getStepName(), 3);
						this.resetConnection();
					
						break;
				}
			}
		}

		/**
		 * <h2>The response of sending packet</h2><br>
		 * @param currentPacket2
		 * @param retryWtitePacket
		 */
		private void writeResponsePacket(PedometerResponsePacket currentPacket2, boolean retryWtitePacket) {
			// The chunk's hex text is decoded into bytes, and the target characteristic selects
			// the writer. A5 and wechat chunks go to writeCommand, which picks the real
			// characteristic from protocolKind, and ANCS chunks go to writeCallMessage. A null or
			// empty chunk writes nothing.
			if (currentPacket2 != null&& currentPacket2.getPacket().length() > 0) {

				String input = currentPacket2.getPacket();
				byte[] data = CodecUtils.hexCharsToBytes(input.toCharArray());
				UUID channel = currentPacket2.getCharacteristicUuid();
				if (GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID.equals(channel)||GattUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID.equals(channel)) {
					this.writeCommand(data);
					
				}else if (GattUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID.equals(channel)) {
					this.writeCallMessage(data);
					
				}else {
					DebugLogger.log(this, "Error,failed to write response..reason uuid=" + channel, 3);
					
				}
			}
			if (this.noPacketsToResponse) {
				
				DebugLogger.log(this, "Clear...no packets need to response.....", 3);
			}

		}

		
		/**
		 * <h2>Send remind info to pedometer</h2><br>
		 * Including the call service、sms reminders
		 * @param reminder
		 */
		private void pushCallReminder(CallReminder reminder) {
			
			// For WECHAT_CALL_PEDOMETER the first byte is replaced with -110 and the result is
			// wrapped by PedometerPacketBuilder.buildDataPacket. For A5 it is framed with serial
			// number 8000. For any other protocol nothing is queued, although the head may still
			// be written below.
			if (reminder != null) {
				byte[] b1 = AlarmTimeUtils.buildCallReminder(reminder.getReminderType(), reminder.getReminderValue());

				  if (ProtocolType.WECHAT_CALL_PEDOMETER==this.protocolKind) {
					  b1[0]=-110;
					  writeWechatPackets(PedometerPacketBuilder.buildDataPacket(b1));
				}else if(ProtocolType.A5==this.protocolKind) {
					 byte[] packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER,b1, this.sessionKey);
					 queuePackets(packet, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER);
					
				 }
				if (this.operatingStep == BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA && !this.isWritingCommand()) {
					  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
					  writeResponsePacket(this.currentPacket,false);
				}
				
			}
		
		}
		
		
		/**
		 * Send Encourage task goal to pedometer
		 */
		private void pushEncourageInfo(EncourageSetting encourageStruct) {
			 // When disabled the payload is two bytes, the command value and 0. When enabled it is
			 // six bytes: the command, 1, and the target as a big-endian int. The encourageStruct
			 // argument is dereferenced immediately, so it must not be null.
			 byte[] packet=null;
			 int setting=PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO.getCommndValue();
			 if (!encourageStruct.isEnabled()) {
				 byte[] b1 = {(byte)setting,0x00};
				 packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER,b1, this.sessionKey);
				 
			}else {
				byte[] b1= new byte[6];
				b1[0]=(byte)setting;
				b1[1]=0x01;
				int value=encourageStruct.getTargetValue();
				// The byte order is set before asIntBuffer is taken, so the view writes
				// big-endian. For example, target 10000 (0x2710) gives bytes 00 00 27 10.
				ByteBuffer byteBuffer = ByteBuffer.allocate(4);
				byteBuffer.order(ByteOrder.BIG_ENDIAN);
				IntBuffer intBuffer = byteBuffer.asIntBuffer();
				intBuffer.put(value);
				byte[] array = byteBuffer.array();
				b1[2]=array[0];
				b1[3]=array[1];
				b1[4]=array[2];
				b1[5]=array[3];
				packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER,b1, this.sessionKey);
			}
			 queuePackets(packet, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO);
			if (this.operatingStep == BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA && !this.isWritingCommand()) {
				  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
				  writeResponsePacket(this.currentPacket,false);
			  }
		}
		
		/**
		 * Send the setting of max permit heart rate to pedometer
		 */
		private void pushHeartRateRange(Object detail) {
			 // A HeartRateRange becomes three bytes: the command, min & 0xFF and max & 0xFF. For
			 // example, min 60 and max 180 give 3C B4. A byte[] is sent as the whole payload. Any
			 // other type only prints, and queuePackets ignores the null packet.
			 byte[] packet=null;
			int setting=PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE.getCommndValue();
			if (detail instanceof HeartRateRange) {
					byte[] b1 = {(byte) setting,(byte)(((HeartRateRange) detail).getMinHeartRate()&0xFF),(byte)(((HeartRateRange) detail).getMaxHeartRate()&0xFF) };
					packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER,b1, this.sessionKey);
			}else if (detail instanceof byte[]){
				 packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER,(byte[])detail, this.sessionKey);
			} else {
				System.err.println("updateHeartRateRangeInfo,class:" + detail);
			}

			 queuePackets(packet, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE);
			if (this.operatingStep == BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA && !this.isWritingCommand()) {
				  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
				  writeResponsePacket(this.currentPacket,false);
			  }
		}
		

		private void prepareGatt(String address) {
			 // An existing connection for the address is reused by closing its old gatt and
			 // pointing its operator at this instance's listener. Otherwise a new operator and
			 // GattConnection are created and registered with the connection manager.
			 GattConnection connectBluetooth=this.connectionManager.findConnection(address);
			 if (connectBluetooth==null||connectBluetooth.getGattOperator()==null) {
			   this.gattOperator = new GattOperator(this.gattEventCallback);
			   connectBluetooth=new GattConnection();
			   connectBluetooth.setGattOperator(this.gattOperator);
			   connectBluetooth.setMacAddress(address);
			   this.connectionManager.addConnection(connectBluetooth);
			}else if (connectBluetooth!=null&&connectBluetooth.getGattOperator()!=null) {
				DebugLogger.log(this, "Warning,repeat connection with bluetooth obj:"+connectBluetooth.toString(), 1);	
					this.connectionManager.closeGatt(connectBluetooth.getGattOperator().getBluetoothGatt(), address);
					this.gattOperator=connectBluetooth.getGattOperator();
					this.gattOperator.setEventListener(this.gattEventCallback);
			}
		
		}

		private void pushCallMessage(String phoneNumber,PhoneState phoneState) {
			// For RINGING, every packet from buildCallMessagePackets is decoded from hex and
			// queued on the ANCS characteristic, and an ErrorRecord with a count of 1 is stored.
			// The fixed 6-byte packet in the else branch is written straight away when the line is
			// idle, bypassing the queue.
			if (phoneState==PhoneState.RINGING) {
				List<String> packets=this.packetBuilder.buildCallMessagePackets(phoneNumber);
				if (packets!=null) {
					ErrorRecord errorRecord=new ErrorRecord();
					errorRecord.setStartTime(System.currentTimeMillis());
					errorRecord.setErrorCount(1);
					BleReportManager.getInstance().addErrorRecord(macAddress, errorRecord);
					for (String packet : packets) {
						byte[] data = BleLogFormatter.hexToBytes(packet.toCharArray());
						queuePackets(data, GattUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_CALL_MESSAGE);
					}
					// The send is refused only when the state is not CONNECTED_SUCCESS and the
					// step is also not waiting-for-data; either condition alone is enough to
					// proceed.
					if(this.connectState != DeviceConnectState.CONNECTED_SUCCESS &&this.operatingStep != BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA) {
						DebugLogger.log(this,  "Warning,failed to send telephony call message to device..reason connect state:"+this.connectState, 1);
					}else {
						  if (!this.isWritingCommand()&&this.notifyEnabled) {
							  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
							  writeResponsePacket(this.currentPacket,true);
						} else {
						  DebugLogger.log(this, "Warning,can't write call message to device now.....", 3);
						 }
					}		
				}else {
					DebugLogger.log(this, "Warning,failed to send telephony call message to device..reason call message"+packets, 1);
				}
			}else {
				byte[] data1 = {1,4,1,2,0,3};
				// The other states queue the fixed packet while a write is in flight,
				// notifications are not yet on, or the link is not CONNECTED_SUCCESS.
				if (this.isWritingCommand()||!this.notifyEnabled||this.connectState != DeviceConnectState.CONNECTED_SUCCESS) {
					queuePackets(data1, GattUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_CALL_MESSAGE);
				}else {
					writeCallMessage(data1);
					
				}
			}
			
			
		}

		private void handleWechatCallResponse(String response,String deviceID) {
			 // The payload is hex-decoded and UTF-8 decoded, and its first two characters give the
			 // command id that selects the PacketProfile. countID is that profile's value in
			 // lowercase hex, for example 0x8C gives "8c". The profiles DAILY_MEASUREMENT_DATA,
			 // PEDOMETER_DEVIE_INFO and SLEEP_DATA get no reply at all.
			 byte[]  packetdata=CodecUtils.hexStringToBytes(response);
			 String resultNew="";
			 String commandIdNew="";
			 if(null != packetdata){
				    resultNew = PedometerPacketBuilder.decodeUtf8Payload(packetdata);
				 	Log.e(logTag, "resultNew=="+resultNew);
				    if (resultNew != null && !resultNew.equals("")) {
				    	commandIdNew = resultNew.substring(0, 2);
				    	Log.e(logTag, "commandIdNew=="+commandIdNew);
					}
			    }
			 List<String> packets = new ArrayList<String>();
			PacketProfile packetProfile = PedometerPacketBuilder.profileFromCode(commandIdNew);
			String countID = Integer.toHexString(packetProfile
					.getCommndValue());
			if (PacketProfile.DAILY_MEASUREMENT_DATA!=packetProfile&&PacketProfile.PEDOMETER_DEVIE_INFO!=packetProfile&&PacketProfile.SLEEP_DATA!=packetProfile) {
			// For PEDOMETER_DATA_80 the reply carries the configured weight, height and weekly
			// step target with the height passed as stored. Without user info, a plain
			// acknowledgement is sent.
			if (PacketProfile.PEDOMETER_DATA_80 == packetProfile){
				        		BleReportManager.getInstance().addStatisticDataLog(macAddress, BleStatisticType.STOP_RECEIVE_DATA, countID, resultNew);
	        			        if(pedometerSettings.getUserInfo() != null){
	        			        	packets = PedometerPacketBuilder.buildClockResponse(deviceID,true,PedometerPacketBuilder.buildUserInfoCommand("80", pedometerSettings.getUserInfo().getWeight(), pedometerSettings.getUserInfo().getHeight(), pedometerSettings.getUserInfo().getWeekTargetSteps(), 0));
	        			        	DebugLogger.log(this,  "Response for 80 with user info>> " + packets, 3);
	        			        }else{
	    				 			packets = PedometerPacketBuilder.buildClockResponse(deviceID,true,commandIdNew);
	    				 			DebugLogger.log(this,  "Response for 80 without user info>> " + packets, 3);
	    				 		}
					 			writeWechatPackets(packets);
					 			if (dataListener!=null) {
					 				dataListener.onPedometerDataReceived(deviceInfo, resultNew, packetProfile);
								}
			}else if(PedometerPacketBuilder.isSupported(packetProfile)){
				if (PacketProfile.UNKNOWN!=packetProfile) {
					BleReportManager.getInstance().addStatisticDataLog(macAddress, BleStatisticType.STOP_RECEIVE_DATA, countID, resultNew);
				}	
				// For PEDOMETER_DATA_8C, characters 2–4 give a subtype used in the dated reply.
				// The handler is sent arg1 4, or arg1 5 when the subtype is "92", with arg2 1.
				if(PacketProfile.PEDOMETER_DATA_8C == packetProfile){
					String subTpe = resultNew.substring(2, 4);
					packets = PedometerPacketBuilder.buildClockResponseWithDate(deviceID,true,commandIdNew,subTpe);
					Message message = this.handler.obtainMessage();
					message.arg1 = 4;
					if ("92".equalsIgnoreCase(subTpe)) {
						message.arg1 = 5;
					}
					message.arg2 = 0x01;
					this.handler.sendMessage(message);
				}else{
					packets = PedometerPacketBuilder.buildClockResponse(deviceID,true,commandIdNew);
				}
				writeWechatPackets(packets);
				if (dataListener!=null) {
					dataListener.onPedometerDataReceived(deviceInfo, resultNew, packetProfile);
				}
			}else{
			DebugLogger.log(this, "Error,failed to parse wechat call pedometer data..." + response, 1);
			}
			}
		}
		
	/**
	 * Splits a response packet into chunks of 20 bytes (40 hex chars),
	 * because the device packet is limited to 20 bytes, and queues them
	 */
	private void queueResponsePackets(String responsePacket, UUID packet) {
		// Splits a hex string into 40-character chunks plus a shorter tail. For example, 90
		// characters give 40, 40 and 10. The chunks carry the given characteristic but no
		// PacketProfile, so resetConnection cannot match them to a profile.
		if (responsePacket != null&& responsePacket.length() > 0) {
			
			if (responsePacket != null&& responsePacket.length() > 0) {
				int count = responsePacket.length() / 40;
				int remainder = responsePacket.length()% 40;
				String tempPacket;
				for (int i = 0; i < count; i++) { 
					this.noPacketsToResponse = false;
					tempPacket = responsePacket.substring(i * 40, i * 40 + 40);
					PedometerResponsePacket tempResponse = new PedometerResponsePacket();
					tempResponse.setPacket(tempPacket);
					tempResponse.setCharacteristicUuid(packet);
					this.responsePacketQueue.add(tempResponse);
					DebugLogger.log(this, "put response packet to queue:" + tempResponse.toString(), 3);
				}
				if (remainder > 0) {
					this.noPacketsToResponse = false;
					tempPacket = responsePacket.substring(count * 40,responsePacket.length());
					PedometerResponsePacket tempResponse = new PedometerResponsePacket();
					tempResponse.setPacket(tempPacket);
					tempResponse.setCharacteristicUuid(packet);
					this.responsePacketQueue.add(tempResponse);
					DebugLogger.log(this, "put response packet to queue:" + tempResponse.toString(), 3);
				}
			}

		}
	}
		/**
		 * Square brackets are stripped from each string before it is split. Nothing is written
		 * here; callers write the queue head afterwards.
		 */
		private void writeWechatPackets(List<String> packets) {
			if (packets!=null&&packets.size()>0) {
				for (int index = 0; index <packets.size(); index++) {
					String codeRequest=packets.get(index).toString();
					codeRequest=codeRequest.replace("[", "");
					codeRequest=codeRequest.replace("]", "");
					queueResponsePackets(codeRequest, GattUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID);
				}
			}
		}
		
	
	/**
	 * Stores each device-information string in deviceInfo according to the characteristic it came
	 * from. The model number is stored only when it is non-empty. The firmware version also sets
	 * maxUserQuantity, based on that version and the device type. The serial-number branch only
	 * logs values deviceInfo already holds, and unknown characteristics are ignored.
	 */
	private void handleDeviceInfo(UUID service, UUID channel, byte[] data2) {
			if (channel.equals(GattUuids.DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID)) {
				this.deviceInfo.setManufactureName(BleLogFormatter.toAsciiString(data2));
				DebugLogger.log(this, "Device information-ManufactureName-"+BleLogFormatter.toAsciiString(data2), 2);
				
			} else if (channel.equals(GattUuids.DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID)) {
				if (BleLogFormatter.toAsciiString(data2)!=null&&BleLogFormatter.toAsciiString(data2).length()>0) {
				  this.deviceInfo.setModelNumber(BleLogFormatter.toAsciiString(data2));
				  DebugLogger.log(this, "Device information-ModelNumber-"+BleLogFormatter.toAsciiString(data2), 2);
				}
			
			} else if (channel.equals(GattUuids.DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID)) {
				
				DebugLogger.log(this, "Device information-DeviceId-"+this.deviceInfo.getDeviceId()+";DeviceSn-"+deviceInfo.getDeviceSn(), 2);
			} else if (channel.equals(GattUuids.DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID)) {
				  this.deviceInfo.setHardwareVersion(BleLogFormatter.toAsciiString(data2));
				  DebugLogger.log(this, "Device information-HardwareVersion-"+BleLogFormatter.toAsciiString(data2), 2);
			} else if (channel.equals(GattUuids.DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID)) {
				 String firmwareVersion=BleLogFormatter.toAsciiString(data2);
					this.deviceInfo.setFirmwareVersion(firmwareVersion);
					this.maxUserQuantity=BleLogFormatter.getMaxUserQuantity(this.deviceInfo.getFirmwareVersion(), this.deviceInfo.getDeviceType());
					this.deviceInfo.setMaxUserQuantity(this.maxUserQuantity);
					DebugLogger.log(this, "Device information-FirmwareVersion-"+BleLogFormatter.toAsciiString(data2), 2);
			} else if (channel.equals(GattUuids.DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID)) {
				  this.deviceInfo.setSoftwareVersion(BleLogFormatter.toAsciiString(data2));
				  DebugLogger.log(this, "Device information-SoftwareVersion-"+BleLogFormatter.toAsciiString(data2), 2);
			     }else if (channel.equals(GattUuids.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID)) {
				System.err.println("unhandle device info==="+BleLogFormatter.formatHexString(data2));
			
			}	
		}
		
			
		/**
		 * Locks on this, the same monitor used by isWritingCommand, nextResponsePacket and
		 * writeCallMessage, so the flag is seen consistently across threads.
		 */
		private void setWritingCommand(boolean writingCommand,String statement) {
			synchronized (this) {
				DebugLogger.log(this, "is writing command:" + writingCommand +" ;status:"+statement, 3);
				this.writingCommand = writingCommand;
			}

		}
		
		/**
		 * Set auto Heart Rate Detection for pedometer
		 * @param enableDetect
		 * @param startTime
		 * @param endTime
		 */
		private void pushHeartRateDetection(boolean enableDetect, String startTime, String endTime) {
			// When detection is enabled the payload is the command, 1 and four zeros. When
			// disabled it is the command, 0, then the start hour and minute and the end hour and
			// minute as returned by AlarmTimeUtils, each truncated to a byte.
			int setting=PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER.getCommndValue();
				byte[] b1 = new byte[6];
				b1[0]=(byte)setting;
				if (enableDetect) {
					b1[1]=1;
					b1[2]=0;
					b1[3]=0;
					b1[4]=0;
					b1[5]=0;
				}else {
					b1[1]=0;
					b1[2]=(byte) AlarmTimeUtils.parseHour(startTime);
					b1[3]=(byte)AlarmTimeUtils.parseMinute(startTime);
					b1[4]=(byte) AlarmTimeUtils.parseHour(endTime);
					b1[5]=(byte)AlarmTimeUtils.parseMinute(endTime);
				}
				byte[] packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER,b1, this.sessionKey);
				queuePackets(packet, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER);
			if (this.operatingStep == BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA && !this.isWritingCommand()) {
				  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
				  writeResponsePacket(this.currentPacket, false);
			  }
		}
	
	/**
	 * push alarm clock to pedometer,support wechat and pure ble. 
	 * @param alarmclock 
	 * @param alarmclockList
	 */
	private void pushAlarmClock(boolean alarmclock, List alarmclockList) {
	
		// For WECHAT_CALL_PEDOMETER, alarm packets are queued when the alarm is on with entries,
		// and the device-info request otherwise. With the call service on, the handler also gets
		// arg1 4 and arg2 1. For A5, a disabled or empty alarm becomes the three bytes command, 1,
		// 0.
		if (ProtocolType.WECHAT_CALL_PEDOMETER==this.protocolKind) {
			if (alarmclock&&alarmclockList!=null&&alarmclockList.size()>0) {
				List<String> packets=PedometerPacketBuilder.buildAlarmClockPackets(alarmclockList);
				writeWechatPackets(packets);
			}else {
				List<String> packets=PedometerPacketBuilder.buildDeviceInfoRequest();
				writeWechatPackets(packets);
			}
			if (this.callServiceEnabled&&this.serviceType==GattServiceType.CALL_SERVICE) {
				Message message = this.handler.obtainMessage();
				message.arg1 = 4;
				message.arg2 = 0x01;
				this.handler.sendMessage(message);	
			}
		}else if(ProtocolType.A5==this.protocolKind){
			byte[] packet;
			if (alarmclock&&alarmclockList!=null&&alarmclockList.size()>0) {
				 byte[] time= AlarmTimeUtils.buildAlarmClock(alarmclockList);
				 packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER,time, this.sessionKey);
			}else{
				int setting=PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER.getCommndValue();
				 byte[] time = { (byte)setting, (byte)01, 0x00 };
				 packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER,time, this.sessionKey);
				}
			 queuePackets(packet, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER);
		}else {
			DebugLogger.log(this, "Error,failed to write alarm clock to device,for protocol="+this.protocolKind, 1);
		}
	
		// Unlike most pushes, the head is also written in the
		// OPERATING_WAITING_TO_SEND_CALL_MESSAGE step.
		if (this.operatingStep == BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA||this.operatingStep==BleWorkflow.OPERATING_WAITING_TO_SEND_CALL_MESSAGE) {
			if (!this.isWritingCommand()) {
				  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
				  writeResponsePacket(this.currentPacket, false);
			}
		  }
	}
				

	/**
	 * Always queues the bytes first. The head is written only when notifications are on and no
	 * write is in flight, and the connection check matches pushCallMessage.
	 */
	private void pushAncsMessage(byte[] b) {
		 queuePackets(b, GattUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_ANCS_MESSAGE);
		if(this.connectState != DeviceConnectState.CONNECTED_SUCCESS &&this.operatingStep != BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA) {
			DebugLogger.log(this,  "Warning,failed to send ancs message to device..reason connect state:"+this.connectState, 1);
		}else {
			  if (!this.isWritingCommand()&&this.notifyEnabled) {
				  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
				  writeResponsePacket(this.currentPacket,true);
			} else {
			  DebugLogger.log(this, "Warning,can't write ancs message to device now.....", 3);
			 }
		}
	}

	/**
	 * Splits a push packet into chunks of 20 bytes and queues them for the given characteristic
	 * @see #writeResponsePacket(PedometerResponsePacket, boolean)
	 */
	private void queuePackets(byte[] data, UUID channal,PacketProfile profile) {
		// The bytes are hex-encoded and cut into 40-character chunks, so 45 bytes (90 characters)
		// give chunks of 20, 20 and 5 bytes. Each chunk records the characteristic and profile;
		// resetConnection later reads the profile of any chunk still pending.
		if (data != null && data.length > 0) {
			String packet = BleLogFormatter.toHexString(data);
			if (packet != null && packet.length() > 0) {
				int count = packet.length() / 40;
				int remainder = packet.length() % 40;
				String tempRequest;
				for (int i = 0; i < count; i++) {
					this.noPacketsToResponse = false;
					tempRequest = packet.substring(i * 40, i * 40 + 40);
					PedometerResponsePacket tempResponse = new PedometerResponsePacket();
					tempResponse.setPacket(tempRequest);
					tempResponse.setCharacteristicUuid(channal);
					tempResponse.setPacketProfile(profile);
					this.responsePacketQueue.add(tempResponse);
					DebugLogger.log(this, "put response packet to queue with 20byte:" + tempResponse.toString(), 3);
				}
				if (remainder > 0) {
					this.noPacketsToResponse = false;
					tempRequest = packet.substring(count * 40,packet.length());
					PedometerResponsePacket tempResponse = new PedometerResponsePacket();
					tempResponse.setPacket(tempRequest);
					tempResponse.setCharacteristicUuid(channal);
					tempResponse.setPacketProfile(profile);
					this.responsePacketQueue.add(tempResponse);
					DebugLogger.log(this, "put response packet to queue :" + tempResponse.toString(), 3);
				}
			}

		}
	}


		private void enableCharacteristic(GattCharacteristic current) {

			// ANCS characteristics are enabled only for ALL or CALL_SERVICE. a501 and fec8 use
			// enableNotifyDescriptor, while a503 to a508 use setDescriptorEnabled. Once a
			// characteristic is enabled, this method does not move on by itself. A skipped
			// characteristic calls enableNextCharacteristic straight away. A null service or
			// channel resets the session, while a null short UUID only logs.
			UUID service2 = current.getServiceUuid();
			if (service2 != null) {

				UUID channel2 = current.getCharacteristicUuid();
				if (channel2 != null) {
					String title=BleLogFormatter.getShortUuid(channel2);
					if (title!=null&&title.length()>0) {
					  if(service2.equals(GattUuids.PEDOMETER_ANCS_SERVICE_UUID)){
						  if (this.serviceType==GattServiceType.ALL||this.serviceType==GattServiceType.CALL_SERVICE) {
							  DebugLogger.log(this, "enable service's characteristic-"+BleLogFormatter.getShortUuid(channel2), 2);	
								this.characteristicServices.put(channel2, service2);
								this.gattOperator.setCharacteristicNotification(service2, channel2, true);
								this.gattOperator.enableNotifyDescriptor(service2, channel2, GattUuids.DESCRIPTOR_UUID);
								}else {
							  DebugLogger.log(this, "no enable this characteristic-"+title+";next....", 3);
							  this.enableNextCharacteristic();
								}
						}else if (this.serviceType==GattServiceType.ALL||this.serviceType==GattServiceType.USER_DEFINED) {
							if (title.equalsIgnoreCase("a501")||title.equalsIgnoreCase("fec8")) {
								DebugLogger.log(this, "enable service's characteristic-"+BleLogFormatter.getShortUuid(channel2), 2);	
								this.characteristicServices.put(channel2, service2);
								this.gattOperator.setCharacteristicNotification(service2, channel2, true);
								this.gattOperator.enableNotifyDescriptor(service2, channel2, GattUuids.DESCRIPTOR_UUID);
							}else if(title.equalsIgnoreCase("a503")||title.equalsIgnoreCase("a504")||title.equalsIgnoreCase("a505")||title.equalsIgnoreCase("a506")||title.equalsIgnoreCase("a507")||title.equalsIgnoreCase("a508")){
								this.characteristicServices.put(channel2, service2);
								DebugLogger.log(this, "enable service's characteristic-"+BleLogFormatter.getShortUuid(channel2), 2);	
								this.gattOperator.setCharacteristicNotification(service2, channel2, true);
								this.gattOperator.setDescriptorEnabled(service2, channel2, GattUuids.DESCRIPTOR_UUID, true);
							}else{
								  DebugLogger.log(this, "no enable this characteristic-"+title+";next....", 3);
								  this.enableNextCharacteristic();
							}
							
						}else {
							DebugLogger.log(this, "no enable this characteristic-"+title+";next....", 3);
							this.enableNextCharacteristic();
						}
					}else {
						DebugLogger.log(this, "Error,failed to get characteristics :" + title, 2);	
					}	
					
				} else {
					DebugLogger.log(this, "Error,failed to open current characteristics of channel:" + channel2, 2);
					this.resetConnection();
				}
			} else {
				DebugLogger.log(this, "Error,failed to open current characteristics of channel ", 2);
				this.resetConnection();
			}

		}

			
			/**
			 *  Parse wechat data from the device and queue the responses
			 * @param value
			 */
			private void handleWechatMessage(String  value	) {
				 // Spaces are removed and the header is read from fixed positions. Characters 4–8
				 // give the total length, 8–12 the type and 12–16 the device id, and the body is
				 // the (length − 8) bytes after that. For example, a length of 0x0014 (20) gives a
				 // 24-character body starting at character 16. A shorter string throws
				 // StringIndexOutOfBoundsException.
				 List<String> packets = new ArrayList<String>();
				value=value.replace(" ", "");
				  int type=Integer.valueOf(value.substring(8, 12), 16);
				 Log.i(BleGattManager.class.getSimpleName(),"type="+type);
				  String deviceID=value.substring(12, 16);
				  int length=Integer.valueOf(value.substring(4, 8), 16);
				  String packetResponse=value.substring(16, 16+((length-8)*2));	   
		
				switch (type) {
				// The reply to 0x2711 is queued and wechatAuthDone set. If notifications are
				// already on, the next step must be OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT,
				// whose reply is written now; otherwise the session resets. If notifications are
				// not yet on, enableNextCharacteristic advances later.
				case 0x2711:{
					 packets = PedometerPacketBuilder.buildZeroRequest(deviceID);

					if (packets!=null&&packets.size()>0) {
						writeWechatPackets(packets);
						this.wechatAuthDone=true;
						if (this.notifyEnabled) {
							this.operatingStep=this.nextOperatingStep();
							if (this.operatingStep==BleWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
								  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
								  writeResponsePacket(this.currentPacket, false);
							}else{
								this.resetConnection();
							}
						}
					}else {
						this.resetConnection();
					}
				
					
					break;
				}
				case 0x2712:{
					
					// A 0x2712 message first moves on from the init-reply step. It is then handled
					// only in the waiting-for-data step, by protocolKind; any other step resets.
					if(this.operatingStep == BleWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT){
						this.operatingStep = this.nextOperatingStep();
						BleReportManager.getInstance().addStatisticLog(BleStatisticType.STOP_PROTOCOL_CONNECT_DEVICE, macAddress);
					} 
				
				if (this.operatingStep == BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA) {
						if (ProtocolType.WECHAT_PEDOMETER==this.protocolKind) {
							this.handleWechatPedometerData(packetResponse,deviceID);
							this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
							this.writeResponsePacket(this.currentPacket, false);
						
						}else if (ProtocolType.WECHAT_CALL_PEDOMETER==this.protocolKind) {
							this.handleWechatCallResponse(packetResponse,deviceID);
							
							// A pending alarm clock takes the place of a direct write, because
							// pushAlarmClock writes the head itself. The stored alarm setting is
							// then cleared so it is sent only once.
							AlarmClockSetting alarmclockInfo=this.pedometerSettings.getAlarmClockSetting();
							if (alarmclockInfo!=null) {
								List list=alarmclockInfo.getAlarmClocks();
								if (list!=null) {
									this.pushAlarmClock(alarmclockInfo.isEnabled(), list);
								}
								  this.pedometerSettings.setAlarmClockSetting(null,null,null,null);		
							}else{
								this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
								this.writeResponsePacket(this.currentPacket, false);
							}
						}else {
							this.resetConnection();
						}
					
					} else {
						this.resetConnection();
					}
				
					
					break;
				}
				
				case 0x2713:{
					
						// 0x2713 marks the connection as successful before the init reply is
						// queued. The reply is written only if the workflow is at the init-reply
						// step.
						this.connectSucceeded=true;
						this.setConnectState(DeviceConnectState.CONNECTED_SUCCESS);
						
					 packets = PedometerPacketBuilder.buildInitResponse(deviceID);

					if (packets!=null&&packets.size()>0) {
						writeWechatPackets(packets);
						if (this.operatingStep == BleWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT) {
							this.handleOperatingStep(this.operatingStep);					
					}
					}
					break;
				}
				default:
					break;
				}	
				
			
			}
		
		private void handleWechatPedometerData(String  value,String deviceID){
			 // Same decoding as the call variant, but through decodePedometerPayload. The special
			 // profile here is PEDOMETER_DATA_C7, whose reply sends the height multiplied by 100;
			 // for example, a height of 1.75 is sent as 175.0. Other supported profiles get a
			 // plain acknowledgement, and unsupported ones only log.
			 byte[]  packetdata=CodecUtils.hexStringToBytes(value);
			 String result="";
			 String commandId="";
			 if(null != packetdata){
				    result = PedometerPacketBuilder.decodePedometerPayload(packetdata);
				 	Log.e(logTag, "result=="+result);
				    if (result != null && !result.equals("")) {
				    	commandId = result.substring(0, 2);
				    	Log.e(logTag, "commandId=="+commandId);
					}
			    }
			 List<String> packets = new ArrayList<String>();
			PacketProfile packetProfile = PedometerPacketBuilder.profileFromCode(commandId);
			String data = Integer.toHexString(packetProfile
					.getCommndValue());
			 if (PacketProfile.PEDOMETER_DATA_C7 == packetProfile){
	     			BleReportManager.getInstance().addStatisticDataLog(macAddress, BleStatisticType.STOP_RECEIVE_DATA, data, result);
					 System.err.println("C7 数据="+result);
	  			        if(pedometerSettings.getUserInfo() != null){
	  			        	float height = pedometerSettings.getUserInfo().getHeight();
	  			        	packets = PedometerPacketBuilder.buildClockResponse(deviceID,true,PedometerPacketBuilder.buildUserInfoCommand("C7", pedometerSettings.getUserInfo().getWeight(), height*100, pedometerSettings.getUserInfo().getWeekTargetSteps(), 0));
	  			        	DebugLogger.log(this,  "Response for C7 with user info>> " + packets, 3);
	  			        }else{
				 			packets = PedometerPacketBuilder.buildClockResponse(deviceID,true,commandId);
				 			DebugLogger.log(this,  "Response for C7 without user info>> " + packets, 3);
				 		}
	 			writeWechatPackets(packets);
	 			if (dataListener!=null) {
	 				dataListener.onPedometerDataReceived(deviceInfo, result, packetProfile);
				}
			}else if(PedometerPacketBuilder.isSupported(packetProfile)){
				if (PacketProfile.UNKNOWN!=packetProfile) {
					BleReportManager.getInstance().addStatisticDataLog(macAddress, BleStatisticType.STOP_RECEIVE_DATA, data, result);
				}
				packets = PedometerPacketBuilder.buildClockResponse(deviceID,true,commandId);
				writeWechatPackets(packets);
				if (dataListener!=null) {
					dataListener.onPedometerDataReceived(deviceInfo, result, packetProfile);
				}
			}else{
			DebugLogger.log(this, "Error,failed to parse wechat pedometer data..." + value, 1);
			}
		}
			
		/**
		 *  push sedentary remind data to device
		 * @param sedentaryMessage sedentary remind message is effective<BR>
		 *  1.need to set effective as true,then continue to set effective sedentary timebuckets data. 
		 * @param sedentaryTimeBuckets sedentary remind effective timebucket data.
		 */
		private void pushSedentaryRemind(boolean sedentaryMessage, List sedentaryTimeBuckets) {
			
			// The three-byte "off" payload (command, 1, 0) is built first and replaced only when
			// the remind is enabled and the bucket list is non-empty.
			int setting=PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER.getCommndValue();
			 byte[] b1 = { (byte)setting, (byte)01, 0x00 };
			byte[] packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER,b1, this.sessionKey);
			 if (sedentaryMessage&&sedentaryTimeBuckets!=null&&sedentaryTimeBuckets.size()>0) {
				 byte[] data= AlarmTimeUtils.buildSedentaryRemind(sedentaryTimeBuckets);
				 packet = this.packetBuilder.buildPacket(DEFAULT_PUSH_PACKET_SERILNUMBER,data, this.sessionKey);
			}
			
			
			 queuePackets(packet, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER);
			if (this.operatingStep == BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA) {
				if (!this.isWritingCommand()) {
					  this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
					  writeResponsePacket(this.currentPacket, false);
				}
			  }
		}
		
	  /**
	   * Write a call message to the ancs characteristic
	   * @param wcharBuffer
	   */
	private void writeCallMessage(byte[] wcharBuffer) {
		 // Writes straight to the ANCS write characteristic. A write that fails to start, or an
		 // empty buffer, ends the session through reportWriteFailure. On success writingCommand
		 // stays true until another part of the program clears it.
		 synchronized (this) {
			 if (wcharBuffer!=null&&wcharBuffer.length>0) {
				 DebugLogger.log(this, "Write call message >>>"+BleLogFormatter.toHexString(wcharBuffer), 3);
					  boolean status=	this.gattOperator.writeCharacteristic(GattUuids.PEDOMETER_ANCS_SERVICE_UUID, GattUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, wcharBuffer);
						if (!status) {
							this.reportWriteFailure();
						} else {
							this.setWritingCommand(true, "sendCallNotifyToDevice");
						}
				}else {
					this.reportWriteFailure();			
					}
		 }
			}
					

	/**
		 * Close the notify of the given characteristic
		 * @param currentCharacteristic
		 */
		private void disableNotify(GattCharacteristic currentCharacteristic) {

			// In the A5 service only A501 is actually closed; the other A5 characteristics are
			// passed over by recursing to the next one in the close queue. Because
			// nextCloseCharacteristic clears closingNotify whenever it returns null, the workflow
			// advances once the close queue runs out.
			if (currentCharacteristic == null) {
				DebugLogger.log(this, "error,faield to close notify character....", 3);
				BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Close_Character, false, "error,faield to close notify character....", null);
				return;
			}
			
			UUID service = currentCharacteristic.getServiceUuid();
			UUID channel = currentCharacteristic.getCharacteristicUuid();

			
			if (service != null && channel != null) {
				String title2=BleLogFormatter.getShortUuid(channel);
				
				if (GattUuids.PEDOMETER_SERVICE_UUID_A5.equals(service)) {
					if ("A501".equalsIgnoreCase(title2)) {
						String msg="close notify character("+title2+").....";
						DebugLogger.log(this,msg , 3);	
						BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Close_Character, true, msg, null);
						this.gattOperator.setCharacteristicNotification(service, channel, false);
						this.gattOperator.setDescriptorEnabled(service, channel, GattUuids.DESCRIPTOR_UUID, false);
					}else {
						this.currentCloseCharacteristic = this.nextCloseCharacteristic();
						if (this.currentCloseCharacteristic != null) {
							this.disableNotify(this.currentCloseCharacteristic);
							} else {
								if (!this.closingNotify) {
									this.handleOperatingStep(this.nextOperatingStep());
								}
							}

					}
				} else {
					String msg="close notify character("+title2+").....";
					DebugLogger.log(this,msg , 3);	
					BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Close_Character, true, msg, null);
					this.gattOperator.setCharacteristicNotification(service, channel, false);
					this.gattOperator.setDescriptorEnabled(service, channel, GattUuids.DESCRIPTOR_UUID, false);
				}
			}

		}
		
		
		/**
		 * <h2>Writting dta to pedometer</h2><br>
		 * 
		 * 1.Getting the response packet from device,notify pedometer that we have received and processed the data<br>
		 * 
		 * 2.Writing device info to pedometer<br>
		 * 
		 * and so on ....<br>
		 * @param data Data need to be written
		 */
		

		private void writeCommand(byte[] data) {
			// The characteristic follows protocolKind: A5 uses the A5 write characteristic, and
			// the two wechat pedometer kinds and WECHAT_WEIGHT_SCALE use the wechat one. Any other
			// or null kind leaves status false, which resets the session. Empty data resets it as
			// well.
			if (data != null&&data.length>0) {
						boolean status=false;
						if (this.protocolKind==ProtocolType.A5) {
							 status = this.gattOperator.writeCharacteristic(GattUuids.PEDOMETER_SERVICE_UUID_A5, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, data);	
						}else if (this.protocolKind==ProtocolType.WECHAT_PEDOMETER||this.protocolKind==ProtocolType.WECHAT_CALL_PEDOMETER) {
							 status = this.gattOperator.writeCharacteristic(GattUuids.PEDOMETER_SERVICE_UUID_WECHAT, GattUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID, data);	
						}else if(this.protocolKind== ProtocolType.WECHAT_WEIGHT_SCALE){
							status = this.gattOperator.writeCharacteristic(GattUuids.PEDOMETER_SERVICE_UUID_WECHAT, GattUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID, data);
						}
					if (!status) {
							this.reportWriteFailure();
						} else {
							this.setWritingCommand(true, "writeCommandToDevice");
						}
				} else {
					this.reportWriteFailure();
				}
			}

		/**
		 * Received command from the phone
		 * 
		 * @param data
		 *            instruction
		 * @return Return the result of the command executed by the workflow
		 */
		final byte[] handlePhoneCommand(byte[] data) {
			
			// Reads bytes 1 to 6, so data needs at least seven bytes. The big-endian value in
			// bytes 5–6 must equal the sum of bytes 2, 3 and 4. For example, C0 01 01 sums to
			// 0xC2, so bytes 5–6 must be 00 C2.
			DebugLogger.log(this, "receivePhoneCommand-command:" + BleLogFormatter.formatHexString(data), 1);
			byte[] statusData = new byte[7];
			int countB=data[1]&0xFF;
			int commandSum=((data[5]&0xFF)<<8)+(data[6]&0xFF);
			int sum=(data[2]&0xFF)+(data[3]&0xFF)+(data[4]&0xFF);
			DebugLogger.log(this, "receivePhoneCommand-commandSum:"+commandSum+"-sum:"+sum, 1);
			statusData[0] = 0x01;
			statusData[1] = 0x05;
			statusData[2] = -64;
			statusData[3] = data[3];
			if (commandSum==sum) {
				// The status byte is 1 only when the checksum matches, byte 3 is 1, and the chosen
				// phone service is enabled: the primary service when byte 4 is 1, the secondary
				// one otherwise.
				if (data[3]==0x01) {
					if (data[4]==0x01) {
						if (PhoneServiceChecker.isPrimaryServiceEnabled(this.context)) {
							statusData[4] = 0x01;
						}else {
							statusData[4] = 0x00;
						}
					}else {
						if (PhoneServiceChecker.isSecondaryServiceEnabled(this.context)) {
							statusData[4] = 0x01;
						}else {
							statusData[4] = 0x00;
						}
					}
				}else {
					statusData[4] = 0x00;
				}
			}else {
				statusData[4] = 0x00;
			}
			statusData[5] = 0x00;
			// The reply checksum is the low eight bits of bytes 2–4. For example, C0 + 01 + 01
			// gives C2 in the seventh byte.
			statusData[6] = (byte) ((statusData[2]&0xFF)+(statusData[3]&0xFF)+(statusData[4]&0xFF));
			DebugLogger.log(this, "receivePhoneCommand-respon:" + BleLogFormatter.formatHexString(statusData), 1);
			return statusData;
		}
		
		
		
		/**
		 * Get writing command status<br>
		 * 
		 * if true ，do nothing，waitting for callback
		 * 
		 * @return true 
		 * @return false
		 */
		 final boolean isWritingCommand() {
			// Reads the flag under the same lock that setWritingCommand uses to change it.
			synchronized (this) {
				return this.writingCommand;
			}
		}



		@SuppressLint("NewApi") private void quitHandlerThread() {
			// quitSafely lets messages that are already due finish and then ends the looper. Later
			// posts to handler are not delivered, so the instance has no working handler until a
			// new one is built.
			if (this.handlerThread!=null) {
				DebugLogger.log(this, "clear up handler thread caching on pedometer handler,now....", 3);
				BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Warning_Message, true, "clear up handler thread caching on pedometer handler,now....", null);
				
				this.handlerThread.quitSafely();
			}
		}

		private PhoneStateMessage getPhoneStateMessage() {
			// Returns null when there are no settings. enableNextCharacteristic uses a non-null
			// message to queue the call message once notifications are on.
			if (this.pedometerSettings!=null) {
				  PhoneStateMessage message=this.pedometerSettings.getPhoneStateMessage();
				return message;
			}
			return null;
		}

		/**
		 * Sending the next packet to response server
		 * 
		 * @return Splitting packet to send
		 * @see PedometerResponsePacket
		 */
		 final PedometerResponsePacket nextResponsePacket() {
			// Removes the chunk just written, compared by equality, and peeks the next one without
			// removing it. That chunk stays at the head until the next call. When the queue drains
			// it sets noPacketsToResponse and returns null; it also returns null when the queue
			// itself is null.
			synchronized (this) {
				if (this.responsePacketQueue != null) {
					PedometerResponsePacket previous = this.currentPacket;
					this.responsePacketQueue.remove(previous);
					this.currentPacket = (PedometerResponsePacket) this.responsePacketQueue.peek();
					if (this.currentPacket != null) {
						DebugLogger.log(this, "next response package is :" + this.currentPacket, 3);
						return this.currentPacket;
					} else {
						DebugLogger.log(this, "Done,no next response package to write ....", 1);
						this.noPacketsToResponse = true;
					}
				}
				return null;
			}
		}
		
		
		private PedometerUserInfo defaultUserInfo() {
			// Fallback values, used when the device asks for user info and none is configured. The
			// weight is 70 and the height 1.75, the same units the configured info is sent in.
			PedometerUserInfo userInfo=new PedometerUserInfo();
		
			userInfo.setWeight(70.00f);
			userInfo.setHeight(1.75f);
			userInfo.setTargetState(PedometerTargetState.STEP);
			userInfo.setWeekTargetSteps(100000);
			userInfo.setPreviousDeviceSteps(0);
			userInfo.setClearData(false);
			userInfo.setEnableHeartRateDetect(true);
			userInfo.setDisableDetectStartTime("08:00");
			userInfo.setDisableDetectEndTime("22:00");
			
			return userInfo;
		}
		
		/**
		 * Ready to start the next workflow
		 * @return
		 */
		 final BleWorkflow nextOperatingStep() {
			// Removes the current unit and peeks the next one, which becomes currentOperating.
			// Because the connect methods already removed the first unit, the first removal here
			// finds nothing and the peek gives the second unit. When the queue drains it returns
			// null and leaves operatingStep unchanged.
			if (this.operatingQueue!=null) {
				this.operatingQueue.remove(this.currentOperating);
				 this.currentOperating=(OperatingUnit) this.operatingQueue.peek();
				if (this.currentOperating!=null) {
					this.operatingStep=this.currentOperating.getWorkflow();
					DebugLogger.log(this, "next step is :" + this.operatingStep, 3);
					return this.operatingStep;
				}else {
					DebugLogger.log(this, "Failed to get next operating directive by " + this.currentOperating, 1);	
				}
			}else {
				DebugLogger.log(this, "Failed to get next operating directive for null...", 1);	
			}
			return null;
		}
		
		/**
		 * Get the next characteristic which can send reading device info
		 * @return
		 */
		 final GattCharacteristic nextDeviceInfoCharacteristic() {
			// Works like nextNotifyCharacteristic: the current characteristic is removed, the next
			// one peeked and returned, and deviceInfoReadDone is set when nothing remains.
			GattCharacteristic nextCharacteristic=null;
			if (this.deviceInfoQueue!=null&&!this.deviceInfoQueue.isEmpty()) {
				  this.deviceInfoQueue.remove(this.currentDeviceInfoCharacteristic);
				   this.currentDeviceInfoCharacteristic=(GattCharacteristic)this.deviceInfoQueue.peek();
				   if (this.currentDeviceInfoCharacteristic!=null) {
					   this.currentDeviceInfoUuid=this.currentDeviceInfoCharacteristic.getCharacteristicUuid();
						DebugLogger.log(this, "next device info characteristic is :" + BleLogFormatter.getShortUuid(currentDeviceInfoUuid), 2);
						return this.currentDeviceInfoCharacteristic;
					}else {
						DebugLogger.log(this, "Done,no next device info characteristic to read ....", 2);
						this.deviceInfoReadDone=true;
					}

			}else {
				if (this.deviceInfoCount==1) {
					DebugLogger.log(this, "Done,no next device info characteristic to read ....", 2);
					this.deviceInfoReadDone=true;
				}else {
					DebugLogger.log(this, "next device info characteristic is null...", 1);
				}
				
			}
			return nextCharacteristic;
		}
		
		
		
		/**
		 * Get the next characteristic which can send notify data
		 * @return
		 */
		private GattCharacteristic nextNotifyCharacteristic() {
			// The notification step removed the first characteristic with remove(), so the removal
			// here finds nothing on the first call and the peek returns the second. Once the peek
			// is empty, notifyEnabled turns true.
			GattCharacteristic nextCharacteristic=null;
			if (this.notifyQueue!=null&&!this.notifyQueue.isEmpty()) {
				  this.notifyQueue.remove(this.currentNotifyCharacteristic);
				   this.currentNotifyCharacteristic=(GattCharacteristic)this.notifyQueue.peek();
				   if (this.currentNotifyCharacteristic!=null) {
					   this.currentNotifyUuid=this.currentNotifyCharacteristic.getCharacteristicUuid();
						DebugLogger.log(this, "next set notify characteristic is :" + this.currentNotifyUuid, 3);
						return this.currentNotifyCharacteristic;
					}else {
						DebugLogger.log(this, "Done,no next characteristic to set notify ....", 1);
						this.notifyEnabled=true;
					}

			}else {
				if (this.characteristicNotifyCount==1) {
					DebugLogger.log(this, "Done,no next characteristic to set notify ....", 1);
					this.notifyEnabled=true;
				}else {
					DebugLogger.log(this, "next set notify characteristic is null...", 1);
				}
				
			}
			return nextCharacteristic;
		}
		
		/**
		 * Returing to default connection settings
		 * 
		 * */
		 @SuppressLint("NewApi") final void resetConnection() {
	
			// Cancels a pending reconnect, clears the write flag and stops listening for setting
			// changes before draining the queue. For A5, each pending chunk posts arg1 3 and arg2
			// 0x18 with its profile to the handler. For the wechat kinds, only alarm-clock chunks
			// post arg1 4 and arg2 0. finishUpload then disconnects.
			this.cancelReconnect();
			this.setWritingCommand(false,"cancel device connect");
			this.pedometerSettings.removeSettingListener(macAddress);
		  this.directConnect=false;
			this.characteristicServices=null;
			this.reconnectCount = 0;	
			if (this.responsePacketQueue!=null&&this.responsePacketQueue.size()>0) {
				while (this.responsePacketQueue.size() > 0) {
					PedometerResponsePacket packet=(PedometerResponsePacket) this.responsePacketQueue.remove();
					if (packet != null) {
						if (ProtocolType.A5==this.protocolKind) {
							Message message = this.handler.obtainMessage();
							message.arg1 = 3;
							message.arg2 = 0x18;
							message.obj=packet.getPacketProfile();
							this.handler.sendMessage(message);	
						}else if((ProtocolType.WECHAT_CALL_PEDOMETER==this.protocolKind)||(ProtocolType.WECHAT_PEDOMETER==this.protocolKind)){
							if (PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER==packet.getPacketProfile()) {
								Message message = this.handler.obtainMessage();
								message.arg1 = 4;
								message.arg2 = 0x00;
								this.handler.sendMessage(message);	
							}
						}
					}
				}
				
			}
			this.finishUpload();
			
		}

		private void finishUpload() {
			// Returns the state to FREE_STATUS, OPERATING_FREE and UNKNOWN without calling
			// setConnectState, so the listener is not told of this change. The disconnect goes by
			// address when no gatt was kept. The listener is told the caller service is
			// unavailable only when callerServiceAvailable is set.
			DebugLogger.log(this, "stop measure data upload - " + getStepName(), 1);
		  this.workStatus = WorkStatus.FREE_STATUS;
		  this.operatingStep = BleWorkflow.OPERATING_FREE;
			this.connectState =DeviceConnectState.UNKNOWN;
			if (this.bluetoothGatt==null) {
				connectionManager.disconnectByAddress(this.macAddress);
			}else {
				
				connectionManager.disconnectGatt(this.bluetoothGatt,this.macAddress);
			}
			if (this.callerServiceAvailable&&dataListener!=null) {
				dataListener.onCallerServiceStateChanged(macAddress, CallerServiceState.UNAVAILABLE);
			}
		}

		/**
		 * The current operating description
		 * @return
		 */
		 final String getStepName() {
			// Underscores become slashes, "XOR" becomes "default", and the result is lowercased;
			// for example, OPERATING_WAITING_TO_RECEIVE_DATA gives
			// "operating/waiting/to/receive/data". Returns null when no step is set.
			if (this.operatingStep!=null) {
				String msg=this.operatingStep.toString().replace('_', '/').replace("XOR", "default");
				msg=msg.toLowerCase();
				return msg;
			}
			return null;
		}

		private void reportWriteFailure() {
				// Every failed or empty write ends the session here; there is no retry at this
				// level.
				String msg="Error ! failed to write command  -"+ this.getStepName()+"; protocol="+ this.protocolKind;
				BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Warning_Message, true, msg, null);
				DebugLogger.log(this, msg, 1);	
				this.resetConnection();
		}

		/**
		 * Travel all the feature of services to send the setting indicate origin and specify the command
		 * 
		 * */
		 final void enableNextCharacteristic() {
				// Enables the next characteristic when one remains. After the last one, if
				// notifications and auth are both done and the step is still notification setup,
				// it advances, and only the two auth-reply steps are started. Otherwise, with
				// notifications on and a phone-state message pending, it queues and writes the
				// call message when the service type allows.
				this.currentNotifyCharacteristic = this.nextNotifyCharacteristic();
			if (this.currentNotifyCharacteristic !=null) {
					this.enableCharacteristic(this.currentNotifyCharacteristic);
				}else {
					 if (this.notifyEnabled&&this.wechatAuthDone) {
						 if (this.operatingStep==BleWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS) {
							 this.operatingStep=this.nextOperatingStep();
							 if (this.operatingStep == BleWorkflow.OPERATING_WRITE_AUTH_RESPONSE||this.operatingStep == BleWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
								 this.handleOperatingStep(this.operatingStep);
							}	 
						}
					}else if (this.notifyEnabled&&this.getPhoneStateMessage()!=null) {
						 if (this.serviceType==GattServiceType.CALL_SERVICE||this.serviceType==GattServiceType.ALL) {
							  PhoneStateMessage message=this.pedometerSettings.getPhoneStateMessage();
								List<String> packets=this.packetBuilder.buildCallMessagePackets( message.getCallNumber());
								if (packets!=null) {
									for (String packet : packets) {
										byte[] data = BleLogFormatter.hexToBytes(packet.toCharArray());
										 this.queuePackets(data, GattUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, PacketProfile.PUSH_CALL_MESSAGE);
									}		
								} 
								this.currentPacket = (PedometerResponsePacket)this.responsePacketQueue.peek();
								this.writeResponsePacket(this.currentPacket, true);
						}else{
							System.err.println("Warning.no permission to write call message to device==="+this.serviceType);
						}
			}
			}
		}

		/**
		 * Get the next characteristic which need to be close
		 * @return
		 */
		 final GattCharacteristic nextCloseCharacteristic() {
			// Uses the same remove-then-peek walk as the other queues. Whenever it returns null it
			// also clears closingNotify, which disableNotify relies on to advance the workflow.
			GattCharacteristic nextCharacteristic=null;
			if (this.closeNotifyQueue!=null&&!this.closeNotifyQueue.isEmpty()) {
				  this.closeNotifyQueue.remove(this.currentCloseCharacteristic);
				   this.currentCloseCharacteristic=(GattCharacteristic)this.closeNotifyQueue.peek();
				   if (this.currentCloseCharacteristic!=null) {
					   DebugLogger.log(this, "next close notify characteristic is :" + this.currentCloseCharacteristic.getCharacteristicUuid(), 3);
					   return this.currentCloseCharacteristic;
					}else {
						DebugLogger.log(this, "Done,no next characteristic to close....", 1);
						this.closingNotify=false;
					}

			}else {
				this.closingNotify=false;
				DebugLogger.log(this, "empty,no next characteristic to close....", 1);
				
			}
			return nextCharacteristic;
		}
		
		/**
		 * abort reconnect
		 */
		protected void cancelReconnect() {
			// Removes only reconnectRunnable posts, and only when the handler exists.
			if (this.handler!=null) {
				this.handler.removeCallbacks(this.reconnectRunnable);
			}
		}
		
		
			
		
		/**
		 * Reading power from bluetooth 
		 * @param readRssiListener
		 */
		public void readVoltage(OnDeviceReadListener readRssiListener) {
			
			// The read is refused only when the state is not CONNECTED_SUCCESS and the step is
			// also not waiting-for-data. In both failure paths the listener is answered at once
			// with null, 0 and 0.
			if (this.connectState != DeviceConnectState.CONNECTED_SUCCESS &&this.operatingStep != BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA) {
				
				String msg="failed to read device power,not connected...."+ this.connectState;
				DebugLogger.log(this, msg, 2);
				BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Warning_Message, true, msg, null);
				readRssiListener.onDeviceVoltageValue(null, 0,0);
			} else {
				GattCharacteristic characteristic=BleLogFormatter.findVoltageCharacteristic(this.deviceInfoQueue);
				if (characteristic != null) {
					this.voltageListener=readRssiListener;
					this.readDeviceInfoCharacteristic(characteristic);
				} else {
					String msg="failed to read device power,no characteristic is null...."+ this.deviceInfoQueue;
					DebugLogger.log(this, msg, 2);
					BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Warning_Message, true, msg, null);
					readRssiListener.onDeviceVoltageValue(null, 0, 0);
				
				}
			}
		}


		/**
		 * start connecting with device
		 * 
		 * @param deviceInfo
		 *            device info
		 * @param macAddress
		 *            device mac address
		 * @param characteristics
		 *            the task's description for working flow 
		 */
		public void  connectDevice(LsDeviceInfo deviceInfo, String macAddress, Queue characteristics) {
			// Starts only from FREE_STATUS with a non-null address and queue, and deviceInfo must
			// not be null. The caller's queue is copied, so it is left intact. The first unit is
			// taken out and run through handleOperatingStep. ProtocolType.valueOf throws
			// IllegalArgumentException for an unknown protocol name.
			if (macAddress!=null&&characteristics!=null&&this.workStatus == WorkStatus.FREE_STATUS) {
				this.connectionAbnormal=false;
				this.bluetoothGatt=null;
				this.packetBuilder.setMacAddress(macAddress);
				this.responsePacketQueue=new LinkedList();
				this.pedometerSettings.addSettingListener(deviceInfo.getMacAddress(), this.gattCallback);
				this.serviceType=GattServiceType.ALL;
				this.sessionKey=null;
				this.workStatus = WorkStatus.DATA_UPLOAD_STATUS;
			  this.deviceInfo=deviceInfo;
			  this.operatingQueue=new LinkedList(characteristics);
			  this.notifyEnabled=false;
				setWritingCommand(false,"connect deivce");
			  this.macAddress=macAddress;
			  DebugLogger.log(this, "upload address :" + macAddress, 1);
			  this.directConnect=false;
			  this.connectSucceeded=false;
			  this.protocolType=ProtocolType.valueOf(deviceInfo.getProtocolType());
			   this.currentOperating = (OperatingUnit)this.operatingQueue.remove();
			  this.operatingStep = this.currentOperating.getWorkflow();
			  this.prepareGatt(macAddress);
				this.handleOperatingStep(this.operatingStep);
				
			} else {
				DebugLogger.log(this, "Error,Failed to read measure data,for null..."+(macAddress==null), 1);
			}

		}

		
		/**
		 * 
		 * @param callBack
		 */
		public void setDataListener(PedometerDataListener callBack) {
			this.dataListener = callBack;
		}
		
		
		/**
		 * Connecting device -- wechat device or call service
		 * @param macAddress
		 * @param deviceInfo
		 * @param characteristics characteristic identification operations
		 * @param callService
		 */
		public void connectWithDevice(String macAddress, BluetoothDevice bluetoothDevice,LsDeviceInfo deviceInfo, Queue characteristics, boolean callService) {
			
			// Uses the caller's queue directly, so the queue is consumed. The connection goes
			// through the given BluetoothDevice rather than handleOperatingStep, so the first
			// unit's step is stored but not run here. serviceType is narrowed to CALL_SERVICE only
			// for the wechat pedometer kinds when callService is true.
			if (deviceInfo!=null&&macAddress!=null&&characteristics!=null&&this.workStatus == WorkStatus.FREE_STATUS) {
				this.connectionAbnormal=false;
				this.bluetoothGatt=null;
				this.callServiceEnabled = callService;
				this.packetBuilder.setMacAddress(macAddress);
				this.responsePacketQueue=new LinkedList();
				this.setWritingCommand(false,"connect deivce");
				this.sessionKey=null;
				this.pedometerSettings.addSettingListener(deviceInfo.getMacAddress(), this.gattCallback);
				this.serviceType=GattServiceType.ALL;
				this.workStatus = WorkStatus.DATA_UPLOAD_STATUS;
			  this.deviceInfo=deviceInfo;
			  this.operatingQueue=characteristics;
			  this.notifyEnabled=false;
			  this.bluetoothDevice=bluetoothDevice;
			  this.macAddress=macAddress;
			  this.protocolType=ProtocolType.valueOf(deviceInfo.getProtocolType());
			  this.currentOperating = (OperatingUnit)this.operatingQueue.remove();
			  this.operatingStep = this.currentOperating.getWorkflow();
			  this.connectSucceeded=false;
			  this.directConnect=true;
			  this.prepareGatt(macAddress);
				if (ProtocolType.WECHAT_CALL_PEDOMETER==this.protocolType||ProtocolType.WECHAT_PEDOMETER==this.protocolType) {
					if (callService) {
						 this.serviceType=GattServiceType.CALL_SERVICE;
				}
				}
				this.operationStarted=true;
				this.characteristicServices=new HashMap();
				this.characteristicsReady=false;
				this.connectionManager.connectDevice(bluetoothDevice, gattOperator.getGattCallback());
			} else {
				DebugLogger.log(this, "Error,Failed to read measure data,for null..."+(macAddress==null), 1);
			}

		}

		/**
		 * Close bluetooth gatt 
		 */
		public void disconnect() {
			// Removes any pending reconnect, then resets; resetConnection cancels the reconnect
			// again and disconnects.
			DebugLogger.log(this, "send disconnect request from app now.... ", 1);
			BleReportManager.getInstance().addActionEventLog(macAddress, BleActionEventType.Request_Disconnect, true, "send disconnect request from app now.... ", null);
			if (this.handler!=null) {
				this.handler.removeCallbacks(this.reconnectRunnable);
			}
			resetConnection();	
		}
		
		
		/**
		 * Return current device connection status
		 * @see DeviceConnectState
		 * @return
		 */
		public DeviceConnectState getConnectState() {
			// Reflects the last stored state, which finishUpload sets back to UNKNOWN without
			// calling the listener.
			return connectState;
		}

		/**
		 * the broadcast id of connected device
		 * @return
		 */
		public String getBroadcastId() {
			
			// Returns "unknown" before any device has been connected.
			if (this.deviceInfo!=null) {
				return this.deviceInfo.getBroadcastID();
			}
			return "unknown";
		}

		public void closeGatt() {

			// Closes only the operator; no state, queue or flag is changed.
			if (this.gattOperator!=null) {
				this.gattOperator.close();
			}
		
		}
		

		
}
