/*
 * Writes the owner's hex-encoded responses to the device one per timer tick, using the owner's
 * commandIndex as a shared cursor. Once the list is exhausted, it marks responses done. If the
 * workflow is one of four command-write states and writing is not blocked, it then flushes any
 * queued commands. Finally it stops both itself and the owner's timer.
 */
package com.calrovia.ble.gatt;

import com.calrovia.ble.log.BleLogger;
import com.calrovia.ble.protocol.model.BleWorkflow;
import com.calrovia.ble.packet.CodecUtils;

import java.util.List;
import java.util.TimerTask;

class CommandSendTask extends TimerTask {

	final CommandWriter owner;

	CommandSendTask(CommandWriter pedometerWriter) {
		this.owner = pedometerWriter;
	}

	@Override
	public void run() {
		if (owner.commandIndex < owner.commandList.size()) {
			// Decodes the hex string at the current cursor into raw bytes.
			byte[] response = CodecUtils.decodeHex(((String) owner.commandList.get(owner.commandIndex)).toCharArray());
			owner.writeResponse(response);
		} else {
			// all responses written, flush the commands queued meanwhile
			BleLogger.log(this, "Done of write command response...", 3);
			owner.responseDone = true;
			if (owner.workflowStatus == BleWorkflow.OPERATING_WRITE_C7_COMMAND_TO_DEVICE || owner.workflowStatus == BleWorkflow.OPERATING_WRITE_CA_COMMAND_TO_DEVICE
					|| owner.workflowStatus == BleWorkflow.OPERATING_WRITE_CE_COMMAND_TO_DEVICE || owner.workflowStatus == BleWorkflow.OPERATING_WRITE_C9_COMMAND_TO_DEVICE) {
				if (owner.hasPendingCommands && owner.writeBlocked == false) {
					if (owner.pendingCommands != null && owner.pendingCommands.size() > 0) {
						for (String data : (List<String>) owner.pendingCommands) {
							owner.writeCommand(data);
						}
						owner.hasPendingCommands = false;
						owner.pendingCommands.clear();
					}
				}
			}
			// Cancelling the timer as well as the task ends all further ticks.
			cancel();
			owner.commandTimer.cancel();
		}

		// Runs on both branches, so the cursor finishes one past the list size.
		owner.commandIndex++;
	}

}
