/*
 * Receives GATT events and drives the owning BleGattManager's connection workflow through fields
 * shared with it. A connect requests service discovery once. Discovery resolves the protocol,
 * builds the service task queue and enables the first task. Each enable confirmation then runs the
 * next task until the queue empties and the next workflow starts. Incoming notifications are
 * routed by service UUID to packet receivers or ANCS handling. Write and read confirmations
 * advance the operation queue or the chain of device info reads. Disconnect, connect-failure and
 * timeout paths each stop the connect timer before handing off to handleGattDisconnect.
 */
package com.calrovia.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.os.Message;

import com.calrovia.ble.ancs.AncsParser;
import com.calrovia.ble.bean.Voltage;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.core.gatt.BaseGattCallback;
import com.calrovia.ble.core.gatt.GattTask;
import com.calrovia.ble.log.BleEventReporter;
import com.calrovia.ble.log.BleLogger;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.log.report.BleErrorType;
import com.calrovia.ble.protocol.PedometerUuids;
import com.calrovia.ble.protocol.ProtocolQueueFactory;
import com.calrovia.ble.protocol.ProtocolResolver;
import com.calrovia.ble.protocol.model.BleOperation;
import com.calrovia.ble.protocol.model.BleStatus;
import com.calrovia.ble.protocol.model.BleWorkflow;
import com.calrovia.ble.util.AlarmTimeUtils;
import com.calrovia.ble.util.BleLogFormatter;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

class GattCallback extends BaseGattCallback {
	final BleGattManager owner;

	GattCallback(BleGattManager gattMgr) {
		this.owner = gattMgr;
	}

	@Override
	public void onGattConnected(BluetoothGatt gatt, int status, int newState) {
		owner.bluetoothGatt = gatt;
		// A connection that arrives while the manager is idle (unknown state, free workflow and
		// free status) is disconnected instead of used.
		if (owner.connectState == DeviceConnectState.UNKNOWN && owner.workflowStatus == BleWorkflow.OPERATING_FREE
				&& owner.bleStatus == BleStatus.FREE_STATUS) {
			// no connection was requested, so drop this one
			owner.connectTimerRunning = false;
			owner.cancelConnectTimer();
			owner.gattClient.disconnectGatt(owner.bluetoothGatt, owner.deviceAddress);
		} else if (owner.serviceDiscoveryStarted == false) {
			// The flag is set before the request, so a repeated connect callback lands in the
			// warning branch rather than asking for discovery again.
			owner.serviceDiscoveryStarted = true;
			owner.gattClient.discoverServices(gatt, owner.deviceAddress);
		} else {
			BleEventReporter.getInstance().reportActionEvent(owner.deviceAddress, BleActionEventType.Warning_Message, true, "no permission to sent discover service request repeatedly...",
					null);
		}
	}

	@Override
	public void onCharacteristicChanged(UUID serviceId, UUID characteristicId, byte[] value) {
		if (serviceId != null && characteristicId != null) {
			if (serviceId.equals(PedometerUuids.PEDOMETER_SERVICE_UUID_A5)) {
				owner.packetReceiver.receivePacket(characteristicId, value, "AA01");
			} else if (serviceId.equals(PedometerUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
				owner.packetReceiver.receiveWechatPacket(characteristicId, value);
			} else if (serviceId.equals(PedometerUuids.PEDOMETER_ANCS_SERVICE_UUID)) {
				// Byte 2 is treated as a tag, so the value needs at least 3 bytes, or 4 for the
				// 0x01 0x00 check. 0xA0 is unpacked and handled, 0x01 followed by 0x00 raises a
				// bind prompt, 0x04 is parsed as an ANCS message, and any other tag is ignored.
				int tag = value[2] & 0xFF;
				if (tag == 0xA0) {
					byte[] data = owner.unpackAncsData(value);
					owner.handleAncsData(data);
					String valueFormat = BleLogFormatter.toHexString(value);
					BleLogger.log(this, "Receive data << " + valueFormat + " >> from：" + BleLogFormatter.formatUuid(characteristicId) + "", 3);
				} else if (value[2] == 0x01 && value[3] == 0x00) {
					BleEventReporter.getInstance().reportBindPrompt(owner.deviceAddress);
				} else {
					if (value[2] == (byte) 0x04) {
						BleLogger.log(this, "data:" + BleLogFormatter.toHexString(value), 3);
						owner.messageListener.onAncsMessage(owner.deviceAddress, AncsParser.getInstance().parse(value));
					}
				}
			}
		}
	}

	@Override
	public void onConnectTimeout() {
		owner.connectTimerRunning = false;
		owner.cancelConnectTimer();
		// A timeout goes through the disconnect path with no gatt and zero state and status.
		owner.handleGattDisconnect(null, 0, 0);
	}

	@Override
	public void onGattDisconnected(BluetoothGatt gatt, int newState, int status) {
		owner.connectTimerRunning = false;
		owner.cancelConnectTimer();
		owner.bluetoothGatt = gatt;
		// Passes null rather than gatt to handleGattDisconnect, unlike onGattConnectFailed, which
		// passes gatt.
		owner.handleGattDisconnect(null, newState, status);
	}

	@Override
	public void onServicesDiscovered(List gattServiceList, Queue servicesTaskList, Queue protocolTaskList) {
		owner.connectTimerRunning = false;
		owner.cancelConnectTimer();
		// There are three ways to fail here: no services, no service tasks, or an unresolved
		// protocol type. Each one ends in handleConnectFailure.
		if (gattServiceList == null || gattServiceList.size() == 0) {
			BleLogger.log(this, "Error,failed to discover service..." + gattServiceList, 1);
			owner.handleConnectFailure();
		} else {
			if (servicesTaskList == null || servicesTaskList.isEmpty()) {
				BleLogger.log(this, "Error,failed to discover notify characteristic..." + gattServiceList.toString(), 1);
				owner.handleConnectFailure();
			} else {
				owner.protocolTaskQueue = protocolTaskList;
				owner.protocolTaskCount = protocolTaskList.size();
				owner.protocolType = ProtocolResolver.getInstance().resolveProtocolType(gattServiceList);
				if (owner.protocolType != ProtocolType.UNKNOWN) {
					// When the device is registered as a WeChat type but the discovered services
					// resolve to A5, the process queue is rebuilt for A5. A call-service or
					// all-service setting is also widened to ALL.
					if ((ProtocolType.WECHAT_CALL_PEDOMETER == owner.deviceProtocolType || ProtocolType.WECHAT_PEDOMETER == owner.deviceProtocolType)
							&& ProtocolType.A5 == owner.protocolType) {
						if (GattServiceType.CALL_SERVICE == owner.enabledServiceType || GattServiceType.ALL == owner.enabledServiceType) {
							owner.enabledServiceType = GattServiceType.ALL;
							BleLogger.log(this, "Warning,reset enable gatt service type  >>>>" + owner.enabledServiceType, 3);
						}
						owner.protocolProcessQueue = ProtocolQueueFactory.createProtocolQueue(owner.protocolType);
						BleLogger.log(this, "Warning,reset the protocol process queue  >>>>", 3);
					}
					owner.serviceTaskQueue = BleLogFormatter.filterTasks(servicesTaskList, owner.protocolType);
					// The count is taken from the unfiltered list, so it can be larger than the
					// filtered queue.
					owner.serviceTaskCount = servicesTaskList.size();
					BleLogger.log(this, "current discovered service-" + BleLogFormatter.formatServices(gattServiceList) + " ;protocol type-" + owner.protocolType, 3);
					// Tasks are consumed from a copy, which leaves serviceTaskQueue intact.
					// remove() throws NoSuchElementException if filtering left no tasks.
					owner.pendingServiceTasks = new LinkedList(owner.serviceTaskQueue);
					// This flag makes onCharacteristicEnabled chain the next service task instead
					// of treating the enable as a standalone event.
					owner.enablingServices = true;
					owner.currentServiceTask = (GattTask) owner.pendingServiceTasks.remove();
					owner.executeServiceTask(owner.currentServiceTask);
				} else {
					BleLogger.log(this, "Error,failed to get device protocol..." + gattServiceList.toString(), 1);
					owner.handleConnectFailure();
				}
			}
		}
	}

	@Override
	public void onGattConnectFailed(BluetoothGatt gatt, int newState, int status) {
		owner.connectTimerRunning = false;
		owner.cancelConnectTimer();
		owner.bluetoothGatt = gatt;
		owner.handleGattDisconnect(gatt, newState, status);
	}

	@Override
	public void onCharacteristicEnabled(UUID serviceId, UUID characteristicId) {
		if (owner.enablingServices) {
			// During the enabling phase, each confirmation starts the next task. A null task means
			// the queue is done and the connection moves to the next workflow.
			owner.currentServiceTask = owner.nextServiceTask();
			if (owner.currentServiceTask != null) {
				owner.executeServiceTask(owner.currentServiceTask);
			} else {
				BleWorkflow workflow = owner.nextWorkflow();
				owner.processWorkflow(workflow);
			}
		} else {
			BleLogger.log(this, "Success to set notify or indicate in characteristic..", 3);
			BleEventReporter.getInstance().reportActionEvent(owner.deviceAddress, BleActionEventType.Enable_Character, true, BleLogFormatter.formatUuid(characteristicId), BleLogFormatter.formatUuid(characteristicId));
			// Outside the enabling phase, a single enable is reported and handled on its own.
			owner.handleCharacteristicEnabled();
			if (serviceId != null && serviceId.equals(PedometerUuids.PEDOMETER_ANCS_SERVICE_UUID)) {
				// When only the call service is enabled and no connection exists yet, the ANCS
				// enable completes the connection and waits for data. Call service availability is
				// flagged whether or not that happens.
				if (owner.connected == false) {
					if (owner.enabledServiceType == GattServiceType.CALL_SERVICE) {
						owner.updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);
						owner.workflowStatus = BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA;
					}
				}
				owner.callServiceAvailable = true;
				if (owner.deviceListener != null) {
					owner.deviceListener.onCallerServiceStateChange(owner.deviceAddress, CallerServiceState.AVAILABLE);
				}
			}

		}
	}

	@Override
	public void onCharacteristicWrite(UUID serviceId, UUID characteristicId, byte value[]) {
		BleLogger.log(this, "write success with status >>>" + owner.describeStatus(), 3);
		// The writing flag is cleared before the next operation is issued.
		owner.updateWritingState(false, "onWriteForCharacteristic");
		if (serviceId.equals(PedometerUuids.PEDOMETER_SERVICE_UUID_A5)) {
			if (owner.workflowStatus == BleWorkflow.OPERATING_WRITE_AUTH_RESPONSE) {
				// A confirmed auth response write completes the A5 handshake: the device is marked
				// connected and the next workflow begins.
				owner.updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);
				BleWorkflow nextWorkflowStatus = owner.nextWorkflow();
				owner.processWorkflow(nextWorkflowStatus);

			} else {
				if (owner.workflowStatus == BleWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA || owner.workflowStatus == BleWorkflow.OPERATING_WAITING_TO_SEND_CALL_MESSAGE) {
					// In the waiting states, the next queued operation runs. A message with arg1 =
					// 2 then hands the written bytes to the handler thread, which reports them to
					// the message listener.
					owner.executeOperation(owner.nextOperation(), false);
					Message message = owner.handler.obtainMessage();
					message.arg1 = 2;
					message.obj = value;
					owner.handler.sendMessage(message);
				}
			}
		} else if (serviceId.equals(PedometerUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
			if (owner.workflowStatus == BleWorkflow.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT) {
				// WeChat auth operations are drained one per write confirmation. When none remain,
				// the workflow advances. The init-response workflow is processed only if an init
				// is pending and it is the next step.
				BleOperation operation = owner.nextOperation();
				if (operation != null) {
					owner.executeOperation(operation, false);
				} else {
					owner.workflowStatus = owner.nextWorkflow();
					if (owner.wechatInitPending) {
						if (owner.workflowStatus == BleWorkflow.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT) {
							owner.processWorkflow(owner.workflowStatus);
						}
					}
				}
			} else {
				owner.executeOperation(owner.nextOperation(), false);
			}
		} else if (serviceId.equals(PedometerUuids.PEDOMETER_ANCS_SERVICE_UUID)) {
			BleLogger.log(this, "Done of write call message to device......", 3);
			owner.messageListener.onCallMessageWritten();
			// After an ANCS write, the listener is told first and then the next operation runs
			// with true.
			owner.executeOperation(owner.nextOperation(), true);
		}
	}

	@Override
	public void onCharacteristicRead(UUID serviceId, UUID characteristicId, byte[] value) {
		// Reads from the ANCS service are parsed as a voltage value. Other reads count only during
		// OPERATING_READ_DEVICE_INFO, where each one is parsed and triggers the next info read.
		if (PedometerUuids.PEDOMETER_ANCS_SERVICE_UUID.equals(serviceId)) {
			// Check flag and voltage values
			String valueString = "value from read characteristic:" + BleLogFormatter.toHexString(value);
			BleLogger.log(this, valueString, 2);
			BleEventReporter.getInstance().reportActionEvent(owner.deviceAddress, BleActionEventType.Warning_Message, true, valueString, null);

			if (owner.voltageListener != null) {
				Voltage voltage = AlarmTimeUtils.parseVoltage(value);
				int flag = voltage.getFlag();
				float voltageValue = voltage.getValue();
				owner.voltageListener.onDeviceVoltageValue(value, flag, voltageValue);
			}
		} else {
			// Get device information, then connect service.
			if (owner.workflowStatus == BleWorkflow.OPERATING_READ_DEVICE_INFO) {
				owner.parseDeviceInfo(serviceId, characteristicId, value);
				owner.deviceInfoTask = owner.nextDeviceInfoTask();
				if (owner.deviceInfoTask != null) {
					owner.readDeviceInfo(owner.deviceInfoTask);
				}
				// This runs once, after the last queued info read while the flag is set.
				else if (owner.waitingDeviceInfo) {
					// The flag is cleared before the listener call, so a later read with an empty
					// queue does not report the info or advance the workflow again.
					owner.waitingDeviceInfo = false;
					if (owner.deviceListener != null) {
						owner.deviceListener.onDeviceInfoUpdate(owner.deviceInfo);
					}
					BleWorkflow nextWorkflowStatus = owner.nextWorkflow();
					owner.processWorkflow(nextWorkflowStatus);
				}
			}
		}
	}

}
