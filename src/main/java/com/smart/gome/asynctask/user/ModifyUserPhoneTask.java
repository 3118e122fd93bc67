/*
 * Uploads a user's head photo as a multipart form. The session ID and the chosen photo name are
 * encrypted into string parts, and the image is re-saved through PictureUtil before it is attached
 * as a file part. doInBackground runs the request and reports progress and outcome as a (what,
 * msg) pair through sendMessageOut. The two compressImage overloads share the pictureFile field,
 * which carries the saved path from the first overload to the FileBody. After a successful upload
 * the image is saved again under the photo name the server returned.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.common.library.util.PictureUtil;
import com.cyroza.service.Encryption;
import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.user.JsonModifyUserPhoneRetInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 修改用户头像
 */
public class ModifyUserPhoneTask extends BaseHttpsAsyncTask {
    private Context context;

    /**
     * 构造函数
     * 
     * @param context
     * @param hanlder
     */
    public ModifyUserPhoneTask(Context context, BaseActivity.MessageHandler hanlder) {
        super(context, hanlder);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        what = 1;
        String msg = "";
        // Code 1 with an empty message goes out before the params are read and before the network
        // check, so the receiver is signalled on every run before any result.
        sendMessageOut(what, msg);
        // sessionId 用户ID userPhotoName 自定义名称 photoFile 头像文件
        String sessionId = params[0];
        String userPhotoName = params[1];
        String photoFile = params[2];
        // With no connection no request is built, and the else branch reports code 34 with a fixed
        // message string.
        boolean isConnected = NetWorkUtil.isConnectInternet(mContext.get());
        if (isConnected) {
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            try {
                // Encryption.encrypt is applied to the session ID before it is wrapped as a UTF-8
                // part, and the photo name is handled the same way below.
                reqEntity.addPart(
                        "sessionId",
                        new StringBody(Encryption.encrypt(sessionId),
                                Charset.forName("utf-8")));
                // This must run before the FileBody is built, because it writes the saved path
                // into pictureFile. If saving fails, pictureFile is set to "" and the upload stops.
                compressImage(photoFile);
                // On an empty path, failure code 87 with the 9999 tip is sent here and the method
                // returns early, so the final sendMessageOut is skipped and only two messages go
                // out.
                if ("".equals(pictureFile)) {
                    what = 87;
                    msg = JsonOutMsg.getCompleteTipInfo("9999");
                    sendMessageOut(what, msg);
                    return null;
                }
                FileBody filePhone = new FileBody(new File(pictureFile));
                reqEntity.addPart(
                        "userPhotoName",
                        new StringBody(Encryption.encrypt(userPhotoName),
                                Charset.forName("utf-8")));
                reqEntity.addPart("photoFile",
                        filePhone);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // saveToForm posts the form to the user/head/upload path, and a null result is
            // reported as failure code 87.
            String result = saveToForm(reqEntity, "user/head/upload");

            if (result != null) {
                JsonModifyUserPhoneRetInfo retInfo = JsonUtil
                        .readObjectFromJson(result,
                                JsonModifyUserPhoneRetInfo.class);
                if (retInfo != null && retInfo.isSucc()) {
                    what = 86;
                    // On success the original photo is saved again under the name the server
                    // returned, which overwrites pictureFile, and msg carries that same name to
                    // the receiver.
                    compressImage(photoFile, retInfo.getUserPhotoName());

                    msg = retInfo.getUserPhotoName();
                } else {
                    what = 87;
                    // When the reply can't be parsed, retInfo is null and code 9999 is used for
                    // the tip instead of a server message.
                    msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
                }
            } else { // 失败
                what = 87;
                msg = JsonOutMsg.getCompleteTipInfo("9999");
            }
        } else {
            what = 34;
            msg = "\u8bf7\u68c0\u6d4b\u7f51\u7edc\u8fde\u63a5";
        }
        sendMessageOut(what, msg);
        return null;
    }

    /**
     * Path of the last image saved by compressImage. An empty value means the save in the
     * one-argument overload failed.
     */
    private String pictureFile = "";

    /**
     * 保存图片
     */
    private void compressImage(String photoFile) {
        final Bitmap bitmap = PictureUtil.getimage(photoFile);
        // Every upload is first saved under this one fixed name, whatever the source file is
        // called.
        final String pictureName = "image.jpeg";
        try {
            pictureFile = PictureUtil.saveFile(bitmap, pictureName);
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the path is what signals the failure to the empty check in doInBackground.
            pictureFile = "";
        }
    }

    private void compressImage(String photoFile, String pictureName) {
        final Bitmap bitmap = PictureUtil.getimage(photoFile);
        try {
            pictureFile = PictureUtil.saveFile(bitmap, pictureName);
        } catch (IOException e) {
            // Unlike the one-argument overload, a failed save here leaves pictureFile at its
            // previous value.
            e.printStackTrace();
        }
    }

}
