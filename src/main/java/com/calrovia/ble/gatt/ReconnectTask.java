/*
 * Runs one reconnect attempt. It increments and reports the owner's reconnect count, builds a
 * fresh data-receive task queue from the stored device info, then reconnects with the stored
 * config when hasConnectConfig is set or with a plain connectDevice otherwise.
 */
package com.calrovia.ble.gatt;

import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.log.BleEventReporter;
import com.calrovia.ble.log.BleLogger;
import com.calrovia.ble.log.report.BleActionEventType;
import com.calrovia.ble.protocol.ProtocolQueueFactory;

import java.util.Queue;

/*
 * Retry to connect device...
 *
 */
class ReconnectTask implements Runnable {

	final BleGattManager owner;

	ReconnectTask(BleGattManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// reconnect
		owner.reconnectCount++;
		// The count is incremented before logging, so the logged value includes this attempt.
		String logInfo = "reconnect device with count=" + owner.reconnectCount;
		BleLogger.log(this, logInfo, 1);
		BleEventReporter.getInstance().reportActionEvent(owner.deviceAddress, BleActionEventType.Reconnect_Message, true, logInfo, null);
		// A new queue is built for every attempt, so no task state carries over from an earlier
		// attempt.
		Queue reconnectTaskQueue = ProtocolQueueFactory.createTaskQueue(owner.deviceInfo.getProtocolType(), owner.deviceInfo, ManagerStatus.DATA_RECEIVE);
		if (owner.hasConnectConfig) {
			owner.connectWithConfig(owner.deviceAddress, owner.connectConfig, owner.deviceInfo, reconnectTaskQueue, owner.connectOptions);
		} else {
			owner.connectDevice(owner.deviceInfo, owner.deviceAddress, reconnectTaskQueue);
		}
	}
}
