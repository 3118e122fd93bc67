/*
 * Drives one BLE device through a queued list of workflow steps: connect, enable notifications or
 * indications on characteristics, answer the device's handshake packets, then wait for measurement
 * data and reply to each data packet. connect() loads stepQueue and dispatches its first step.
 * Later steps advance through getNextOperatingStep(), which is called from handleReceivedData()
 * and processNextNotify(), while the callback objects built with this instance feed GATT and
 * packet events back in. Replies are hex strings cut into chunks and queued in responseQueue; only
 * the head is written, and getNextResponsePacket() drops it so the next one can go. An abnormal
 * disconnect either schedules a delayed retry on a private handler thread or resets the state and
 * quits that thread.
 */
package com.calrovia.ble.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.BleConnectionManager;
import com.calrovia.ble.bluetooth.connection.CharacteristicEntry;
import com.calrovia.ble.bluetooth.connection.ConnectionEntry;
import com.calrovia.ble.bluetooth.connection.GattConnection;
import com.calrovia.ble.bluetooth.connection.GattConnectionCallback;
import com.calrovia.ble.device.DeviceUuids;
import com.calrovia.ble.packet.CodecUtils;
import com.calrovia.ble.device.packet.DataParser;
import com.calrovia.ble.device.packet.PacketCallback;
import com.calrovia.ble.device.packet.WechatProtocal;
import com.calrovia.ble.device.workflow.BleWorkflow;
import com.calrovia.ble.device.workflow.ResponsePacket;
import com.calrovia.ble.device.workflow.WorkStatus;
import com.calrovia.ble.device.workflow.WorkflowStep;
import com.calrovia.ble.log.ReportLogger;
import com.calrovia.ble.log.SdkLogger;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.manager.DeviceEventCallback;
import com.calrovia.ble.manager.DeviceManager;
import com.calrovia.ble.util.BleLogFormatter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Holds the state for one device connection at a time. Most fields are package-private, so
 * same-package helpers that receive this instance, such as the callbacks and RetryRunnable, can
 * read and update them.
 */
public class DeviceWorkflow {
	 private final static String logTag = DeviceWorkflow.class.getSimpleName();
	 /**
	  * Shared instance from BleConnectionManager.getInstance(). It handles connect, disconnect and
	  * close, and keeps the cache of ConnectionEntry objects keyed by address.
	  */
	 BleConnectionManager bluetoothManager;
	 /**
	  * Assigned by initConnection, either reused from the manager's cache or newly created there.
	  */
	 private GattConnection gattConnection;

	 String macAddress;
	 /**
	  * Cleared by connect(). While it is null, resetState disconnects by address instead of by
	  * this object.
	  */
	 BluetoothGatt gatt;
	 /**
	  * UNKNOWN after construction and after resetState. Other values are set through
	  * updateConnectState, which also notifies the listener.
	  */
	 DeviceConnectState connectState;
	 boolean connected;
	 ProtocolType protocolType;
	 /**
	  * handleAbnormalDisconnect retries only while this is below 5, and disconnectDevice resets it
	  * to 0.
	  */
	 int retryCount;
	 private DeviceManager deviceManager;
	 /**
	  * connect() is accepted only in FREE_STATUS. It switches to DATA_UPLOAD_STATUS once a
	  * workflow starts.
	  */
	 WorkStatus workStatus;
	 /**
	  * Operating state of currentStep. It selects the action in dispatchOperatingState and gates
	  * the packet branches in handleReceivedData.
	  */
	 BleWorkflow operatingState;
	 /**
	  * Raw queue of WorkflowStep supplied by the caller of connect(). Steps leave it as the
	  * workflow advances.
	  */
	 private Queue stepQueue;
	 private WorkflowStep currentStep;
	 /**
	  * Set only when an init packet (type 10003) yields reply packets. connect() clears it.
	  */
	 boolean initialized;
     boolean deviceInfoFinished;
     Queue deviceInfoQueue;
     CharacteristicEntry currentDeviceInfoCharacteristic;
     private UUID currentDeviceInfoUuid;
     /**
      * When deviceInfoQueue is empty or null, a value of 1 still counts as finished in
      * getNextDeviceInfoCharacteristic.
      */
     int deviceInfoCount; 
	 private GattServiceType serviceType;
	 /**
	  * Same role as deviceInfoCount, but for notifyQueue in getNextNotifyCharacteristic.
	  */
	 int notifyCount;
	 /**
	  * Together with authFinished, gates the move out of
	  * OPERATING_SET_INDICATE_FOR_CHARACTERISTICS. The two can arrive in either order.
	  */
	 private boolean notifyFinished;
	 Queue notifyQueue;
	 private CharacteristicEntry currentNotifyCharacteristic;		
	 private UUID currentNotifyUuid;
	 LsDeviceInfo deviceInfo;
	 DataParser dataParser;
	 /**
	  * Written only inside setWritingCommand's synchronized block.
	  */
	 private boolean isWritingCommand;
	 /**
	  * Recreated as an empty LinkedList on every accepted connect(). It holds ResponsePacket
	  * chunks of at most 40 hex characters each.
	  */
	 private Queue responseQueue;
	 private ResponsePacket currentResponse;
	 /**
	  * Cleared whenever a chunk is enqueued, and set when getNextResponsePacket finds the queue
	  * drained.
	  */
	 private boolean responseFinished;
	 /**
	  * Set when an auth packet (type 10001) yields replies, and cleared when the notify step
	  * begins.
	  */
	 private boolean authFinished;
	 DeviceWorkflowListener listener;
	   /**
	    * Each callback gets this instance, so GATT, parser and connection events end up back in
	    * this workflow.
	    */
	   private DeviceEventCallback gattCallback = new WorkflowGattCallback(this);	   	   
	   private PacketCallback packetCallback = new WorkflowPacketCallback(this);	
	   private GattConnectionCallback connectionCallback = new WorkflowConnectionCallback(this);
		
		private HandlerThread handlerThread;
	    private Handler handler;
	    /**
	     * Posted with a 1000 ms delay on handler for a reconnect attempt. Both cancelRetry and
	     * releaseHandlerThread remove it.
	     */
	    private Runnable retryRunnable = new RetryRunnable(this);
	    /**
	     * Derived in handleDeviceInfo from the firmware version and device type.
	     */
	    private int maxUserQuantity;
	    public DeviceWorkflow(Context context,DeviceManager deviceManager)
	    {
	    	// With a null context the body is skipped, so every field, including handler and
	    	// dataParser, keeps its default value.
	    	if(context!=null)
	    	{
	    		setWritingCommand(false, "new instance");
	            this.deviceManager=deviceManager;
	            bluetoothManager = BleConnectionManager.getInstance();
	            connectState = DeviceConnectState.UNKNOWN;
		    	retryCount=0;
		    	workStatus=WorkStatus.FREE_STATUS;
		    	operatingState = BleWorkflow.OPERATING_FREE;
				stepQueue=null;
		    	currentStep=null;		    	
				// The parser reports through packetCallback, which routes parsed packets back into
				// this instance.
				dataParser=new DataParser(packetCallback);
				// 在主线程上启动新线程
				handlerThread = new HandlerThread("WeightScaleHandler");
				handlerThread.start();
				// Set up Handler.
				
				handler = new WorkflowHandler(this,handlerThread.getLooper());	    		
	    	}
	    }

		/**
		 * Picks one of three outcomes after an unexpected link loss: a delayed reconnect, a quiet
		 * close when no workflow is active, or an error report with a full reset. Every path marks
		 * the device as not connected first.
		 */
		private void handleAbnormalDisconnect(BluetoothGatt bluetoothGatt)
		{
				connected = false;
				ReportLogger.getInstance().logAction(macAddress, BleActionEventType.Abnormal_Disconnect, true, getStatusName(), null);
	    	   //only while uploading data stream packet does it would try to reconnect .
			if(workStatus == WorkStatus.DATA_UPLOAD_STATUS&&(operatingState==BleWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS || operatingState==BleWorkflow.OPERATING_CONNECT_DEVICE)) {
				if (retryCount < 5) {
					//try to reconnect while the connection is broken abnormally  .
					workStatus = WorkStatus.FREE_STATUS;
					// The reconnecting flag is set on the connection before its GATT is
					// disconnected and closed.
					gattConnection.setReconnecting(true);
					bluetoothManager.disconnectGatt(gattConnection.getGatt(), macAddress);
					bluetoothManager.closeGatt(gattConnection.getGatt(), macAddress);
					handler.postDelayed(retryRunnable, 1000L);//delay 1000 ms;

				} else {
					// retryCount has reached 5: report disconnected, reset through
					// disconnectDevice, close the GATT and stop the handler thread.
					SdkLogger.log(this, "Warning,failed to reconnect device with mac=" + macAddress + " ;count=" + retryCount, 3);
					if(connectState!=DeviceConnectState.DISCONNECTED)
						updateConnectState(DeviceConnectState.DISCONNECTED);	    			
					bluetoothManager.releaseGatt(gatt);
					disconnectDevice();
					bluetoothManager.closeGatt(gatt,macAddress);
					releaseHandlerThread();		    				    			    		 
				}
			}
			else
			{
				// FREE/FREE means no workflow is running, for example after disconnectDevice has
				// already reset the state. So only the state, the GATT and the thread are cleaned
				// up, and onCancelConnection is not called again.
				if(workStatus == WorkStatus.FREE_STATUS	&& operatingState ==BleWorkflow.OPERATING_FREE )
				{
					// if the device is free status .
					SdkLogger.log(this, "Warning!cancel connection by app..." + getStatusName(), 2);
					if(connectState!=DeviceConnectState.DISCONNECTED)
					{
							updateConnectState(DeviceConnectState.DISCONNECTED);
					}
					bluetoothManager.closeGatt(gatt,macAddress);
					releaseHandlerThread();
				}
				else
				{
					// Any other combination, such as a drop while waiting for data, is logged and
					// reported as an abnormal disconnect before a full reset.
					SdkLogger.log(this,"Error!Abnormal disconnect..."+getStatusName(), 2);	
					ReportLogger.getInstance().logError(macAddress, BleErrorType.ABNORMAL_DISCONNECT_ERROR);
					if(connectState!=DeviceConnectState.DISCONNECTED)
						updateConnectState(DeviceConnectState.DISCONNECTED);
					disconnectDevice();
					bluetoothManager.closeGatt(gatt,macAddress);
					releaseHandlerThread();
				}
			}
		}
		
		/**
		 * The state is stored even when no listener is notified. The listener is called only when
		 * both listener and deviceInfo are set, which connect() does for deviceInfo.
		 */
		private void updateConnectState(DeviceConnectState connectState)
		{
			this.connectState=connectState; 
			if(this.listener!=null&&this.deviceInfo!=null )				 
				this.listener.onConnectStateChanged(connectState,this.deviceInfo.getBroadcastID(),this.deviceInfo.getMacAddress(),this);
		}
		
		
		/**
		 *  read device info from characteristic .
		 * @param characteristic
		 */
	       private void readDeviceInfoCharacteristic(CharacteristicEntry characteristic)
			{
				// A null service or characteristic UUID aborts the whole connection through
				// disconnectDevice. Otherwise the read is only issued here, and its value arrives
				// later through the GATT callback.
				UUID serviceUuid=characteristic.getServiceUuid();				
				if(serviceUuid!=null)
				{
					UUID uuid=characteristic.getCharacteristicUuid();
					if(uuid!=null)
					{
						SdkLogger.log(this,"read characteristic number-"+BleLogFormatter.getShortUuid(uuid)+";from service-"+serviceUuid, 3);							
				    	gattConnection.readCharacteristic(serviceUuid, uuid);
					}
					else
					{						
						SdkLogger.log(this,"failed to read device info from characteristics :"+uuid, 2);
						disconnectDevice();
					}
				}
				else
				{
					SdkLogger.log(this,"failed to read device info from characteristics...", 2);
					disconnectDevice();
				}
			}
			
			/**
			 * Starts the action for one step. Connect, notify and write actions are asynchronous,
			 * so the workflow continues from their callbacks or from handleReceivedData.
			 */
			private void dispatchOperatingState(BleWorkflow stateNode)
			{				
				
				switch(stateNode) {
				case OPERATING_CONNECT_DEVICE:
					// The connection result comes back through the GattConnection's own callback,
					// which is wired to connectionCallback.
					bluetoothManager.connect(macAddress, gattConnection.getGattCallback());
					break; 
				case OPERATING_READ_DEVICE_INFO:		 
					// The device-info step does nothing here: it advances straight to the next
					// step and dispatches that one.
					dispatchOperatingState(this.getNextOperatingStep());
					break;
				case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
					// The first entry is taken off with remove(), and both gating flags are
					// cleared so processNextNotify again waits for notifications and the auth
					// packet.
					if(notifyQueue!=null)
					{
						this.authFinished=false;
						this.notifyFinished=false;
						this.currentNotifyCharacteristic=(CharacteristicEntry)notifyQueue.remove();
						enableCharacteristicNotify(currentNotifyCharacteristic);
					}
				break;
				case OPERATING_WAITING_TO_RECEIVE_DATA:
					SdkLogger.log(this,"waiting to receive the measure data ...", 2);
					break;
				case OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT:
					// peek() keeps the packet at the head. getNextResponsePacket later removes it
					// as currentResponse.
					currentResponse=(ResponsePacket)responseQueue.peek();	
					sendResponsePacket(currentResponse,false );
				break;
				case OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT:
					currentResponse=(ResponsePacket)responseQueue.peek();	
					sendResponsePacket(currentResponse,false );
				break;
				// OPERATING_FREE and any other state that has no case here is treated as a
				// workflow error and disconnects.
				default:
					//当出现工作流错误时，默认为断开设备.
					String message="workflow error!,cancel connection,status="+this.operatingState+" >>> "+this.stepQueue;
					ReportLogger.getInstance().logAction(this.macAddress, BleActionEventType.Warning_Message, true, message, null);
					disconnectDevice();
				break;
				}				
			}

			private void sendResponsePacket(ResponsePacket response,boolean isFromUpgradeDirective)
			{
				// A null or empty packet writes nothing. The responseFinished check below only
				// logs.
				if(response!=null&&response.getData().length()>0)
				{
						byte[] data = CodecUtils.hexCharsToBytes(response.getData().toCharArray());				 
						UUID uuid=response.getUuid();
						// Only packets addressed to this one write characteristic are sent. Any
						// other UUID is logged and dropped without disconnecting.
						if(DeviceUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID.equals(uuid))
						{
							writeCommandToDevice(data);	
						}
						
						else
						{
							SdkLogger.log(this, "Error,failed to write response..reason uuid=" + uuid, 3);
						}											
				}
				if(this.responseFinished)
				{					
					SdkLogger.log(this, "Clear...no packets need to response.....", 3);
				}					
			}		
		
		

		/**
		 *  initialize bluetooth connect instance .
		 * @param address
		 */
		private void initConnection(String address) {

			// A cached entry for the address is reused: its old GATT is closed and its callback is
			// rebound to this workflow. Otherwise a new connection is created and cached under the
			// address.
			ConnectionEntry connectInstance = bluetoothManager.getConnection(address);
			if (connectInstance != null && connectInstance.getGattConnection() != null) {

				SdkLogger.log(this, "Warning,repeat connection with bluetooth obj:" + connectInstance.toString(), 1);
				//disconnect current bluetooth device.
				bluetoothManager.closeGatt(connectInstance.getGattConnection().getGatt(), address);

				gattConnection = connectInstance.getGattConnection();
				gattConnection.setCallback(connectionCallback);

			} else {
				// cache the new connection.
				gattConnection = new GattConnection(connectionCallback);
				connectInstance = new ConnectionEntry();
				connectInstance.setGattConnection(gattConnection);
				connectInstance.setAddress(address);
				// put into connection instance into cache.
				bluetoothManager.addConnection(connectInstance);
			}

		}		
		
		/**
		 * Takes the body hex of a data packet, decodes it to text and uses the first two
		 * characters as the command id. When decoding fails or the text is shorter than two
		 * characters, commandId stays empty for profileFromCode.
		 */
		private void handleWechatPacket(String data,String sn)
		{
			byte[] bytes =  CodecUtils.hexStringToBytes(data);
			String result="";
			String commandId = "";
			if (bytes !=null) {
				 result =WechatProtocal.utf8ToString(bytes);
				 Log.e(logTag, "result=="+result);
				 if(result!=null&&result.length()>=2){
					 commandId = result.substring(0,2); 
					 Log.e(logTag, "commandId=="+commandId);
				 }
				
			}
			List<String> responseList = new ArrayList<String>();
			PacketProfile profile = WechatProtocal.profileFromCode(commandId);	
			// For the PEDOMETER_DATA_C7 profile, the reply carries the current user's weight,
			// height times 100 (for example, 1.75 becomes 175.0) and weekly step target. Without a
			// current user, it falls back to the generic reply built from commandId.
			if(PacketProfile.PEDOMETER_DATA_C7 == profile)
			{
				if(this.deviceManager.getCurrentUser() != null){
					responseList = WechatProtocal.i7PacketResponsePackages(sn,true,WechatProtocal.buildUserInfoCommand("C7", this.deviceManager.getCurrentUser().getWeight(), 100.0F*this.deviceManager.getCurrentUser().getHeight(), this.deviceManager.getCurrentUser().getWeekTargetSteps(),0));
				}else{
					responseList = WechatProtocal.i7PacketResponsePackages(sn,true,commandId);
				}
				handleWechatPackets( responseList );	
				if(listener!=null)
				{
					listener.onPacketReceived(this.deviceInfo,result,profile);
				}
			}else if (WechatProtocal.isSupported(profile)) {
				responseList = WechatProtocal.i7PacketResponsePackages(sn,true,commandId);
				handleWechatPackets( responseList );			
				if(listener!=null)
				{
					listener.onPacketReceived(this.deviceInfo,result,profile);
				}
			}else {
				SdkLogger.log(this, "Error,failed to parse wechat pedometer data..."+data, 1);
			}
			

		}


		/**
		 * write pedometer stream wechat data packet into response queue.
		 * @param junkPackets
		 * @param uuid
		 */
		 private void enqueueResponsePackets(String junkPackets,UUID uuid) {
				// maxLength is doubled because the data is a hex string. For example, 100
				// characters give count=2 and extra=20, producing chunks [0,40), [40,80) and
				// [80,100). Null or empty input adds nothing and leaves responseFinished
				// unchanged.
				int maxLength=20;
				if(junkPackets!=null&&junkPackets.length()>0)
				{
					if(junkPackets!=null&&junkPackets.length()>0)
					{
						int count=junkPackets.length()/(2*maxLength);
						int extra=junkPackets.length()%(2*maxLength);
						for(int i=0;i<count;i++)
						{
							responseFinished=false;
							String temp=junkPackets.substring((2*maxLength)*i,(2*maxLength)*i+(2*maxLength));
							ResponsePacket response=new ResponsePacket();
							response.setData(temp);
							response.setUuid(uuid);
							responseQueue.add(response);
							SdkLogger.log(this, "put response packet to queue:"+response.toString(), 3);
						}
						
						if(extra>0)
						{
							responseFinished=false;
							String temp=junkPackets.substring((2*maxLength)*count,junkPackets.length());
							ResponsePacket response =new ResponsePacket();
							response.setData(temp);
							response.setUuid(uuid);
							responseQueue.add(response);
							SdkLogger.log(this, "put response packet to queue:"+response.toString(), 3);
						}
					}					
				}				
			}
		 
		 private void handleWechatPackets( List<String> datas)
		 {
			 if(datas!=null && datas.size()>0 )
			 {
				 for(int i=0;i<datas.size();i++)
				 {
					 // Any '[' and ']' characters are stripped from each entry. Each entry is
					 // chunked separately, so no chunk spans two entries.
					 String temp = datas.get(i).toString().replace("[", "").replace("]", "");
					 this.enqueueResponsePackets(temp,DeviceUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID );
				 }
			 }
		 }

	   	/**
	   	 * Stores a read value in deviceInfo, choosing the field by comparing serviceUuid with the
	   	 * DeviceUuids constants. deviceInfo must be non-null, and an unmatched UUID is ignored.
	   	 */
	   	private void handleDeviceInfo(UUID uuid,UUID serviceUuid,byte[] data)
	   	{
				if(serviceUuid.equals(DeviceUuids.DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID ))
				{
					this.deviceInfo.setManufactureName(BleLogFormatter.bytesToString(data));
					SdkLogger.log(this, "Device information-ManufactureName-"+BleLogFormatter.bytesToString(data), 2);
				}
				else if(serviceUuid.equals(DeviceUuids.DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID  ))
				{					
					// An empty model string leaves the previous model number in place.
					if(BleLogFormatter.bytesToString(data)!=null&&BleLogFormatter.bytesToString(data).length()>0)
					{
						this.deviceInfo.setModelNumber(BleLogFormatter.bytesToString(data));
						SdkLogger.log(this, "Device information-ModelNumber-"+BleLogFormatter.bytesToString(data), 2);
					}
				}
				else if(serviceUuid.equals(DeviceUuids.DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID))
				{
					// The serial-number branch only logs the existing id and serial number; it
					// stores nothing.
					SdkLogger.log(this, "Device information-DeviceId-"+this.deviceInfo.getDeviceId()+";DeviceSn-"+this.deviceInfo.getDeviceSn(), 2);
				}
				else if(serviceUuid.equals(DeviceUuids.DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID))
				{
					this.deviceInfo.setHardwareVersion( BleLogFormatter.bytesToString(data));
					SdkLogger.log(this, "Device information-HardwareVersion-"+BleLogFormatter.bytesToString(data), 2);
				}
				else if(serviceUuid.equals(DeviceUuids.DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID))
				{
					String temp=BleLogFormatter.bytesToString(data);
					this.deviceInfo.setFirmwareVersion(temp);
					// Uses the firmware version just set above, so the order of these two lines
					// matters.
					this.maxUserQuantity=BleLogFormatter.getMaxUserQuantity(this.deviceInfo.getFirmwareVersion(),this.deviceInfo.getDeviceType());
					this.deviceInfo.setMaxUserQuantity(this.maxUserQuantity);
					SdkLogger.log(this, "Device information-FirmwareVersion-"+BleLogFormatter.bytesToString(data), 2);
				}
				else if(serviceUuid.equals(DeviceUuids.DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID))
				{
					this.deviceInfo.setSoftwareVersion( BleLogFormatter.bytesToString(data));
					SdkLogger.log(this, "Device information-SoftwareVersion-"+BleLogFormatter.bytesToString(data), 2);
				}else if(serviceUuid.equals(DeviceUuids.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID)){
					System.err.println("unhandle device info==="+BleLogFormatter.formatBytes(data));
				}
	   		}	
	   	/**
	   	 * sync the writing flag to avoid thread unsafety.
	   	 */
	   	 private void setWritingCommand(boolean isWriting,String status)
		   {
		   	
		   	// Locks on this instance, the same monitor any other synchronized code on this object
		   	// would use.
		   	synchronized(this)
		   	{
		   		SdkLogger.log(this, "WSH >>is writing command:"+isWriting+" ;status:"+status, 3);
		   		this.isWritingCommand=isWriting;
		   	}	   	
		   } 
		   /**
		    *  write the command to the wechat write characteristic, if write failure, cancel the connection.
		    * @param resonseValue
		    */
		   private void writeCommandToDevice( byte[] resonseValue)
		   {
			   // Null or empty data counts as a write failure and tears down the connection.
			   if(resonseValue==null || resonseValue.length<=0)
			   {
					handleWriteFailure();
					return ;
			   }
			   // A false return from writeCharacteristic disconnects. A true return only means the
			   // write was issued, so the flag stays set until a later callback clears it.
			   if(! gattConnection.writeCharacteristic(DeviceUuids.PEDOMETER_SERVICE_UUID_WECHAT,DeviceUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID,resonseValue))
			   {
				    handleWriteFailure();
			   }
			   else
			   {
				   setWritingCommand(true, "writeCommandToDevice" );
			   }   
		   }	     

        
		 /**
		  * Decides per characteristic whether and how to subscribe. Enabling is asynchronous,
		  * while skipped characteristics move straight on through processNextNotify.
		  */
		 private void  enableCharacteristicNotify(CharacteristicEntry characteristic)
			{
			UUID serviceUuid=characteristic.getServiceUuid();				
			if(serviceUuid!=null)
			{
				UUID uuid=characteristic.getCharacteristicUuid();
				if(uuid!=null)
				{
					String character = BleLogFormatter.getShortUuid(uuid);
					if(character!=null&&character.length()>0)
					{
								// Characteristics on this service are enabled only when
								// serviceType is ALL or CALL_SERVICE. connect() always sets ALL.
								if(serviceUuid.equals(DeviceUuids.PEDOMETER_ANCS_SERVICE_UUID))
								{
									 if(this.serviceType == GattServiceType.ALL||this.serviceType == GattServiceType.CALL_SERVICE)
									 {
									 SdkLogger.log(this, "enable service's characteristic-"+BleLogFormatter.getShortUuid(uuid), 2);
										 gattConnection.setCharacteristicNotification(serviceUuid, uuid,true);
										 	gattConnection.writeNotificationDescriptor(serviceUuid, uuid,DeviceUuids.DESCRIPTOR_UUID );
									 }
									 else
									 {
										 SdkLogger.log(this, "no enable this characteristic-"+character+";next....", 3);
										 processNextNotify();
									 }
								}
							   else if(this.serviceType == GattServiceType.ALL||this.serviceType == GattServiceType.USER_DEFINED)
							   {
								   // a501 and fec8 get the notification descriptor, while a503 to
								   // a508 get the indication descriptor.
								   if(character.equalsIgnoreCase("a501") || 
									 character.equalsIgnoreCase("fec8") )
								   {
									 SdkLogger.log(this, "enable service's characteristic-"+BleLogFormatter.getShortUuid(uuid), 2);
									 gattConnection.setCharacteristicNotification(serviceUuid, uuid,true);
									 	gattConnection.writeNotificationDescriptor(serviceUuid, uuid,DeviceUuids.DESCRIPTOR_UUID );										
								   }
								   else if(character.equalsIgnoreCase("a503") || 
								    character.equalsIgnoreCase("a504") ||	
								    character.equalsIgnoreCase("a505") ||
								    character.equalsIgnoreCase("a506") ||
								    character.equalsIgnoreCase("a507") ||
								    character.equalsIgnoreCase("a508")
									)
								   {
									 SdkLogger.log(this, "enable service's characteristic-"+BleLogFormatter.getShortUuid(uuid), 2);
									 gattConnection.setCharacteristicNotification(serviceUuid, uuid,true);
									 	gattConnection.writeIndicationDescriptor(serviceUuid, uuid,DeviceUuids.DESCRIPTOR_UUID,true );										
								   }
								  
								   else
								   {
									   // Any other short UUID is only logged; processNextNotify is
									   // not called here.
									   SdkLogger.log(this,"failed to set notify with :"+uuid, 2);	
								   }
								}
							   else
							   {
								   SdkLogger.log(this, "no enable this characteristic-"+character+";next....", 3);
								   processNextNotify();
							   }
					}					
					else
					{
						// An empty short UUID is only logged and does not disconnect.
						SdkLogger.log(this,"failed to get characteristics :"+character, 2);
					}					
				}
				else
				{						
					SdkLogger.log(this,"failed to open current characteristics of channel:"+uuid, 2);
					disconnectDevice();
				}
			}
			else
			{
				SdkLogger.log(this,"failed to open current characteristics of channel ", 2);
				disconnectDevice();
			}
		}	  
		 /**
		  * 处理从设备过来的所有包
		  * @param value
		  */
		 private void  handleReceivedData(String value){
			 // After spaces are removed, the frame is read as hex: characters 4-8 are the total
			 // length in bytes including an 8-byte header, 8-12 the type, 12-16 the sequence
			 // number, and the body starts at 16. Characters 0-4 are not read.
			 String hexValue = value.replace(" ","");    
			    if(hexValue.length()<16)
			    {
			    	SdkLogger.log(this, "Error,failed to parse packet with invalid length:"+hexValue, 1);
			    	return;
			    }
			    // A non-hex character in these fields makes Integer.valueOf throw
			    // NumberFormatException, which is not caught here.
			    int type=Integer.valueOf(hexValue.substring(8,12),16);// packet type
			    Log.i(logTag, "type="+type);
			    String sn=hexValue.substring(12,16);
			    int length=Integer.valueOf(hexValue.substring(4,8),16);
			    // For example, length 0x000C (12) gives bodyEnd = 16 + (12-8)*2 = 24, so the body
			    // is 8 hex characters.
			    int bodyEnd=16+(length-8)*2;
			    if(length<8 || bodyEnd>hexValue.length())
			    {
			    	SdkLogger.log(this, "Error,failed to parse packet with invalid length:"+hexValue, 1);
			    	return;
			    }
			    String body=hexValue.substring(16,bodyEnd);
			    List<String> responseList = new ArrayList<String>();
			      
			      switch (type) {
						// Auth packet: queue its replies and set authFinished. Only if
						// notifications already finished is the step advanced here; otherwise
						// processNextNotify advances once they finish.
						case 10001:
							responseList = WechatProtocal.decPacket0( sn );
							if (responseList!=null&&responseList.size()>0 )
							{
								   this.handleWechatPackets(responseList);
								   this.authFinished = true;
									 if(this.notifyFinished && operatingState == BleWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS  )
									 {
										 operatingState=this.getNextOperatingStep(); //notify 发送完成
										 if( operatingState == BleWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT )
										 {
											    currentResponse=(ResponsePacket)responseQueue.peek();	
												sendResponsePacket(currentResponse,false );
										 }
									 }
								   
							}							
							 
							else
							{
								// An auth packet that yields no replies ends the connection.
								String message="done of auth,cancel connection,status="+this.operatingState+" >>> "+this.stepQueue;
								ReportLogger.getInstance().logAction(this.macAddress, BleActionEventType.Warning_Message, true, message, null);
								disconnectDevice();
							}								
							break;
						// Data packet: an init-response step first advances, typically into the
						// waiting state. Data is handled and answered only while waiting; in any
						// other state the connection is cancelled.
						case 10002:
							if(this.operatingState == BleWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT)
							{
								this.operatingState=this.getNextOperatingStep();
							}
							 if(this.operatingState==BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA)
							{
								 this.handleWechatPacket(body,sn);
								 currentResponse=(ResponsePacket)responseQueue.peek();
								 sendResponsePacket(currentResponse,false );
							}
							 else
							 {
								//  unsupport , disconnect
								 
								String message="done of receive data,cancel connection,status="+this.operatingState+" >>> "+this.stepQueue;
								 ReportLogger.getInstance().logAction(this.macAddress, BleActionEventType.Warning_Message, true, message, null);
								 disconnectDevice();
							 }							
							break;
						case 10003:
						    //tell client has been init
							updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);
							responseList =  WechatProtocal.decPacket2( sn );
							if (responseList!=null&&responseList.size()>0 )
							{
								this.initialized = true;
							    this.handleWechatPackets(responseList);
							    if(this.operatingState == BleWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT)
								 {
									   // Re-dispatching the init-response step sends the head of
									   // responseQueue.
									   dispatchOperatingState(operatingState);
								 }								
							}							 
							else
							{
								String message="done of init,cancel connection,status="+this.operatingState+" >>> "+this.stepQueue;
								ReportLogger.getInstance().logAction(this.macAddress, BleActionEventType.Warning_Message, true, message, null);
								disconnectDevice();
							}							
							// Packet types other than 10001, 10002 and 10003 fall through the
							// switch and are ignored.
							break;
                    }
		 }
		
		 /**
		  *  get next response packet from response queue.
		  * @return
		  */
		   final ResponsePacket getNextResponsePacket()
		   {
			   ResponsePacket response=null;
			   if(this.responseQueue!=null)
			   {
				   // Drops the packet just written, then peeks at its successor. It returns null
				   // both when the queue is null and when it is drained, but only a drained queue
				   // sets responseFinished.
				   this.responseQueue.remove(this.currentResponse);
				   this.currentResponse=(ResponsePacket)this.responseQueue.peek();
				   if(currentResponse!=null)
				   {
					   SdkLogger.log(this, "next response package is :"+this.currentResponse, 3);
					   response=this.currentResponse;
				   }
				   else
				   {
					   SdkLogger.log(this, "Done,no next response package to write ....", 1);
					   this.responseFinished=true;
				   }
			   }
			   return response;
		   }

		   /**
		    *  get next operating step from step queue .
		    * @return
		    */
		   final BleWorkflow getNextOperatingStep()
		   {			   
			   BleWorkflow step=null;
			   if(this.stepQueue!=null && ! stepQueue.isEmpty())
			   {				  
				   // connect() took the first step off with remove(), so the first call's
				   // remove(currentStep) is a no-op. For example, with [S1, S2, S3] and S1
				   // current, the first call returns S2's state and the second removes S2 and
				   // returns S3's. This also sets operatingState as a side effect.
				   this.stepQueue.remove(this.currentStep);
				   this.currentStep=(WorkflowStep)stepQueue.peek();
				   if(this.currentStep!=null)
				   {	
					    this.operatingState=this.currentStep.getOperatingState();
					    SdkLogger.log(this, "next step is :"+this.operatingState, 3);
					    step=this.operatingState;
				   }
				   else
				   {			
						 SdkLogger.log(this,"Failed to get next operating directive by "+this.currentStep, 1);						 
				   } 
			   }
			   else
			   {
				   // An empty queue returns null without touching operatingState, but callers that
				   // assign the result then hold null.
				   SdkLogger.log(this,"Failed to get next operating directive for null...", 1);				   
			   }
			   return step;
		   }
		   
		   /**
		    *  get next unread device info characteristic form queue .
		    * @return
		    */
		   final CharacteristicEntry getNextDeviceInfoCharacteristic()
		   {			   
			   CharacteristicEntry notify=null;
			   if(this.deviceInfoQueue!=null && ! deviceInfoQueue.isEmpty())
			   {				  
				   // Same advance-by-remove-then-peek pattern as the step queue. Reaching the end
				   // sets deviceInfoFinished.
				   this.deviceInfoQueue.remove(this.currentDeviceInfoCharacteristic);
				   this.currentDeviceInfoCharacteristic=(CharacteristicEntry)deviceInfoQueue.peek();
				   if(this.currentDeviceInfoCharacteristic!=null)
				   {	
					    this.currentDeviceInfoUuid=this.currentDeviceInfoCharacteristic.getCharacteristicUuid();
					    SdkLogger.log(this, "next device info characteristic is :"+BleLogFormatter.getShortUuid(this.currentDeviceInfoUuid), 2);
					    notify=this.currentDeviceInfoCharacteristic;
				   }
				   else
				   {			
						 SdkLogger.log(this,"Done,no next device info characteristic to read ....", 2);
						 this.deviceInfoFinished=true;
				   } 
			   }
			   else
			   {
				   if(this.deviceInfoCount==1)
				   {
					   SdkLogger.log(this,"Done,no next device info characteristic to read ....", 2);
					   this.deviceInfoFinished=true;
				   }
				   else
				   {
					   SdkLogger.log(this,"next device info characteristic is null...", 1);
				   }				  
			   }
			   return notify;
		   }
		   /**
		    * 获取下一个需要设置通知的UUID
		    * @return
		    */		   
		   private CharacteristicEntry getNextNotifyCharacteristic()
		   {			   
			   CharacteristicEntry notify=null;
			   if(this.notifyQueue!=null && ! notifyQueue.isEmpty())
			   {				  
				   // dispatchOperatingState already removed the first entry, so with [A, B, C] the
				   // calls return B, then C, then null, and the null call sets notifyFinished.
				   this.notifyQueue.remove(this.currentNotifyCharacteristic);
				   this.currentNotifyCharacteristic=(CharacteristicEntry)notifyQueue.peek();
				   if(this.currentNotifyCharacteristic!=null)
				   {	
					    this.currentNotifyUuid=this.currentNotifyCharacteristic.getCharacteristicUuid();
					    SdkLogger.log(this, "next set notify characteristic is :"+this.currentNotifyUuid, 3);
					    notify=this.currentNotifyCharacteristic;
				   }
				   else
				   {			
						 SdkLogger.log(this,"Done,no next characteristic to set notify ....", 1);
						 this.notifyFinished=true;
				   } 
			   }
			   else
			   {
				   if (this.notifyCount==1)
				   {
					   SdkLogger.log(this,"Done,no next characteristic to set notify ....", 1);
					   this.notifyFinished=true;
				   }
				   else
				   {
					   SdkLogger.log(this,"next set notify characteristic is null...", 1);
				   }				  
			   }
			   return notify;
		   }
		  
		   /**
		    * reset the connect state.
		    */
		   final void disconnectDevice()
		   {
			   // Notifies the manager, clears the retry count and resets the state. The handler
			   // thread is left running.
			   this.deviceManager.onCancelConnection(this.macAddress);
			   this.retryCount=0;
			   resetState(); 			   
		   }
		   
			private void resetState() 
			{
				String message="cancel device connection with status="+getStatusName();
				ReportLogger.getInstance().logAction(this.macAddress, BleActionEventType.Warning_Message, true, message, null);
				SdkLogger.log(this, "stop measure data upload - " + getStatusName(), 1);
				// Returning to FREE/FREE lets connect() accept a new workflow, and sends a later
				// abnormal disconnect into the quiet-close branch. connectState is set directly,
				// so the listener is not told.
				workStatus=WorkStatus.FREE_STATUS;
				operatingState=BleWorkflow.OPERATING_FREE;
				this.connectState=DeviceConnectState.UNKNOWN;		
				if(gatt==null)
				{
					this.bluetoothManager.disconnectAddress(this.macAddress);
				}
				else
				{
					this.bluetoothManager.disconnectGatt(this.gatt, this.macAddress);
				}								
			}	
		   final String getStatusName( )
		   {
			   String name=null;
			   if(this.operatingState!=null)
			   {
				   // For example, OPERATING_FREE becomes "operating/free". The result is null
				   // while operatingState is null.
				   name=this.operatingState.toString().replace('_', '/').replace("XOR", "default").toLowerCase();
			   }
			   return name;
		   }
		  
		   private void handleWriteFailure()
		   {
			   String message="failed to write command to device with status="+getStatusName()+"; protocol="+protocolType;			  
				SdkLogger.log(this, message, 1);
				ReportLogger.getInstance().logAction(this.macAddress, BleActionEventType.Warning_Message, true, message, null);
				disconnectDevice();
		   }
		   final void processNextNotify()
			{
				this.currentNotifyCharacteristic=this.getNextNotifyCharacteristic();
				if(this.currentNotifyCharacteristic!=null)
				{
					this.enableCharacteristicNotify(this.currentNotifyCharacteristic);
				}
				else
				{
					// Advances only once both notifications and auth are done. If the next state
					// is not an auth-response state, it is stored but not dispatched.
					if( this.notifyFinished && this.authFinished && this.operatingState==BleWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS)
					{
						this.operatingState=this.getNextOperatingStep();						
						if( this.operatingState==BleWorkflow.OPERATING_WRITE_AUTH_RESPONSE  || this.operatingState==BleWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT)
						{
							dispatchOperatingState(this.operatingState);
						}	
					}
				}	
			}
		   /**
		    * 在断开设备或者清空队列时，需要做的处理.
		    */
		   @SuppressLint("NewApi") 
			private void releaseHandlerThread() 
			{
				// Removes any pending retry, then quitSafely stops the looper after messages
				// already due. The thread is not restarted by the code shown, so this instance
				// cannot schedule retries afterwards.
				if ( handlerThread!=null) 
				{
					handler.removeCallbacks(retryRunnable);
					SdkLogger.log(this, "clear up handler thread caching on weight scale handler,now....", 3);
					String message="clear up handler thread caching on weight scale handler,now....";
					ReportLogger.getInstance().logAction(this.macAddress, BleActionEventType.Warning_Message, true, message, null);
					
					handlerThread.quitSafely();
				}
			}
		   
			final void cancelRetry() 
			{
				// handler is null when the constructor received a null context.
				if(handler!=null)
				{
					handler.removeCallbacks(retryRunnable);
				}			
			}
		   
		   /**
		    * Resets local state at once; the GATT disconnect itself completes asynchronously.
		    */
		   public void requestDisconnect() 
			{
				SdkLogger.log(this, "send disconnect request from app now.... ", 1);
				ReportLogger.getInstance().logAction(this.macAddress, BleActionEventType.Request_Disconnect, true, "send disconnect request from app now.... ", null);
				disconnectDevice();						
			}
		   
		    /**
		    * initial connect storage.when data stream comes in to read value.
		    * @param deviceInfo
		    * @param address
		    * @param operateFlow
		    */
			public void connect( LsDeviceInfo deviceInfo,String address,Queue operateFlow) 
			{
				// Starts a workflow only when address and operateFlow are non-null and nothing is
				// running. deviceInfo must also be non-null, since its MAC address is read to
				// register gattCallback.
				if (address != null && operateFlow != null&&workStatus==WorkStatus.FREE_STATUS) 
				{
					this.connected = false;
					this.gatt = null;
					initConnection(address);
					dataParser.setMacAddress(address);
					// A fresh queue drops any replies left over from a previous session.
					responseQueue=new LinkedList();
					deviceManager.registerCallback(deviceInfo.getMacAddress(), gattCallback); 
					this.serviceType = GattServiceType.ALL;
					workStatus=WorkStatus.DATA_UPLOAD_STATUS;
					this.deviceInfo=deviceInfo;
					this.stepQueue=operateFlow;
					this.notifyFinished=false;
					setWritingCommand(false, "connect deivce" );
					this.macAddress = address;
					SdkLogger.log(this, "upload address - "+macAddress, 1);
					this.initialized=false;
					// The first step is removed rather than peeked. See getNextOperatingStep for
					// how this shapes later advances.
					currentStep=(WorkflowStep)stepQueue.remove();
                    operatingState= (BleWorkflow) currentStep.getOperatingState();
                    dispatchOperatingState(operatingState);                   
				} 
				else 
				{
					// Reached both on null arguments and while a workflow is already running. The
					// log only shows whether the address was null.
					SdkLogger.log(this,"Error,Failed to read measure data,for null..."+(address==null), 1);	
              
				}
			}
			
			
			public void setListener(DeviceWorkflowListener listener) {
				this.listener = listener;
			}
			public DeviceConnectState getConnectState()
			{
				return this.connectState;
			}
			
			public String getBroadcastId()
			{
				// Stays "unknown" until connect() has supplied deviceInfo.
				String id="unknown";
				if(this.deviceInfo!=null)
				{
					id=this.deviceInfo.getBroadcastID();
				}
				return id;	
			}
}
