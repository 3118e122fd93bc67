package com.smart.gome.asynctask.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cyroza.service.Encryption;
import com.cyroza.service.json.JsonUtil;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.Logger;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the tasks that call the app server: method names such as "user/reg" are joined to the
 * server address; JSON bodies are AES-encrypted unless the method says otherwise.
 */
public abstract class BaseHttpsAsyncTask extends BaseAsyncTask
{
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    public BaseHttpsAsyncTask(Context context, BaseActivity.MessageHandler handler)
    {
        super(context, handler);
    }

    /** POST the encrypted JSON of jsonVo; the decrypted answer, or null when the call fails. */
    protected String saveToPost(Object jsonVo, String method)
    {
        try {
            return decrypt(new String(send("POST", method, Encryption.encrypt(JsonUtil.writeObjectToJson(jsonVo)).getBytes("UTF-8"), "application/json"), "UTF-8"));
        } catch (IOException e) {
            Logger.w(method + ": " + e);
            return null;
        }
    }

    /** POST the plain JSON of jsonVo; the plain answer, or null when the call fails. */
    protected String saveToPostWithoutAes(Object jsonVo, String method)
    {
        try {
            return new String(send("POST", method, JsonUtil.writeObjectToJson(jsonVo).getBytes("UTF-8"), "application/json"), "UTF-8");
        } catch (IOException e) {
            Logger.w(method + ": " + e);
            return null;
        }
    }

    /** GET method (jsonVo, when given, travels encrypted as the body); null when the call fails. */
    protected String saveToGet(Object jsonVo, String method)
    {
        try {
            byte[] body = jsonVo == null ? null : Encryption.encrypt(JsonUtil.writeObjectToJson(jsonVo)).getBytes("UTF-8");
            return decrypt(new String(send("GET", method, body, "application/json"), "UTF-8"));
        } catch (IOException e) {
            Logger.w(method + ": " + e);
            return null;
        }
    }

    /** POST a multipart form; the decrypted answer, or null when the call fails. */
    protected String saveToForm(MultipartEntity entity, String method)
    {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            entity.writeTo(body);
            return decrypt(new String(send("POST", method, body.toByteArray(), entity.getContentType().getValue()), "UTF-8"));
        } catch (IOException e) {
            Logger.w(method + ": " + e);
            return null;
        }
    }

    /** POST the encrypted JSON of jsonVo and return the raw bytes of the answer (a part of a file). */
    protected byte[] saveToPostApk(Object jsonVo, String method) throws IOException
    {
        return send("POST", method, Encryption.encrypt(JsonUtil.writeObjectToJson(jsonVo)).getBytes("UTF-8"), "application/json");
    }

    protected Bitmap loadImageFromUrl(String url) throws IOException
    {
        InputStream in = new URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    private static String decrypt(String text)
    {
        String plain = TextUtils.isEmpty(text) ? null : Encryption.desencrypt(text);
        return TextUtils.isEmpty(plain) ? text : plain;
    }

    private static byte[] send(String httpMethod, String method, byte[] body, String contentType) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(EAApplication.getServerUrl() + "/" + method).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod(httpMethod);
        conn.setRequestProperty("Accept", "application/json");
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            try {
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            } finally {
                in.close();
            }
            return buf.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
