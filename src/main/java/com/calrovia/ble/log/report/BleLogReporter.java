/*
 * Records one Bluetooth device session into plain-text report files under a report directory: an
 * action log, a statistic report, an error report, and a serialized file of lost history data
 * points. Most public methods only wrap their arguments in a Message with a numeric arg1 code and
 * send it to handler, which runs on the "BleReportHandler" thread, so callers never block on file
 * I/O. The package-visible final methods create the files, write summaries and error records, and
 * reset the counters. Counters, open files and error state are shared fields, and resetStatistics
 * must run before the statistic maps are read or filled. Stop_SDK is the exception: it is written
 * directly on the caller's thread.
 */
package com.calrovia.ble.log.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.core.workflow.BleWorkflow;
import com.calrovia.ble.util.BleLogFormatter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.BleLogConfig;
import com.calrovia.ble.log.BleLogFileResult;
import com.calrovia.ble.log.BleLogFiles;
import com.calrovia.ble.log.BleLogListener;
import com.calrovia.ble.log.report.bean.AbnormalDisconnectStatistic;
import com.calrovia.ble.log.report.bean.BleAnalyseData;
import com.calrovia.ble.log.report.bean.BleStatistic;
import com.calrovia.ble.log.report.bean.ConnectionFailedStatictic;
import com.calrovia.ble.log.report.bean.DeviceData;
import com.calrovia.ble.log.report.bean.DeviceDataJsonObj;
import com.calrovia.ble.log.report.bean.DiscoverServiceStatistic;
import com.calrovia.ble.log.report.bean.ErrorRecord;
import com.calrovia.ble.log.report.bean.ProtocolConnectStatistic;
import com.calrovia.ble.log.report.bean.ReceiveDataStatistic;
import com.calrovia.ble.log.report.bean.ReconnectStatistic;
import com.calrovia.ble.log.report.bean.ScanStatistic;
import com.calrovia.ble.log.report.bean.SystemConnectStatistic;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("SimpleDateFormat")
public class BleLogReporter {
			    /**
			     * Started in the constructor; its looper backs handler, so every queued message is
			     * processed on this one thread, in send order.
			     */
			    private HandlerThread handlerThread;
				Handler handler;
				/**
				 * Kept for the report key and for the log-file setting passed to
				 * BleLogFiles.findLogFile.
				 */
				BleLogConfig logConfig; 
				String  reportKey;
				/**
				 * Absolute path of the folder all report files go to, fixed once in the
				 * constructor.
				 */
				private String reportDir;
				LsDeviceInfo  deviceInfo;
				Context  context;
				/**
				 * Class name plus broadcast ID; besides logging it is used as a preference key
				 * that reportLostData sets to "true" and writeErrorRecords sets to "false".
				 */
				String  logTag;
				/**
				 * Start of the SDK run; the Stop_SDK footer subtracts it from the current time to
				 * print the run's cost.
				 */
				long sdkStartTime;
				/**
				 * Gates the Stop_SDK footer (written only once per start) and decides whether new
				 * action and error files get a start block.
				 */
				boolean   sdkStarted;
				/**
				 * Each of these three flags, once set by enableLogFiles, makes the matching writer
				 * call BleLogFiles.clearFile on its file after writing.
				 */
				private boolean    actionLogEnabled;
				private boolean    errorLogEnabled;
				private boolean    statisticLogEnabled;
				 
				/**
				 * Lazily created by recordStatistic on the first start or stop event of its kind
				 * and cleared by resetStatistics; null means the section is left out of the
				 * summary.
				 */
				private SystemConnectStatistic  systemConnectStatistic;
				private DiscoverServiceStatistic discoverServiceStatistic; 
				private ProtocolConnectStatistic protocolConnectStatistic; 
				private ReconnectStatistic reconnectStatistic; 
				/**
				 * Raw maps keyed by a statistic key; they are only non-null after resetStatistics,
				 * and findStatistic and writeStatisticSummary both check for null first.
				 */
				Map abnormalDisconnectStatistics;
				Map connectionFailedStatistics;
				Map normalDataStatistics;
				Map abnormalDataStatistics;
				/**
				 * UNKNOWN means writeErrorRecords writes nothing; resetStatistics sets it back to
				 * UNKNOWN.
				 */
				BleErrorType errorType;
				private List pendingRecords;
				
				/**
				 * Time in milliseconds of the last history packet whose utc passed
				 * ReportFormatter.isValidUtc; zeroed by resetStatistics.
				 */
				private long lastHistoryUtc;
				/**
				 * Set when the statistic report starts a test block; the summary footer subtracts
				 * it from the end time.
				 */
				private long testStartTime;
				/**
				 * Summary error written by writeErrorRecords after currentError; cleared by
				 * resetStatistics.
				 */
				ErrorRecord lastErrorRecord;
				ErrorRecord currentError;
				private ScanStatistic scanStatistic;
				/**
				 * Cached action entry; it is flushed to the action log before a Stop_SDK or
				 * Stop_Service entry is written, then set to null.
				 */
				ActionLogRecord actionRecord;
				File actionLogFile, statisticReportFile, errorReportFile;
				/**
				 * Printed after the scan line in the summary; zeroed by resetStatistics.
				 */
				int  scanErrorCount;
				BleLogListener listener;
				
				 /**
				  * Both the action-log file check in prepareLogFile and the statistic-report
				  * rollover use this limit of 3.
				  */
				 private final  int maxStatisticFiles=3; 
				 private final  int maxErrorFiles=3; 
				 
				 /**
				  * True after resetStatistics; lost history points are only collected into error
				  * records while it stays true, and it goes false as soon as one batch is reported
				  * or none is found.
				  */
				 private boolean checkingHistory;
				 /**
				  * Set to true by writeStopServiceLog and passed to every formatAction call.
				  */
				 boolean  serviceStopped;
				 /**
				  * Not thread-safe; it is only shared by methods of this object, and timestamps in
				  * file names and headers use this pattern.
				  */
				 SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				 /**
				  * Posted with a 15 second delay by scheduleTask and cancelled in
				  * writeErrorRecords when a summary error is written.
				  */
				 Runnable reportTask=new ReportTickTask(this);
				 //------------------------------获取日志文件Start--------------------------------//
				 private File lostFile;
				 /**
				  * Picks the report directory: the configured one if it names an existing
				  * directory, otherwise the default "Calrovia/report" folder from BleLogFormatter.
				  */
				 public BleLogReporter(Context context,LsDeviceInfo  deviceInfo,BleLogConfig  logConfig){
					    this.logConfig=logConfig;
					    this.reportKey=logConfig.getReportKey();
					    if(logConfig.getReportDirectory()==null){
					    	//default log file path.
					    	reportDir=BleLogFormatter.getDefaultReportDir(context, "Calrovia/report");
					    }else{
					    	File file=new File(logConfig.getReportDirectory());
						    if(file!=null&& file.exists()&& file.isDirectory())
						    	reportDir=file.getAbsolutePath();
						    else
						    	reportDir=BleLogFormatter.getDefaultReportDir(context, "Calrovia/report");
					    } 
					    // All logging flags start false and no error is pending, so nothing is
					    // cleared or reported until the caller enables it.
					    this.lastErrorRecord=null; 
					    pendingRecords=new ArrayList();
					    errorType=BleErrorType.UNKNOWN;
					    sdkStarted=false;
					    actionLogEnabled=false;
					    errorLogEnabled=false;
					    statisticLogEnabled=false;
					    actionRecord=null;
					    currentError=null;
					    this.deviceInfo=deviceInfo;
					    this.context=context;
					    sdkStartTime=0;
					    logTag=BleLogReporter.class.getSimpleName()+":"+ deviceInfo.getBroadcastID();
					    // The thread must be started before getLooper, since
					    // HandlerThread.getLooper returns null for a thread that is not alive and
					    // otherwise waits until the looper exists.
					    handlerThread=new HandlerThread("BleReportHandler");
					    handlerThread.start();
					    handler=new ReportMessageHandler(this,handlerThread.getLooper());
					 }
				 //------------------------------获取日志文件End.-------------------------------//
				 
				
				 //------------------------------记录日志Start--------------------------------//
				 private BleStatistic  recordStatistic(BleStatisticType   statisticType,long     time){
					 BleStatistic   statisticRecord=null;
					 if(BleStatisticType.START_SEARCH_DEVICE==statisticType||BleStatisticType.STOP_SEARCH_DEVICE==statisticType){
							if(scanStatistic==null){
								scanStatistic=new ScanStatistic();  
							}
							if(BleStatisticType.START_SEARCH_DEVICE==statisticType){
								 scanStatistic.setStartTime(time);
								 int count=scanStatistic.getCount()+1;
								 scanStatistic.setCount(count);
							}else{
								scanStatistic.setEndTime(time);
							}
							statisticRecord=scanStatistic;
					}else  if(BleStatisticType.START_SYSTEM_CONNECT_DEVICE==statisticType||BleStatisticType.STOP_SYSTEM_CONNECT_DEVICE==statisticType){
							if( systemConnectStatistic==null){
							    systemConnectStatistic=new SystemConnectStatistic();
							}
							if( BleStatisticType.START_SYSTEM_CONNECT_DEVICE==statisticType){
								systemConnectStatistic.setStartTime(time);
								int count=systemConnectStatistic.getCount()+1;
								systemConnectStatistic.setCount(count);
							}else{
								systemConnectStatistic.setEndTime(time);
							}
							statisticRecord=systemConnectStatistic;
					}else if(BleStatisticType.START_DISCOVER_SERVICE==statisticType||BleStatisticType.STOP_DISCOVER_SERVICE==statisticType){
							if(discoverServiceStatistic==null){
								discoverServiceStatistic=new   DiscoverServiceStatistic();
							}
							if(BleStatisticType.START_DISCOVER_SERVICE==statisticType){
								discoverServiceStatistic.setStartTime(time);
								int count=discoverServiceStatistic.getCount()+1;
								discoverServiceStatistic.setCount(count);
							}else{
								discoverServiceStatistic.setEndTime(time);
							}
							statisticRecord=discoverServiceStatistic;
					}else  if( BleStatisticType.START_PROTOCOL_CONNECT_DEVICE==statisticType|| BleStatisticType.STOP_PROTOCOL_CONNECT_DEVICE==statisticType){
						    if(protocolConnectStatistic==null){
						    	protocolConnectStatistic=new  ProtocolConnectStatistic();
						    }
						    if(BleStatisticType.START_PROTOCOL_CONNECT_DEVICE==statisticType){
						    	protocolConnectStatistic.setStartTime(time);
						    	int count=protocolConnectStatistic.getCount()+1;
						    	protocolConnectStatistic.setCount(count);
						    }else{
						    	protocolConnectStatistic.setEndTime(time);
						    }
						    statisticRecord= protocolConnectStatistic;
					}else  if( BleStatisticType.START_RECONNECT_DEVICE==statisticType|| BleStatisticType.STOP_RECONNECT_DEVICE==statisticType){
						    if( reconnectStatistic==null){
						    	reconnectStatistic=new  ReconnectStatistic();
						    }
						    if(BleStatisticType.START_RECONNECT_DEVICE==statisticType){
						    	reconnectStatistic.setStartTime(time);
						    	int count=reconnectStatistic.getCount()+1;
						    	reconnectStatistic.setCount(count);
						    }else{
						    	 reconnectStatistic.setEndTime(time);
						    }
						    statisticRecord=reconnectStatistic;
					}
					  
					 return  statisticRecord;
				 }
			 
				 /**
				  * Looks up a keyed statistic in one of the four maps; for START_RECEIVE_DATA,
				  * dataFlag true selects the normal data map and false the abnormal one. Returns
				  * null when the map is null or empty, the key is absent, or the type is none of
				  * these.
				  */
				 private BleStatistic  findStatistic(String  statisticKey,BleStatisticType   statisticType,boolean  dataFlag){
					 BleStatistic   statisticRecord=null;
					 if(BleStatisticType.ABNORMAL_DISCONNECT==statisticType){
						 if(abnormalDisconnectStatistics!=null&&abnormalDisconnectStatistics.size()>0){
							 statisticRecord=(BleStatistic) abnormalDisconnectStatistics.get(statisticKey);
						 }
					 }else  if(BleStatisticType.CONNECTION_FAILED==statisticType){
						 if(connectionFailedStatistics!=null&&connectionFailedStatistics.size()>0){
							 statisticRecord=(BleStatistic) connectionFailedStatistics.get(statisticKey);
						 }
					 }else  if(BleStatisticType.START_RECEIVE_DATA==statisticType){
						if(dataFlag){
							 if(normalDataStatistics!=null&&normalDataStatistics.size()>0){
								 statisticRecord=(BleStatistic) normalDataStatistics.get(statisticKey);
							 }
						}else{
							 if(abnormalDataStatistics!=null&&abnormalDataStatistics.size()>0){
								 statisticRecord=(BleStatistic) abnormalDataStatistics.get(statisticKey);
							 }
						} 
					 }
					 
					 return  statisticRecord;
				 }
				  
				 private void writeLine(File  file,String  message){
					 FileWriter  fileWriter=null;
					 try{
						 // Each message is written as one line ending in CRLF.
						 String  records=message+"\r\n";
						  
						 // Only the action log rolls over: if appending would exceed the size
						 // limit, a new file with the next name is created beside it and
						 // actionLogFile is switched to it, so later writes go to the new file
						 // too.
						 if(actionLogFile==file){
							 long  fileLength=file.length();
								if(BleLogFiles.isSizeExceeded(fileLength, records.getBytes().length)){
									actionLogFile=new File(file.getParent(),BleLogFiles.nextName(file.getName()) );
									actionLogFile.createNewFile();
									file=actionLogFile;
								} //end if.
						 }
						 
						 // Nothing is written unless the target is an existing regular file; a
						 // null or missing file is only reported on stderr, and IO errors are
						 // printed rather than thrown, so callers never see a write failure.
						 if(file!=null&&file.isFile()&&file.exists()){
							 fileWriter=new FileWriter(file, true);
							 fileWriter.write(records); 
							 fileWriter.close();
						 }else{
							 System.err.println("Error,failed to write message to file is null ?"+file);
						 }
					 }catch(IOException   ex){
						 ex.printStackTrace();
					 }finally{
						 if(fileWriter!=null){
							 try{
								 fileWriter.close();
							 }catch(IOException e){
								 e.printStackTrace();
							 }
						 }
					 }
				 }
				 
				 /**
				  * Chooses the action log file for this device, rotates old files through
				  * BleLogFiles.checkFiles, and writes the environment header only when the file is
				  * newly created.
				  */
				 private void  prepareLogFile(String logType){
					 try{
						 String logTag=deviceInfo.getBroadcastID();
						 String  prefFilePath=BleLogFiles.findLogFile(reportDir, logType, logTag,logConfig.getLogFileSetting());
						 BleLogFileResult   fileResult=BleLogFiles.checkFiles(new File(reportDir), maxStatisticFiles, logType, logTag);
						 
						 // If the check succeeds with a file, that file is used; if it succeeds
						 // without one, the returned old files are deleted and the path from
						 // findLogFile is kept; on failure a returned file still replaces the
						 // path.
						 if(fileResult.success){
							 if(fileResult.file!=null){
								 prefFilePath=fileResult.file.getPath();
							 }else{
								 //delete the old file....
								  File[]  oldFiles=fileResult.oldFiles;
								  for(int i =0;i<oldFiles.length;i++){
									  File  toDeleteFile=oldFiles[i];
									  toDeleteFile.delete();
								  }
							 }
						 }
						 else{ 
							 if(fileResult.file!=null){
								 prefFilePath=fileResult.file.getPath();
							 }
						 }
						 
						 actionLogFile=new File(prefFilePath);
						 
						 if(!actionLogFile.exists()){
							 actionLogFile.createNewFile();
							   
							 Log.i("sky-test", "create log report file with path="+actionLogFile.getAbsolutePath());
							 
							 writeLine(actionLogFile, "Test Environment:");
							 writeLine(actionLogFile, "Bluetooth Sdk Version:ble_module_v1.1.8");
							 writeLine(actionLogFile, BleLogFormatter.deviceEnvironment().toString());
						 }
					}catch(IOException   ex){
			             ex.printStackTrace();	
					} 
					 
					// When the SDK is already running, the new file starts with a Start_Service
					// entry so it is not left without an opening event.
					if(sdkStarted)
						logActionEvent(BleActionEventType.Start_Service, true, null, null); 
				 }
				 
				
				/**
				 *  Deal with the lost data points of a history packet and, while checking history,
				 *  report the lost data as errors.
				 */
				private void parseLostDataPoints(String dataType,long utc,int dataSize){
					
					 // A utc of zero or less is ignored entirely; no file is touched.
					 if(utc>0){
						     BleLog.log(this, "parse data time points with type:"+dataType+"; utc:"+utc+"; count="+dataSize, 1);
					         
					       	 // Reuses an existing lost file for this broadcast ID, or creates
					       	 // "LSBLE-lost(<id>).ser" in the report directory.
					       	 lostFile=ReportFormatter.findLostFile(reportDir, "LSBLE-lost(" , deviceInfo.getBroadcastID());
							 if(lostFile==null||!lostFile.exists()){
								 String  prefFilePath="LSBLE-lost("+deviceInfo.getBroadcastID()+").ser";
								 lostFile =new File(reportDir,prefFilePath);
								 try {
									    if(!lostFile.exists()){
									    	  lostFile.createNewFile();
									    	  Log.i("sky-test", "create lost json file with path="+lostFile.getAbsolutePath());
									    } 
								 } catch (IOException e) {
									e.printStackTrace();
								 }
							 }
        
							 // The stored data is read, the points of this packet from
							 // parseLostMap(utc, dataSize) are merged into it per time key, and
							 // the result is saved back on every packet.
							 DeviceDataJsonObj  json=ReportFormatter.readLostData(lostFile);
							 
							 Map<String,byte[][]>  buffer=ReportFormatter.parseLostMap(utc,dataSize);
					         if(buffer!=null&&buffer.size()>0){
					        	 Set<Map.Entry<String, byte[][]>> entrySets=buffer.entrySet(); 
					        	 for(Map.Entry<String, byte[][]> entry:entrySets){
					        		 String  time=entry.getKey();
					        		 byte[][]   dataArray=entry.getValue();
					        		 
					        		 json.setDeviceDatas(ReportFormatter.buildDeviceData(time, dataType, dataArray, json));
					        	 }//end for.
					         } //end if .
					         
					         //最后将 json数据写入文件。
					         ReportFormatter.saveLostData(lostFile, json); //每次保存！
					          
					         // When utc is valid, lastHistoryUtc becomes utc, so the same-day test
					         // below compares utc with itself; with an invalid utc it compares
					         // against the last valid one.
					         if(ReportFormatter.isValidUtc(utc)){
					        	 lastHistoryUtc=utc;
					         }
					         
					         if(ReportFormatter.isSameDay(lastHistoryUtc,utc)  &&  checkingHistory){
						         //获取日志点
					        	 BleLog.log(this, "checking history data now with utc.......", 1);
						         // While history is being checked, any stored day entries are
						         // turned into error records; if none exist, checking stops.
						         List<DeviceData>   dataList= ReportFormatter.extractDataList(json.getDeviceDatas());//获取当前数组。
						          
						         if(dataList!=null&&dataList.size()>0){
						        	 reportLostData(dataType, utc, dataList);
						         } else{
						        	//建档时间数组没有历史数据......
						        	 if(checkingHistory){
						        		 checkingHistory=false;
						        	 }
						         } 
					         }else{
					        	    BleLog.log(this, "receive history data now with utc="+ReportFormatter.defaultDateFormat.format(new Date(utc))+"; count="+dataSize, 1);
					         } 
					 }
				 
				 }
					   
				/**
				 * Turns stored lost-point entries into error records in the error report and
				 * notifies the listener for each; the processed days are then removed from the
				 * lost file.
				 */
				private void reportLostData(String dataType, long utc, List<DeviceData> dataList) {
					 //离线数据......
					 if(dataList!=null&&dataList.size()>0){
		        		// Checking stops at the first reported batch, so a session reports lost
		        		// data at most once until resetStatistics sets the flag again.
		        		checkingHistory=false;
		        		
		        		BleLogFormatter.setPathPreference(context, logTag, "true");
		        		
		        		//在日志文件中写入回放日志点。
		        		if(errorReportFile==null||!errorReportFile.exists())
			        		createErrorReport();
		        		
		        		for(DeviceData  device:dataList){
		        			BleLog.log(this, "lost data with size="+dataList.size()+"; lost day="+device.getDayTime(), 1);
		        			
		        			if(device.getDeviceData()!=null&&device.getDeviceData().size()>0){
		        				for(BleAnalyseData analyseData:(List<BleAnalyseData>)device.getDeviceData()){
		        					
		        					// A local record, separate from the lastErrorRecord field, so
		        					// the summary error is not overwritten.
		        					ErrorRecord   lastErrorRecord=new ErrorRecord();
									 long startTime=ReportFormatter.parseTime(analyseData, device.getDayTime());
									 lastErrorRecord.setStartTime(startTime);
									 lastErrorRecord.setErrorCount(1);
									 String DataType=analyseData.getDataType();
									 
									 // Data type "52" comes from sleep packets and "53" from
									 // heart-rate packets in recordDataPacket; the error type is
									 // "S" plus the hex code of the matching lost-data error, and
									 // any other type leaves it unset.
									 if("52".equalsIgnoreCase(DataType)){
										 //睡眠数据点断点
										  lastErrorRecord.setErrorType("S"+Integer.toHexString(BleErrorType.SLEEP_DATA_LOST.getErrorCode()));
									 }else if("53".equalsIgnoreCase(DataType)){
										 //心跳数据点断点.
										 lastErrorRecord.setErrorType("S"+Integer.toHexString(BleErrorType.HEART_RATE_DATA_LOST.getErrorCode()));
									 }
									
									 // The remark is the lost time points joined with commas, each
									 // followed by one; past 100 characters only the first 99 are
									 // kept, so a 120-character list becomes 99 characters while
									 // one of exactly 100 is kept whole.
									 if(analyseData.getLostTimePoints()!=null&&analyseData.getLostTimePoints().size()>0){
										 StringBuffer  buffer=new StringBuffer();
										 for(String time:(List<String>)analyseData.getLostTimePoints()){
											  buffer.append(time);
											  buffer.append(","); 
										 }
										 
										 if(buffer.toString().length()>100)
										    lastErrorRecord.setRemark(buffer.toString().substring(0, 99));
										 else
										    lastErrorRecord.setRemark(buffer.toString());
										} 
										writeLine(errorReportFile, ReportFormatter.formatError(lastErrorRecord));
										//notify error.
										notifyError(lastErrorRecord);
		        				} //end for.
		        			}// end if.
		        		 }
		        		
		        		//删除已经处理过的日志点....push complete !
		        		ReportFormatter.clearLostData(dataList);
		        		// The file is re-read and filtered here so entries for days not in this
		        		// batch stay stored.
		        		removeProcessedLostData(dataList);
		        	 }else{
		        		//建档时间数组没有历史数据......
		        		 BleLog.log(this, "No lost data......", 3); 
		        	 }
				}

				/**
				 * Stores the report file's absolute path under prefKey so getReportFile can reopen
				 * the same file later.
				 */
				private void savePathPreference(String prefKey,File    reportFile){
					//保存报告文件。
					BleLogFormatter.setPathPreference(context,prefKey,reportFile.getAbsolutePath());
				}

				/**
				 * Removes from the stored lost data each entry whose day text matches, ignoring
				 * case, a reported entry, then saves the rest. For example stored days A, B, C
				 * with reported A and C leave only B. Nothing is written if the file holds no
				 * entries.
				 */
				private void removeProcessedLostData(  List<DeviceData> dataList) {
					  DeviceDataJsonObj   dataJsonObj=ReportFormatter.readLostData(lostFile);
					  if(dataJsonObj!=null&&dataJsonObj.getDeviceDatas()!=null&& dataJsonObj.getDeviceDatas().size()>0){
						  
						  List   fillItems=new    ArrayList();
						  List<DeviceData>  oldItems=dataJsonObj.getDeviceDatas();
						  
						  
						  for(DeviceData  device:dataList){
							   for(DeviceData  oldItem:oldItems){
								   if(oldItem.getDayTime()!=null&&oldItem.getDayTime().equalsIgnoreCase(device.getDayTime())){
								      fillItems.add(oldItem);
								      break;
								   }
							   }
						  }
						  
						  oldItems.removeAll(fillItems);
						  dataJsonObj.setDeviceDatas(oldItems);
						  
						  System.err.println("未处理的数据。。。。。。。。。。"+dataJsonObj.toString());
						  ReportFormatter.saveLostData(lostFile, dataJsonObj);//保存未处理的数据。。。
					  }
				}
				
				/**
				 * Returns the file saved under key only when the stored path is non-empty and the
				 * file exists; otherwise, or on any exception, returns null so the caller creates
				 * a new file.
				 */
				private File  getReportFile(String  key){
				  
				  File   logFile=null;
				  try{
					  String   logFilePath=BleLogFormatter.getPathPreference(context, key); 
					  if(logFilePath!=null&&logFilePath.length()>0){
						   logFile=new File(logFilePath);
						   if(logFile!=null&&logFile.exists())
							 return logFile;
					  }
					   logFile=null;
				  }catch(Exception   ex){
					   
				  }
				  
				return  logFile;
				}

				/**
				 * Feeds sleep and heart-rate history packets to lost-point tracking; utc is scaled
				 * by 1000 to the milliseconds that Date and lastHistoryUtc use, and a null list
				 * counts as 0 points. Exceptions are caught so packet handling cannot throw out of
				 * here.
				 */
				final  void   recordDataPacket(PacketProfile  packetProfile,Object  packetObject){
					 
					 try{
						//收到历史数据的整理。
						if(PacketProfile.SLEEP_DATA==packetProfile&&packetObject instanceof   PedometerSleepData){
					    	PedometerSleepData   sleepData=(PedometerSleepData)packetObject;
							 //这里要知道当前数据连续性.
							if(sleepData.getSleeps()!=null){
								 parseLostDataPoints("52", sleepData.getUtc()*1000L, sleepData.getSleeps().size());
							}else{
								//没有数据点。。。。。。
								 parseLostDataPoints("52", sleepData.getUtc()*1000L, 0);
							}
						    
					    }else  if(PacketProfile.HEART_RATE_DATA==packetProfile&&packetObject instanceof   PedometerHeartRateData){
					    	PedometerHeartRateData   heartRate=(PedometerHeartRateData)packetObject;
							 //这里要知道当前数据连续性.
							if(heartRate.getHeartRates()!=null){
								 parseLostDataPoints("53", heartRate.getUtc()*1000L, heartRate.getHeartRates().size());
							}else{
								//没有数据点。。。。。。
								 parseLostDataPoints("53", heartRate.getUtc()*1000L, 0);
							}
					    }
					}catch(Exception   ex){
						 ex.printStackTrace();
					} 
				}
				
				/**
				 * Nothing happens until setListener has been called; the device's MAC address
				 * identifies the source.
				 */
				private void  notifyError(ErrorRecord  errorRecord){
					if(listener!=null){
						listener.onError(deviceInfo.getMacAddress(), errorRecord);
					}
				}
				
				/**
				 *  启动定时报告任务。。。。。。
				 */
				  final void scheduleTask(){
					  // Delay is 15000 ms, 15 seconds; repeated calls post the same task again.
					  if(handler!=null)
						 handler.postDelayed(reportTask, 15000L); 				  
				  }

				 
				//------------------------------写入统计数据Start  ----------------------------------//
				final void createStatisticReport(){
				    String appTimeDesc=dateFormat.format(new Date(System.currentTimeMillis()));	
					  
				    String   logTag=deviceInfo.getBroadcastID();
					 String  reportKey="Report-"+ BleLogFormatter.shortId(logTag);
					 
					 // The file is found through the "Report-" preference key; once it passes the
					 // size limit it is deleted so a new one is created below.
					 statisticReportFile= getReportFile(reportKey);
					 if(statisticReportFile!=null&&statisticReportFile.exists()&&statisticReportFile.isFile()
							 &&BleLogFiles.isOverLimit(statisticReportFile, maxStatisticFiles)){
						 
						 if(statisticLogEnabled)
						    BleLogFiles.clearFile(statisticReportFile);
						 
						  statisticReportFile.delete(); 
						  statisticReportFile=null;
					 }
					 
					 if(statisticReportFile==null||!statisticReportFile.exists()){
						    // The new file name carries the broadcast ID and the current
						    // timestamp, so each new report file gets its own name; its path is
						    // saved before creation so the next call reuses it.
						    String  reportFileField="LSBLE-report("+logTag+" V-Test "+ appTimeDesc+").txt";
						    statisticReportFile= new File(reportDir,reportFileField);
						    savePathPreference(reportKey, statisticReportFile);
						    
						   try {
							   if(!statisticReportFile.exists()){
								   statisticReportFile.createNewFile();
								   
								     Log.i("sky-test", "create statistic report file with path="+statisticReportFile.getAbsolutePath());
							   }
							   writeLine(statisticReportFile, "Test Environment:");
							   writeLine(statisticReportFile, "Bluetooth Sdk Version:ble_module_v1.1.8");
							   writeLine(statisticReportFile, BleLogFormatter.deviceEnvironment().toString());
							   writeLine(statisticReportFile, "\r\n");
							} catch (IOException e) {
							     e.printStackTrace();
							}
					 	}
					 
					    
					    testStartTime=System.currentTimeMillis();
						writeLine(statisticReportFile, "Start Test Time:"+ dateFormat.format(new Date(testStartTime)));
			 			writeLine(statisticReportFile,"------------------------------------");
				}
				
				/**
				 * Same scheme as the statistic report, with the "Error-" preference key and a
				 * limit of 7 passed to isOverLimit.
				 */
				final void  createErrorReport(){
					String appTimeDesc=dateFormat.format(new Date(System.currentTimeMillis()));	
					  
				    String   logTag=deviceInfo.getBroadcastID();
					 String  reportKey="Error-"+ BleLogFormatter.shortId(logTag);
					 
					 errorReportFile= getReportFile(reportKey);
					 if(errorReportFile!=null&&errorReportFile.exists()&&errorReportFile.isFile()
							 &&BleLogFiles.isOverLimit(errorReportFile, 7)){
						 
						 if(errorLogEnabled)
						   BleLogFiles.clearFile(errorReportFile);
						 
						 errorReportFile.delete();
						 errorReportFile=null;
					 } 
					 
					 if(errorReportFile==null||!errorReportFile.exists()){
						 String  reportFileField="LSBLE-error("+logTag+" V-Error "+ appTimeDesc+").txt";
						 errorReportFile= new File(reportDir,reportFileField);
						 savePathPreference(reportKey, errorReportFile);
						    
						 try {
							   if(!errorReportFile.exists()){
								    errorReportFile.createNewFile();
								    Log.i("sky-test", "create error report file with path="+errorReportFile.getAbsolutePath());
							   }
							   writeLine(errorReportFile, "Test Environment:");
							   writeLine(errorReportFile, "Bluetooth Sdk Version:ble_module_v1.1.8");
							   writeLine(errorReportFile, BleLogFormatter.deviceEnvironment().toString());
						 } catch (IOException e) {
						    e.printStackTrace();
						 }
					  }
					 
					 // Without a started SDK only the header is written; with one, a start block
					 // and system info follow.
					 if(sdkStarted){
						  writeLine(errorReportFile,"\r\n");
						  writeLine(errorReportFile, "Start Time:"+ dateFormat.format(new Date(System.currentTimeMillis())));
						  writeLine(errorReportFile, "------------------------------------");
					     writeLine(errorReportFile, ReportFormatter.systemInfo());
					 }
				}
				 
				/**
				 * Writes the pending error records to the error report.
				 */	
				 final void   writeErrorRecords(){
					 if(errorType==BleErrorType.UNKNOWN){
						 Log.e("sky-test", "no error report in the file....."+currentError);
					 }else{
						 
						 if(currentError!=null){
						    writeLine(errorReportFile, ReportFormatter.formatError(currentError));
						    notifyError(currentError);
					     }
						 
						 if(lastErrorRecord!=null){ //归集记录。
							 // Writing the summary error cancels the pending report task, and the
							 // error report is created first if it is missing.
							 handler.removeCallbacks(reportTask);
							 if(errorReportFile==null||!errorReportFile.exists())
								 createErrorReport();
							 
							 writeLine(errorReportFile, ReportFormatter.formatError(lastErrorRecord));
							 notifyError(lastErrorRecord);
						 }
						// With error logging enabled, the file is cleared after writing and the
						// lost-data preference is set back to "false".
						if(errorLogEnabled){
							  BleLogFiles.clearFile(errorReportFile);//错误记录清空
						      BleLogFormatter.setPathPreference(context, logTag, "false");
						}
					  }
						 
				 }

				/**
				 * Flushes any cached action entry, then writes a Stop_Service entry followed by a
				 * blank line.
				 */
				final void writeStopServiceLog(){
					 
					if(actionRecord!=null){
						 writeLine(actionLogFile, ReportFormatter.formatAction(actionRecord, serviceStopped));
					 }
					 long  appTime=System.currentTimeMillis();   
					  
					  // Set before the stop entry is formatted, so the stop entry sees true while
					  // the flushed cached entry above was formatted with the previous value.
					  serviceStopped=true;
					  ActionLogRecord   actionLogRecord=new  ActionLogRecord();
					  actionLogRecord.setEventType(BleActionEventType.Stop_Service);
					  actionLogRecord.setTag("  S");
					  actionLogRecord.setCode(1);
					  actionLogRecord.setTime(ReportFormatter.hourDateFormat.format(new Date(appTime)));
					  
					  writeLine(actionLogFile, ReportFormatter.formatAction(actionLogRecord, serviceStopped)+"\r\n");
						  
					 if(actionLogEnabled)
						  BleLogFiles.clearFile(actionLogFile);

				 }
				
				/**
				 * Appends one section per statistic present, then the device info and an end line
				 * with the test's total cost; absent or empty statistics are skipped.
				 */
				final  void  writeStatisticSummary(){
					 
					 if(scanStatistic!=null){//扫描次数统计
						 writeLine(statisticReportFile, "Scan >>");
						 String item=ReportFormatter.formatStatistic(scanStatistic);
						 writeLine(statisticReportFile, item+"\t"+"---ScanError:"+scanErrorCount);
					 }
					 if(systemConnectStatistic!=null){//连接设备统计.
						 writeLine(statisticReportFile, "SystemConnect >>");
						 String item=ReportFormatter.formatStatistic(systemConnectStatistic);
						 writeLine(statisticReportFile, item);
					 }
					 if(discoverServiceStatistic!=null){//服务发现统计.
						 writeLine(statisticReportFile, "DiscoverService >>");
						 String item=ReportFormatter.formatStatistic(discoverServiceStatistic);
						 writeLine(statisticReportFile, item);
					}
					 if(protocolConnectStatistic!=null){//协议应用层连接统计.
						 writeLine(statisticReportFile, "ProtocolConnect >>");
						 String item=ReportFormatter.formatStatistic(protocolConnectStatistic);
						 writeLine(statisticReportFile, item);
					}
					 if(reconnectStatistic!=null){//应用层异常断开重连统计.
						 writeLine(statisticReportFile, "Reconnect >>");
						 String item=ReportFormatter.formatStatistic(reconnectStatistic);
						 writeLine(statisticReportFile, item);
					}
					 //非正常断开连接时状态，个数 。
					 if(abnormalDisconnectStatistics!=null&&abnormalDisconnectStatistics.size()>0){
						 writeLine(statisticReportFile, "AbnormalDisconnect >>");
						 Set<Map.Entry<String, AbnormalDisconnectStatistic>>  abnormalSets= abnormalDisconnectStatistics.entrySet();
						 for(Map.Entry<String, AbnormalDisconnectStatistic> set:abnormalSets){
							  AbnormalDisconnectStatistic  statistic=set.getValue();
							  StringBuffer   buffer=new StringBuffer();
							  buffer.append("\t");
							  buffer.append("status :"+statistic.getAbnormalState()+"; ");
							  buffer.append("count:"+statistic.getCount());
							  buffer.append("\r\n");
							  writeLine(statisticReportFile, buffer.toString());
						 }
					 } 
					   
					 //连接失败的状态 。
					 if(connectionFailedStatistics!=null&&connectionFailedStatistics.size()>0){
						 writeLine(statisticReportFile, "ConnectionFailed >>");
						 Set<Map.Entry<String, ConnectionFailedStatictic>>  abnormalSets= connectionFailedStatistics.entrySet();
						 for(Map.Entry<String, ConnectionFailedStatictic> set:abnormalSets){
							  ConnectionFailedStatictic  statistic=set.getValue();
							  StringBuffer   buffer=new StringBuffer();
							  buffer.append("\t");
							  buffer.append("status :"+statistic.getConnectStatus()+"; ");
							  buffer.append("newStatus:"+statistic.getNewConnectStatus()+"; ");
							  buffer.append("count:"+statistic.getCount());
							  buffer.append("\r\n");
							  writeLine(statisticReportFile, buffer.toString());
						 }
					 } 
					   
					 //正常接收到的统计数据点.
					 if(normalDataStatistics!=null&&normalDataStatistics.size()>0){
						 writeLine(statisticReportFile, "NormalData >>");
						 Set<Map.Entry<String, ReceiveDataStatistic>>  normalSets= normalDataStatistics.entrySet();
						 for(Map.Entry<String, ReceiveDataStatistic> set:normalSets){
							  ReceiveDataStatistic  statistic=set.getValue();
							  StringBuffer   buffer=new StringBuffer();
							  buffer.append("\t");
							  buffer.append("packet :"+statistic.getPacketType()+"; ");
							  
							  String  startTime=null;
							  String  endTime=null;
							  // A start or end time of zero or less prints as "null".
							  if(statistic.getStartTime()>0) startTime=ReportFormatter.hourDateFormat.format(new Date(statistic.getStartTime()));
							  if(statistic.getEndTime()>0) endTime=ReportFormatter.hourDateFormat.format(new Date(statistic.getEndTime()));
							  buffer.append("startTime:"+startTime+"; ");
							  buffer.append("endTime:"+endTime+"; ");
							  buffer.append("cost:"+ReportFormatter.formatCost(statistic.getCostTime())+"; ");
							  buffer.append("count:"+statistic.getCount());
							  buffer.append("\r\n");
							  buffer.append("\t");
							  buffer.append("avgTime:"+ReportFormatter.formatCost(statistic.getAvgTime())+"; ");
							  buffer.append("maxCostTime:"+ReportFormatter.formatCost(statistic.getMaxCostTime())+"; ");
							  buffer.append("minCostTime:"+ReportFormatter.formatCost(statistic.getMinCostTime())+"; ");
							  buffer.append("totalCostTime:"+ReportFormatter.formatCost(statistic.getTotalTimes()));
							  buffer.append("\r\n");
							  
							  writeLine(statisticReportFile, buffer.toString());
						}
						 
					  } 
					 
					 //异常的数据统计点
					 if(abnormalDataStatistics!=null&&abnormalDataStatistics.size()>0){
						 writeLine(statisticReportFile, "AbnormalData >>");
						 Set<Map.Entry<String, ReceiveDataStatistic>>  errorSets= abnormalDataStatistics.entrySet();
						 for(Map.Entry<String, ReceiveDataStatistic> set:errorSets){
							  ReceiveDataStatistic  statistic=set.getValue();
							  StringBuffer   buffer=new StringBuffer();
							  buffer.append("\t");
							  buffer.append("packet :"+statistic.getPacketType()+"; ");
							  buffer.append("isError:"+statistic.isError()+"; ");
							  buffer.append("count:"+statistic.getCount());
							  buffer.append("\r\n");
							  buffer.append("\t");
							  buffer.append("sourceData:"+statistic.getSourceData());
							  writeLine(statisticReportFile, buffer.toString());
						}

					 }
					 
					  //   终端环境写入统计日志...
					 	writeLine(statisticReportFile,"\r\n");
						writeLine(statisticReportFile, "   "+deviceInfo.formatStringValue());
						writeLine(statisticReportFile,"------------------------------------");
						
						long  appTime=System.currentTimeMillis();
				    	// Cost is measured from the last createStatisticReport call; for example a
				    	// start at 10:00:00 and an end at 10:05:30 gives 330000 ms to formatCost.
				    	long costTime=appTime-testStartTime;
						writeLine(statisticReportFile, "End Test Time:"+ dateFormat.format(new Date(appTime))+" \t"+"costTime:"+ReportFormatter.formatCost(costTime));
						writeLine(statisticReportFile, ">>>>>\r\n\r\n");
						
						 if(statisticLogEnabled)
							  BleLogFiles.clearFile(statisticReportFile);
				 }
				
				/**
				 * Starts a fresh session: counters and error state are cleared, the four maps are
				 * replaced with empty ones, and lost-data checking is turned back on.
				 */
				final void  resetStatistics(){
					 scanErrorCount=0;
					 //lost data checking.
					 lastHistoryUtc=0l;
					 checkingHistory=true;
					//error case.
					 errorType=BleErrorType.UNKNOWN;
					 currentError=null;
					 
					 scanStatistic=null;
					 systemConnectStatistic=null;
					 discoverServiceStatistic=null;
					 protocolConnectStatistic=null;
					 reconnectStatistic=null;
					 abnormalDisconnectStatistics=new HashMap();
					 connectionFailedStatistics=new HashMap();
					 normalDataStatistics=new HashMap();
					 abnormalDataStatistics=new HashMap();
					 
					 actionRecord=null;
					 lastErrorRecord=null;  
				 }
				 
				
	      //------------------------------计算报告开始Start.  ----------------------------------//
				public  void  requestReportStart(){
					Message  message=handler.obtainMessage();
					message.arg1=1;
					//这里是一个用于报告事件的消息。
					handler.sendMessage(message);//报告事件类型。
				}
	      //------------------------------计算报告结束End.  ----------------------------------//
				
				
				
	     //------------------------------错误记录Start  ----------------------------------//
				public void  sendErrorCounts(int dataType,int  uuid){
					StatisticMessage   sendEvent=new StatisticMessage();
					sendEvent.setConnectStatus(dataType);
					sendEvent.setNewConnectStatus(uuid);
					
					Message  message=handler.obtainMessage();
					message.arg1=5;
					message.obj=sendEvent;
					
					handler.sendMessage(message);
				}
				
				public  void  onData(PacketProfile packetProfile,
									Object  data){
					
				}
				
				
	     //------------------------------错误记录End  ----------------------------------//
				
				public void   setListener(BleLogListener listener){
					 this.listener=listener;
				}
				
				 /**
				  * Stop_SDK is handled here on the caller's thread: it is ignored if the SDK is
				  * not started, otherwise it flushes the cached action, writes the stop entry and
				  * a footer whose cost is now minus sdkStartTime. Every other event is sent as
				  * code 8 with a Bundle.
				  */
				 public void  logActionEvent(BleActionEventType  eventType, boolean   success, String  hexString, String   bleDeviceVersion){
					 
					if(BleActionEventType.Stop_SDK==eventType){
						    
						    if(!sdkStarted){
						    	 System.err.println("sky-test,stop sdk now ......");
						    	 return  ;
						    }
						     
						     sdkStarted=false;
						      
							 if(actionRecord!=null){//先写入上一次保存缓存数据.
								 writeLine(actionLogFile, ReportFormatter.formatAction(actionRecord, serviceStopped));
							 }
							 
							 long  appTime=System.currentTimeMillis();   
							 ActionLogRecord   actionLogRecord=new  ActionLogRecord();
							 actionLogRecord.setEventType(BleActionEventType.Stop_SDK);
							 actionLogRecord.setTag("  S");
							 actionLogRecord.setCode(1);
							 actionLogRecord.setTime(ReportFormatter.hourDateFormat.format(new Date(appTime)));
							  
				    		writeLine(actionLogFile, ReportFormatter.formatAction(actionLogRecord, serviceStopped));
				    		
							writeLine(actionLogFile, "\r\n");
							writeLine(actionLogFile, deviceInfo.formatStringValue());
							writeLine(actionLogFile,"------------------------------------");
							 
					    	long costTime=appTime-sdkStartTime;
							writeLine(actionLogFile, "End Time:"+ dateFormat.format(new Date(appTime))+" \t"+"costTime:"+ReportFormatter.formatCost(costTime));
							writeLine(actionLogFile, ">>>>>\r\n\r\n");
							 
							actionRecord=null;
			 		  
					  }else{
						  Message msg = handler.obtainMessage();
						  msg.arg1 = 8;
						  msg.obj = eventType;
						  Bundle bundle = new Bundle();
						  bundle.putBoolean("isSuccess", success);
						  bundle.putString("sourceData", hexString);
						  // The device version is carried under the "dataType" key.
						  bundle.putString("dataType", bleDeviceVersion);
						  msg.setData(bundle);
			        
						  handler.sendMessage(msg);
					  }  
				  }
				  
				 /**
				  * ABNORMAL_DISCONNECT_ERROR is dropped here; any other type is sent as code 10.
				  */
				 public  void   reportErrorType(BleErrorType type){
					 if(BleErrorType.ABNORMAL_DISCONNECT_ERROR!=type){
						 Message  message=handler.obtainMessage();
						 message.arg1=10;
						 message.obj=type;
						 handler.sendMessage(message);
					 }
				 }
				 
				 /**
				  * Sends code 9 with the requested file type.
				  */
				 public void requestLogFile(BleLogFileType    logFileType){
					    Message msg = handler.obtainMessage();
					    msg.arg1 = 9;
					    msg.obj =logFileType;
						handler.sendMessage(msg);
				
				 }
				 
				 /**
				  * Sends code 3 with only the statistic type.
				  */
				 public  void   reportStatistic(BleStatisticType     statisticType){
					 Message msg = handler.obtainMessage();
					 msg.arg1 = 3;
					 msg.obj = statisticType;
					 
					 handler.sendMessage(msg);
				 }
				  
				 /**
				  * Sends code 6 with the statistic type, packet code and source data packed into
				  * one StatisticMessage.
				  */
				 public void     reportStatisticEvent(BleStatisticType     statisticType,String     packet,String   sourceData){
					StatisticMessage   sendEvent=new StatisticMessage();
					sendEvent.setStatisticType(statisticType);
					sendEvent.setPacketCode(packet);
					sendEvent.setSourceData(sourceData);
					
					Message msg = handler.obtainMessage();
					msg.arg1 = 6;
					msg.obj = sendEvent;
				    handler.sendMessage(msg);
				 }
				
				 /**
				  * Null records are dropped; others are sent as code 11.
				  */
				 public  void   reportError(ErrorRecord  errorRecord){
					 if(errorRecord!=null){
						 Message  message=handler.obtainMessage();
						 message.arg1=11;
						 message.obj=errorRecord;
						 handler.sendMessage(message);
					 }
				 }	
				  
				 /**
				  * Sends code 7; unlike reportStatisticEvent no statistic type is set.
				  */
				 public void     reportDataEvent(String     packet,String   sourceData){
					StatisticMessage   sendEvent=new StatisticMessage();
					sendEvent.setPacketCode(packet);
					sendEvent.setSourceData(sourceData);
					
					Message msg = handler.obtainMessage();
					msg.arg1 = 7;
					msg.obj = sendEvent;
				    handler.sendMessage(msg);
				 }
				  
			     /**
			      * Sends code 4 with the workflow object.
			      */
			     public  void   sendDataPacket(BleWorkflow   workflow){
					 Message msg = handler.obtainMessage();
					 msg.arg1 = 4;
					 msg.obj = workflow;
				     handler.sendMessage(msg);
				 }
				 
				
				 /**
				  * Sends code 2.
				  */
				 public     void    requestStop(){
						Message msg =handler.obtainMessage();
						msg.arg1 = 2;
						handler.sendMessage(msg); 
				 }
				 
				 /**
				  * Only turns flags on; ALL turns on all three and any other value turns on one,
				  * and this method turns none off.
				  */
				 public void  enableLogFiles(BleLogFileType   logFileType){
					 if(BleLogFileType.ALL==logFileType){
						 actionLogEnabled=true;
						 errorLogEnabled=true;
						 statisticLogEnabled=true;
					 }else if(BleLogFileType.ACTION==logFileType){
						 actionLogEnabled=true;
					 }else if(BleLogFileType.ERROR==logFileType){
						 errorLogEnabled=true;
					 }else if(BleLogFileType.STATISTIC==logFileType){
						 statisticLogEnabled=true;
					 }
				 }
				 
			     /**
			      * Sends code 12.
			      */
			     public void    requestShutdown(){
						Message msg =handler.obtainMessage();
						msg.arg1 = 12;
						handler.sendMessage(msg); 
				 }
				 
	     }
