/*
 * Processes logging and statistics requests for one BLE reporter on the thread of the Looper it is
 * given, so every update to the reporter's counters, maps, pending records and log files happens
 * one message at a time, in arrival order. msg.arg1 picks the operation and msg.obj carries its
 * payload, whose type differs per case; arg2 and the data Bundle are read only by some cases. Case
 * 1 resets statistics and prepares the log files that later cases write to. Case 2 writes the
 * enabled reports and then resets, so those reports hold what was gathered between the two.
 */
package com.calrovia.ble.log.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.business.workflow.BleWorkflow;
import com.calrovia.ble.log.BleLogFiles;
import com.calrovia.ble.log.report.bean.AbnormalDisconnectStatistic;
import com.calrovia.ble.log.report.bean.BleStatistic;
import com.calrovia.ble.log.report.bean.ConnectionFailedStatictic;
import com.calrovia.ble.log.report.bean.ErrorRecord;
import com.calrovia.ble.log.report.bean.ReceiveDataStatistic;
import com.calrovia.ble.utils.LogStateUtils;

import java.util.Date;

class ReportMessageHandler extends Handler {

    /**
     * Owner of every counter, map, pending record and file this handler reads and changes; the
     * handler keeps no state of its own and reaches the reporter's fields directly.
     */
    final BleLogReporter reporter;

    /**
     * The looper decides which thread runs handleMessage, so work posted to this handler from any
     * thread is serialised onto that one thread.
     */
    public ReportMessageHandler(BleLogReporter reporter, Looper looper) {
        super(looper);
        this.reporter = reporter;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null message is ignored, and arg1 values with no matching case fall through the switch
        // and do nothing.
        if (msg == null)
            return;
        switch (msg.arg1) {
            // init report
            case 1:
                // Clears counters left from an earlier session before the new files are prepared.
                reporter.resetStatistics();
                reporter.prepareLogFile(reporter.reportKey);
                if (reporter.logConfig.isStatisticReportEnabled())
                    reporter.createStatisticReport();
                break;
            // dispose report
            case 2:
                if (reporter.logConfig.isStatisticReportEnabled())
                    reporter.writeStatisticSummary();
                if (reporter.logConfig.isErrorReportEnabled())
                    reporter.writeErrorRecords();
                if (reporter.logConfig.isActionLogEnabled())
                    reporter.writeStopServiceLog();
                // The reset comes after the writes, so the summary and error output still see this
                // session's counts.
                reporter.resetStatistics();
                break;
            // statistic event
            case 3:
                BleStatisticType statisticType = (BleStatisticType) msg.obj;
                // A failed scan only bumps a counter: no timestamp, no stored statistic and no
                // listener call.
                if (BleStatisticType.SCAN_FAILED == statisticType) {
                    reporter.scanErrorCount++;
                    break;
                }
                long eventTime = System.currentTimeMillis();
                BleStatistic statistic = reporter.recordStatistic(statisticType, eventTime);
                // The listener is notified only when recordStatistic returns a statistic; a null
                // result is dropped without any callback.
                if (null != statistic) {
                    if (reporter.listener != null)
                        reporter.listener.onStatistic(reporter.deviceInfo.getMacAddress(), statistic,
                                statisticType);
                }
                break;
            // abnormal disconnect
            case 4:
                BleWorkflow workflow = (BleWorkflow) msg.obj;
                if (workflow != null) {
                    // The workflow's toString text is the map key, so disconnects in the same
                    // workflow state share one counter; for example, two disconnects in the same
                    // state leave one entry with count 2.
                    String abnormalStatue = workflow.toString();
                    if (abnormalStatue != null) {
                        BleStatistic ads = reporter.findStatistic(abnormalStatue, BleStatisticType.ABNORMAL_DISCONNECT, false);
                        if (null != ads) {
                            AbnormalDisconnectStatistic abs = (AbnormalDisconnectStatistic) ads;
                            abs.setCount(abs.getCount() + 1);
                            // The updated object is removed and put back under the same key, and
                            // the listener then receives the running total.
                            reporter.abnormalDisconnectStatistics.remove(abnormalStatue);
                            reporter.abnormalDisconnectStatistics.put(abnormalStatue, abs);
                            if (reporter.listener != null)
                                reporter.listener.onStatistic(reporter.deviceInfo.getMacAddress(), abs,
                                        BleStatisticType.ABNORMAL_DISCONNECT);
                        } else {
                            // The first disconnect seen in this state starts at count 1.
                            AbnormalDisconnectStatistic abs = new AbnormalDisconnectStatistic();
                            abs.setAbnormalState(abnormalStatue);
                            abs.setCount(1);
                            reporter.abnormalDisconnectStatistics.put(abnormalStatue, abs);
                            if (reporter.listener != null)
                                reporter.listener.onStatistic(reporter.deviceInfo.getMacAddress(), abs,
                                        BleStatisticType.ABNORMAL_DISCONNECT);
                        }
                    }
                }
                break;
            // connection failed
            case 5:
                StatisticMessage connectionProfile = (StatisticMessage) msg.obj;
                int connectStatus = connectionProfile.getConnectStatus();
                int newConnectStatus = connectionProfile.getNewConnectStatus();
                StringBuffer stateChanged = new StringBuffer();
                // The key joins the old and new status with a dash, e.g. connectStatus 133 and
                // newConnectStatus 0 give 133-0, so each distinct transition is counted
                // separately.
                stateChanged.append(connectStatus).append("-").append(newConnectStatus);
                String connectionState = stateChanged.toString();
                BleStatistic cfs = reporter.findStatistic(connectionState, BleStatisticType.CONNECTION_FAILED, false);
                if (null != cfs) {
                    ConnectionFailedStatictic cfstat = (ConnectionFailedStatictic) cfs;
                    cfstat.setCount(cfstat.getCount() + 1);
                    reporter.connectionFailedStatistics.remove(connectionState);
                    reporter.connectionFailedStatistics.put(connectionState, cfstat);
                    if (reporter.listener != null)
                        reporter.listener.onStatistic(reporter.deviceInfo.getMacAddress(), cfstat,
                                BleStatisticType.CONNECTION_FAILED);
                } else {
                    ConnectionFailedStatictic cfstat = new ConnectionFailedStatictic();
                    cfstat.setConnectStatus(connectStatus);
                    cfstat.setNewConnectStatus(newConnectStatus);
                    cfstat.setCount(1);
                    reporter.connectionFailedStatistics.put(connectionState, cfstat);
                    if (reporter.listener != null)
                        reporter.listener.onStatistic(reporter.deviceInfo.getMacAddress(), cfstat,
                                BleStatisticType.CONNECTION_FAILED);
                }
                break;
            // normal data received
            case 6:
                StatisticMessage handler = (StatisticMessage) msg.obj;
                StringBuffer keyPrefix = new StringBuffer();
                // The key is NormalData- plus the packet code, e.g. code 12 gives NormalData-12,
                // so one entry tracks each packet code.
                keyPrefix.append("NormalData").append("-").append(handler.getPacketCode());
                String normalDataKey = keyPrefix.toString();
                eventTime = System.currentTimeMillis();
                BleStatistic rds = reporter.findStatistic(normalDataKey, BleStatisticType.START_RECEIVE_DATA,
                        true);
                if (null != rds) {
                    ReceiveDataStatistic rdstat = (ReceiveDataStatistic) rds;
                    // On STOP_RECEIVE_DATA the count rises, the end time is set and the incoming
                    // source data is appended after a comma, e.g. stored a plus incoming b becomes
                    // a,b; an empty stored value gets no leading comma.
                    if (BleStatisticType.STOP_RECEIVE_DATA ==
                            handler.getStatisticType()) {
                        rdstat.setCount(rdstat.getCount() + 1);
                        rdstat.setEndTime(eventTime);
                        StringBuffer data = new StringBuffer();
                        if (rdstat.getSourceData() != null && rdstat.getSourceData().length() > 0) {
                            data.append(rdstat.getSourceData());
                            data.append(",");
                        }
                        data.append(handler.getSourceData());
                        rdstat.setSourceData(data.toString());
                    } else if (BleStatisticType.START_RECEIVE_DATA == handler
                            .getStatisticType()) {
                        // A repeated START only raises the count; any other statistic type leaves
                        // the entry unchanged but still reaches the listener.
                        rdstat.setCount(rdstat.getCount() + 1);
                    }
                    reporter.normalDataStatistics.remove(normalDataKey);
                    reporter.normalDataStatistics.put(normalDataKey, rdstat);
                    if (reporter.listener != null) {
                        reporter.listener.onStatistic(reporter.deviceInfo.getMacAddress(), rdstat,
                                handler.getStatisticType());
                    }
                } else {
                    // The first message for a packet code stores a new entry with only the packet
                    // type and start time set, whatever its statistic type, and the listener is
                    // told with the incoming type.
                    ReceiveDataStatistic rdstat = new
                            ReceiveDataStatistic();
                    rdstat.setPacketType(handler.getPacketCode());
                    rdstat.setStartTime(eventTime);
                    reporter.normalDataStatistics.put(normalDataKey, rdstat);
                    if (reporter.listener != null) {
                        reporter.listener.onStatistic(reporter.deviceInfo.getMacAddress(), rdstat,
                                handler.getStatisticType());
                    }
                }
                break;
            // abnormal data received
            case 7:
                StatisticMessage statisticMsg = (StatisticMessage) msg.obj;
                StringBuffer abnormalKeyPrefix = new StringBuffer();
                // Abnormal data uses its own key prefix and map, so the same packet code can be
                // counted as both normal and abnormal.
                abnormalKeyPrefix.append("AbnormalData").append("-").append(statisticMsg.getPacketCode());
                eventTime = System.currentTimeMillis();
                String abnormalKey = abnormalKeyPrefix.toString();
                BleStatistic ads = reporter.findStatistic(abnormalKey,
                        BleStatisticType.START_RECEIVE_DATA, false);
                if (null != ads) {
                    ReceiveDataStatistic abdstat = (ReceiveDataStatistic) ads;
                    // Each repeat raises the count and moves the end time forward, while the first
                    // occurrence records only the start time; the listener is always given
                    // ABNORMAL_DATA here.
                    abdstat.setCount(abdstat.getCount() + 1);
                    abdstat.setEndTime(eventTime);
                    reporter.abnormalDataStatistics.remove(abnormalKey);
                    reporter.abnormalDataStatistics.put(abnormalKey, abdstat);
                    if (reporter.listener != null) {
                        reporter.listener.onStatistic(reporter.deviceInfo.getMacAddress(), abdstat,
                                BleStatisticType.ABNORMAL_DATA);
                    }
                } else {
                    ReceiveDataStatistic abdstat = new
                            ReceiveDataStatistic();
                    abdstat.setPacketType(statisticMsg.getPacketCode());
                    abdstat.setStartTime(eventTime);
                    reporter.abnormalDataStatistics.put(abnormalKey, abdstat);
                    if (reporter.listener != null) {
                        reporter.listener.onStatistic(reporter.deviceInfo.getMacAddress(), abdstat,
                                BleStatisticType.ABNORMAL_DATA);
                    }
                }
                break;
            // action event
            case 8:
                BleActionEventType eventType = (BleActionEventType) msg.obj;
                if (BleActionEventType.Start_SDK == eventType) {
                    // Start_SDK marks the SDK as started, writes two blank lines, the start time,
                    // a dashed rule and the column header to the action log, then logs a
                    // Start_Service action through the reporter.
                    reporter.sdkStarted = true;
                    reporter.sdkStartTime = System.currentTimeMillis();
                    reporter.writeLine(reporter.actionLogFile, "\r\n\r\n");
                    StringBuffer startTime = new StringBuffer();
                    startTime.append("Start Time").append(":").append(reporter.dateFormat.format(
                            new Date(reporter.sdkStartTime)));
                    reporter.writeLine(reporter.actionLogFile, startTime.toString());
                    reporter.writeLine(reporter.actionLogFile, "------------------------------------");
                    reporter.writeLine(reporter.actionLogFile, BleLogFormatter.formatHeader());
                    reporter.logActionEvent(BleActionEventType.Start_Service, true, null, null);
                } else {
                    // serviceStopped is updated before the pending record is formatted, so a line
                    // flushed by this event already carries the new service state.
                    if (BleActionEventType.Start_Service == eventType) {
                        reporter.serviceStopped = false;
                    } else if (BleActionEventType.Stop_Service == eventType) {
                        reporter.serviceStopped = true;
                    }
                    // A boolean missing from the Bundle reads as false and missing strings read as
                    // null.
                    boolean isSuccess = msg.getData().getBoolean("isSuccess");
                    String sourceData = msg.getData().getString("sourceData");
                    String dataType = msg.getData().getString("dataType");
                    // Only one action record is held pending; it is written to the action log when
                    // an event arrives that cannot merge into it.
                    if (null == reporter.actionRecord) {
                        reporter.actionRecord = BleLogFormatter.createActionRecord(eventType, isSuccess,
                                sourceData, dataType);
                    } else {
                        if (BleActionEventType.Start_Scan == eventType || BleActionEventType.Stop_Scan ==
                                eventType || BleActionEventType.Connect_Device == eventType) {
							/*
							 * Scan device and connect device events for multiple scan/multiple connections   
							 */
                            if (reporter.actionRecord.getEventType() ==
                                    eventType) {
                                // Consecutive events of the same scan or connect type merge into
                                // the pending record, raising its count by one per repeat instead
                                // of writing a line each time.
                                int c = reporter.actionRecord.getCount() + 1;
                                reporter.actionRecord.setCount(c);
                            } else {
                                reporter.writeLine(reporter.actionLogFile, BleLogFormatter.formatActionRecord(
                                        reporter.actionRecord, reporter.serviceStopped));
                                reporter.actionRecord = BleLogFormatter.createActionRecord(eventType, isSuccess,
                                        sourceData, dataType);
                            }
                        } else {
                            // Every other event type flushes the pending record and becomes the
                            // new pending one, even when it repeats the previous type.
                            reporter.writeLine(reporter.actionLogFile, BleLogFormatter.formatActionRecord(
                                    reporter.actionRecord, reporter.serviceStopped));
                            reporter.actionRecord = BleLogFormatter.createActionRecord(eventType, isSuccess,
                                    sourceData, dataType);
                        }
                    }
					/*
					Once the service has stopped, the Gatt close event is written right away
					 */
                    if (BleActionEventType.Close_Gatt == eventType && reporter.serviceStopped) {
                        // The Close_Gatt record is written at once and cleared, so nothing stays
                        // pending after the service has stopped; while the service runs,
                        // Close_Gatt waits like any other event.
                        reporter.writeLine(reporter.actionLogFile,
                                BleLogFormatter.formatActionRecord(reporter.actionRecord, reporter.serviceStopped));
                        reporter.actionRecord = null;
                    }
                }
                break;
            // clear log files
            case 9:
                BleLogFileType type = (BleLogFileType) msg.obj;
                // ALL clears the error, action and statistic files; any other type, or null,
                // clears nothing.
                if (BleLogFileType.ALL == type) {
                    BleLogFiles.clearFile(reporter.errorReportFile);
                    BleLogFiles.clearFile(reporter.actionLogFile);
                    BleLogFiles.clearFile(reporter.statisticReportFile);
                } else if (BleLogFileType.ERROR == type) {
                    BleLogFiles.clearFile(reporter.errorReportFile);
                } else if (BleLogFileType.ACTION == type) {
                    BleLogFiles.clearFile(reporter.actionLogFile);
                } else if (BleLogFileType.STATISTIC == type) {
                    BleLogFiles.clearFile(reporter.statisticReportFile);
                }
                break;
            // error occurred
            case 10:
                // Anything that is not a BleErrorType is ignored before any state changes.
                if (msg.obj == null || !(msg.obj instanceof BleErrorType))
                    break;
                BleErrorType errorType = (BleErrorType) msg.obj;
                LogStateUtils.formatLogState(reporter.context, reporter.logTag, "true");
                // The error report file is created on demand if it was never made or has been
                // deleted.
                if (reporter.errorReportFile == null || !reporter.errorReportFile.exists())
                    reporter.createErrorReport();
                // A new error type flushes the current record by reporting it and writing it to
                // the error file, then starts a fresh record with count 1 and type S plus the
                // lowercase hex code, e.g. error code 26 gives S1a.
                if (errorType != reporter.errorType) {
                    reporter.errorType = errorType;
                    if (reporter.currentError == null) {
                        reporter.currentError = new ErrorRecord();
                        reporter.currentError.setStartTime(System.currentTimeMillis());
                        reporter.currentError.setErrorCount(1);
                        reporter.currentError.setErrorType("S" + Integer.toHexString(errorType.getErrorCode()));
                    } else {
						/*
						 The old error records need to be reported, and then initialize the new error records.
						 */
                        reporter.reportError(reporter.currentError);
                        reporter.writeLine(reporter.errorReportFile,
                                BleLogFormatter.formatErrorRecord(reporter.currentError));
                        reporter.currentError = new ErrorRecord();
                        reporter.currentError.setStartTime(System.currentTimeMillis());
                        reporter.currentError.setErrorCount(1);
                        reporter.currentError.setErrorType("S" + Integer.toHexString(errorType.getErrorCode()));
                    }
                } else {
					/*
					The same error again: increase its count and refresh its time.
					 */
                    if (reporter.currentError != null) {
                        // If currentError is null, a repeated type changes nothing, since there is
                        // no record to update.
                        int count = reporter.currentError.getErrorCount() + 1;
                        reporter.currentError.setErrorCount(count);
                        reporter.currentError.setStartTime(System.currentTimeMillis());
                    }
                }
                break;
            // push call message error
            case 11:
                // Setting the shared errorType means a following case 10 message of this same type
                // is treated as a repeat rather than as a new error.
                reporter.errorType = BleErrorType.PUSH_CALL_MESSAGE_ERROR;
                ErrorRecord record = (ErrorRecord) msg.obj;
                record.setErrorType("S" + Integer.toHexString(BleErrorType.PUSH_CALL_MESSAGE_ERROR.getErrorCode()));
                // With nothing pending, the record is held and scheduleTask is called to report it
                // later.
                if (reporter.lastErrorRecord == null) {
                    reporter.lastErrorRecord = record;
                    reporter.scheduleTask();
                } else {
					/*
					 A push-call error with the same start time as the pending one is not reported again;
					 otherwise the pending one is reported and the new one is scheduled
					 */
                    if (record.getStartTime() > 0 && record.getStartTime() != reporter.lastErrorRecord.getStartTime()) {
                        // A record with a start time of 0 or less, or the same start time as the
                        // pending one, is dropped; otherwise the pending task is cancelled, the
                        // pending record is reported and written to the error file, and the new
                        // record takes its place with a new task scheduled.
                        reporter.handler.removeCallbacks(reporter.reportTask);
                        reporter.reportError(reporter.lastErrorRecord);
                        if (reporter.errorReportFile == null || !reporter.errorReportFile.exists())
                            reporter.createErrorReport();
                        reporter.writeLine(reporter.errorReportFile,
                                BleLogFormatter.formatErrorRecord(reporter.lastErrorRecord));
                        reporter.lastErrorRecord = record;
                        reporter.scheduleTask();
                    }
                }
                break;
            // service stopped
            case 12:
                // Drops the pending push-call record and cancels its scheduled report task, so
                // that record is neither reported nor written.
                reporter.lastErrorRecord = null;
                reporter.handler.removeCallbacks(reporter.reportTask);
                break;
            // health data received
            case 13:
                if (msg.obj != null) {
                    // arg2 holds the packet command value; only sleep and heart-rate packets with
                    // a non-null payload are recorded, and all others are ignored.
                    if (PacketProfile.SLEEP_DATA.getCommndValue() == msg.arg2)
                        reporter.recordDataPacket(PacketProfile.SLEEP_DATA, msg.obj);
                    else if (PacketProfile.HEART_RATE_DATA.getCommndValue() == msg.arg2)
                        reporter.recordDataPacket(PacketProfile.HEART_RATE_DATA, msg.obj);
                }
                break;
        }
    }
}
