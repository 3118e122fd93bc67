/*
 * Carries one statistic event's details as the payload of a message to ReportMessageHandler, where
 * connection-failed messages read the two status values and data messages read the packet code,
 * statistic type and source data. It is a mutable holder that does no checks, and its toString
 * lists every field for logging.
 */
package com.calrovia.ble.log.report;

import com.calrovia.ble.business.workflow.BleWorkflow;

public class StatisticMessage {

    /**
     * 统计类型
     */
    private BleStatisticType statisticType;

    public BleStatisticType getStatisticType() {
        return statisticType;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public void setStatisticType(BleStatisticType statisticType) {
        this.statisticType = statisticType;
    }

    public void setPacketCode(String packetCode) {
        this.packetCode = packetCode;
    }

    private BleWorkflow workflow;

    private int connectStatus;

    private int newConnectStatus;

    private String packetCode;

    private String sourceData;

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setNewConnectStatus(int newConnectStatus) {
        this.newConnectStatus = newConnectStatus;
    }

    /**
     * On STOP_RECEIVE_DATA, the handler appends this value to the stored normal-data statistic,
     * separated from earlier values by a comma.
     */
    public void setSourceData(String sourceData1) {
        sourceData = sourceData1;
    }

    public int getNewConnectStatus() {
        return newConnectStatus;
    }

    public String getPacketCode() {
        return packetCode;
    }

    public String getSourceData() {
        return sourceData;
    }

    @Override
    public String toString() {
        return "StatisticHandlerMsg [statisticType=" + statisticType
                + ", workflow=" + workflow + ", connectStatus="
                + connectStatus + ", newConnectStatus=" + newConnectStatus
                + ", packetCode=" + packetCode + ", sourceData=" + sourceData
                + "]";
    }

}
