/*
 * Downloads an update package in 256 KiB ranges from sys/app/update into an update subfolder of
 * the given directory, resuming from a partly written file. doInBackground stores the arguments in
 * fields, creates the folder and calls doUpdate, which checks the target path and then calls
 * download. Because download reads those fields, they must be set first. Progress goes to the
 * handler as what=7 with a percentage, completion as what=5 with the file path, and an incomplete
 * download as what=4; any exception thrown becomes what=34 with the update error string.
 */
package com.smart.gome.asynctask.update;

import android.annotation.SuppressLint;
import android.content.Context;

import com.common.library.util.FileOperation;
import com.cyroza.vo.asyncJson.user.JsonUpdateInfo;
import com.smart.gome.R;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.EventManager;
import com.smart.gome.common.NetWorkUtil;
import com.smart.gome.common.ResourcesUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description: 程序更新任务
 */
@SuppressLint("DefaultLocale")
public class UpdateProgramAsyncTask extends BaseHttpsAsyncTask
{
    public static final String PROGRAMFOLDER = "update"; // 更新包保存文件夹
    private String updateFolder = ""; // 更新包保存完全路径
    private long fileSize;
    private String version;
    private String updateFileName = "";

    public UpdateProgramAsyncTask(Context context, BaseActivity.MessageHandler handler)
    {
        super(context, handler);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        what = 6;
        String msg = "正在下载更新程序...";
        sendMessageOut(what, msg);

        // Callers pass folder, size, file name and version in this order; a non-numeric size
        // throws NumberFormatException, which happens outside the try below.
        String proFolder = params[0];
        fileSize = Long.parseLong(params[1]);
        updateFileName = params[2];
        version = params[3];
        updateFolder = proFolder + File.separator + PROGRAMFOLDER + File.separator;
        FileOperation.createDir(updateFolder);

        // 检测网络连接，但结果未被使用，始终尝试下载
        NetWorkUtil.isConnectInternet(mContext.get());
        boolean isConnect = true;
        if (isConnect)
        {
            try
            {
                doUpdate();
            }
            catch (Exception e)
            {
                what = 34;
                msg = ResourcesUtil.getString(mContext.get(), R.string.init_update_error);
                sendMessageOut(what, msg);
            }
        }
        else
        {
            what = 34;
            msg = "请检测网络连接";
            sendMessageOut(what, msg);
        }

        return null;
    }

    private void doUpdate() throws Exception
    {
        String tempFileName = updateFolder + updateFileName; // / 更新文件存储完整路径
        // Both paths are made canonical so that names containing .. or symbolic links are judged
        // by where they really resolve. For example, a name of ../x.apk resolves outside the
        // folder and is rejected, and doInBackground reports that as the update error.
        File baseDir = new File(updateFolder).getCanonicalFile();
        File target = new File(tempFileName).getCanonicalFile();
        if (!target.getPath().startsWith(baseDir.getPath() + File.separator))
        {
            throw new Exception();
        }
        download(tempFileName); // 执行更新
    }

    /**
     * 下载安装程序
     * 
     * @param tempFileName
     *            安装程序下载后在本地存储的完整路径
     */
    private void download(String tempFileName) throws Exception
    {
        String msg = "";
        long completeSize = 0; // 已下载文件大小

        // 设置片段结束位置
        long threadLength = 256 * 1024;
        // With 256 KiB chunks, the first request covers begin 0 and end 262143.
        long startPosition = 0;
        long endPosition = threadLength - 1;

        File file = new File(tempFileName);
        // A leftover file no larger than the expected size is kept and appended to; a larger one
        // is deleted, and the download restarts from zero.
        if (file.exists())
        {
            completeSize = file.length();
            if (completeSize > fileSize)
            {
                file.delete();
                completeSize = 0;
            }
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try
        {

            // The file is opened in append mode so new chunks follow the bytes already kept.
            fos = new FileOutputStream(tempFileName, true);
            bos = new BufferedOutputStream(fos);
            JsonUpdateInfo sendInfo = new JsonUpdateInfo();
            sendInfo.setVersion(version);
            msg = "正在下载...";
            // 未下载完成则继续下载
            startPosition += completeSize;
            endPosition += completeSize;
            while (completeSize < fileSize)
            {
                // 显示当前进度
                what = 7;
                info.put("msg", msg);
                // Progress is an integer percentage; for example, 131072 of 524288 bytes gives 25.
                info.put("progress", completeSize * 100 / fileSize);
                EventManager.sendMsgToHandle(m_handler, what, info);

                sendInfo.setBegin(startPosition + "");
                sendInfo.setEnd(endPosition + "");
                sendInfo.setMobileOS("02");
                byte[] buff = saveToPostApk(sendInfo, "sys/app/update");
                // An empty chunk ends the loop early and leaves completeSize short, so the what=4
                // failure message is sent below.
                if (buff.length > 0)
                {
                    bos.write(buff, 0, buff.length);
                }
                else
                {
                    break;
                }
                completeSize += buff.length;

                // Advancing by the bytes actually received, not the chunk size, keeps the ranges
                // contiguous when a chunk comes back short.
                startPosition += buff.length;
                endPosition += buff.length;
            }
            fos.flush();
            bos.flush();

            // 显示当前进度
            what = 7;
            info.put("msg", msg);
            info.put("progress", completeSize * 100 / fileSize);
            EventManager.sendMsgToHandle(m_handler, what, info);
            // 判断是否下载完成
            if (completeSize >= fileSize)
            {
                // 通知下载完成
                what = 5;
                // On completion, msg carries the downloaded file's full path rather than display
                // text.
                info.put("msg", tempFileName);
                EventManager.sendMsgToHandle(m_handler, what, info);
            }
            else
            {
                what = 4;
                msg = "下载安装程序失败，请稍候重试.";
                info.put("msg", msg);
                EventManager.sendMsgToHandle(m_handler, what, info);
            }
        }
        catch (Exception e)
        {
            // Any failure here is rethrown, so doInBackground reports it as the update error.
            throw new Exception();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
