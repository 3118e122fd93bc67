/*
 * Turns speech into device commands: a speech recognizer session produces JSON result segments,
 * these are parsed into text and joined, and the text is sent to the VoiceControl web API together
 * with the currently selected devices. If the server answers with a list of matching devices, the
 * screen switches from the phrase view to a device picker, and confirming there sends the stored
 * phrase again with the chosen devices. speakList is both the visible history and a gate: it
 * starts filled with sample phrases, recognizer results are acted on only while it is empty, and
 * startListening empties it. An accent picked in the popup is saved and applied to the recognizer.
 */
package com.smart.gome.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cyroza.service.json.JsonUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.smart.gome.R;
import com.smart.gome.adapter.home.VoiceDeviceListAdapter;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.component.popwindow.ChoiceSpeechPopup;
import com.smart.gome.webapi.IRestApiListener;
import com.smart.gome.webapi.VoiceControl;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Registered as the click listener for back, the accent icon, select-all, the confirm button and
 * the start image, all dispatched by view id in onClick.
 */
public class VoiceControlActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VoiceControlActivity";
    /**
     * single_layout holds the listen and history view and more_layout the device picker; btn_ok
     * and a response carrying devices switch between them.
     */
    private FrameLayout single_layout, more_layout;
    private ListView list, list_device;
    private ImageView back, img_common_top_speech, startButton;
    private TextView status, txt_voice_info, txt_list_title, txt_check;
    private Button btn_ok;
    private ChoiceSpeechPopup choiceSpeechPopup;

    // 语音对象
    private SpeechRecognizer mIat;
    private RequestManager requestManager;

    /**
     * Filled with sample phrases in initView, later with server messages; its being empty is what
     * lets onResult send a command.
     */
    List<SpeakInfo> speakList = new ArrayList<>();
    ArrayAdapter<SpeakInfo> adapter;

    private VoiceDeviceListAdapter deviceAdapter;
    // 共有设备
    private ArrayList<VoiceControl.Request.VoiceDeviceListInfo> mDeviceList;
    // 选中的设备
    private ArrayList<VoiceControl.Request.VoiceDeviceListInfo> mSelectedDeviceList;

    /**
     * Mirrors the selected state of txt_check, which is set from it every time it changes.
     */
    private boolean isSelectedAll = false;

    /**
     * Phrase of the last request whose response listed devices; btn_ok sends it again with the
     * picked devices.
     */
    private String currVoice = "";

    // Text of the current listening session, joined from its result segments.
    private StringBuilder mResultBuffer = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        // 设置应用appid
        if (SpeechUtility.getUtility() == null) {
            // Created only when no utility exists yet, so opening this screen again does not
            // create a second one.
            SpeechUtility.createUtility(EAApplication.getApplication(), "appid=YOUR_IFLYTEK_APPID");
        }
        initView();
    }

    private void initView() {
        requestManager = Glide.with(this);
        back = (ImageView) findViewById(R.id.img_common_top_leftImg);
        single_layout = (FrameLayout) findViewById(R.id.single_layout);
        startButton = (ImageView) findViewById(R.id.start);
        status = (TextView) findViewById(R.id.status);
        list = (ListView) findViewById(R.id.list);
        img_common_top_speech = (ImageView) findViewById(R.id.img_common_top_speech);
        more_layout = (FrameLayout) findViewById(R.id.more_layout);
        txt_voice_info = (TextView) findViewById(R.id.txt_voice_info);
        txt_list_title = (TextView) findViewById(R.id.txt_list_title);
        txt_check = (TextView) findViewById(R.id.txt_check);
        list_device = (ListView) findViewById(R.id.list_device);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        back.setOnClickListener(this);
        img_common_top_speech.setOnClickListener(this);
        txt_check.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        startButton.setOnClickListener(this);

        // Shows the static image until a session starts.
        voiceButtonUpdate(false);

        // These samples make speakList non-empty, so results are ignored until the start button
        // runs startListening and clears it.
        String[] voiceSample = getResources().getStringArray(R.array.voice_sample);

        for (String sample : voiceSample) {
            speakList.add(new SpeakInfo(sample));
        }

        adapter = new SpeakListAdapter(this, R.layout.item_voice, speakList);
        list.setAdapter(adapter);

        mDeviceList = new ArrayList<>();
        mSelectedDeviceList = new ArrayList<>();
        // The adapter is given the list objects here; later changes reach the screen through
        // setData.
        deviceAdapter = new VoiceDeviceListAdapter(this, mDeviceList, eaApp);
        deviceAdapter.setOnVoiceDeviceListListener(voiceDeviceListListener);
        list_device.setAdapter(deviceAdapter);

        // The accent comes from util.getVoiceAction, the value onChoiceSpeech saves, so the last
        // choice is restored on each visit.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", util.getVoiceAction());
        mIat.setParameter("asr_ptt", "0");

        choiceSpeechPopup = new ChoiceSpeechPopup(this);
        choiceSpeechPopup.setOnChoiceSpeechListener(onChoiceSpeechListener);
        choiceSpeechPopup.setOnDismissListener(onDismissListener);
    }

    @Override
    protected void initMessageHandler() {

    }

    @Override
    public void onDestroy() {
        // Any running session is cancelled before the recognizer is released.
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
        }
        super.onDestroy();
    }

    /**
     * Toggles a device in the selection, using the list's equals-based contains and remove. Only
     * the two ends change the flag: an empty selection clears it and a full one sets it, while
     * in-between counts leave it as it was.
     */
    private VoiceDeviceListAdapter.OnVoiceDeviceListListener voiceDeviceListListener = new VoiceDeviceListAdapter.OnVoiceDeviceListListener() {
        @Override
        public void onItemClick(VoiceControl.Request.VoiceDeviceListInfo deviceListInfo) {
            if (mSelectedDeviceList.contains(deviceListInfo)) {
                mSelectedDeviceList.remove(deviceListInfo);
            } else {
                mSelectedDeviceList.add(deviceListInfo);
            }

            if (mSelectedDeviceList.size() == 0) {
                isSelectedAll = false;
                txt_check.setSelected(isSelectedAll);
            } else if (mDeviceList.size() == mSelectedDeviceList.size()) {
                isSelectedAll = true;
                txt_check.setSelected(isSelectedAll);
            }

            // Redraws the rows so their checked state matches mSelectedDeviceList.
            deviceAdapter.setData(mDeviceList, mSelectedDeviceList);
        }
    };

    /**
     * Loads the listening image as an animated GIF while a session runs and the plain image
     * otherwise; both go through the Glide manager bound to this activity.
     */
    public void voiceButtonUpdate(boolean isListening) {
        if (isListening) {
            requestManager
                    .load(R.drawable.bt_voice_lisening)
                    .asGif()
                    .into(startButton);
        } else {
            requestManager
                    .load(R.drawable.bt_voice_normal)
                    .into(startButton);
        }

    }

    /**
     * 语音识别结果回调
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            status.setText(R.string.voice_listening);
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndOfSpeech");
        }

        // Joins the segments of a session and acts on the last one, only while speakList is
        // empty. startListening() clears both, so one session sends at most one command. With
        // asr_ptt set to 0 the text has no punctuation.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            String res = getRecognizerResult(results);
            Log.d(TAG, "speak result: " + res);
            // Segments arrive in order within one session, so appending keeps the spoken order.
            mResultBuffer.append(res);
            if (!isLast) {
                return;
            }
            // Whole text of the session, for example segments "打开" and "空调" become "打开空调".
            res = mResultBuffer.toString();
            if (!TextUtils.isEmpty(res)) {
                if (speakList.size() == 0) {
                    status.setText(R.string.voice_start_to_control);
                    // The session is cancelled so that no further segments follow the command
                    // already being sent.
                    mIat.cancel();
                    // The first request goes out with no devices selected; the server may reply
                    // with a device list, which opens the picker.
                    mSelectedDeviceList.clear();
                    voiceControl(res);
                    voiceButtonUpdate(false);
                }
            } else if (speakList.size() <= 0) {
                status.setText(R.string.voice_hear_nothing);
                startListening();
            }
        }

        // Parses one segment into SpeakResult and concatenates the first candidate word of each ws
        // entry; for ws [{cw:[{w:"打开"}]},{cw:[{w:"灯"}]}] it returns "打开灯". An unparseable segment,
        // or one without ws, gives an empty string.
        private String getRecognizerResult(RecognizerResult data) {
            StringBuilder sb = new StringBuilder();
            SpeakResult res = JsonUtil.readObjectFromJson(data.getResultString(), SpeakResult.class);
            if (res != null && res.ws != null) {
                for (SpeakResult.WsBean ws : res.ws) {
                    if (ws.cw != null && ws.cw.size() > 0) {
                        sb.append(ws.cw.get(0).w);
                    }
                }
            }
            return sb.toString();
        }

        @Override
        public void onError(SpeechError error) {
            // The result buffer is left as it is; the next startListening clears it.
            Log.d(TAG, error.getPlainDescription(true));
            status.setText(error.getErrorDescription());
            voiceButtonUpdate(false);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }
    };

    /**
     * Cancels a running session, resets the text buffer and the history, then starts a new
     * session; a non-zero return from startListening means the session did not start and the idle
     * image stays.
     */
    private void startListening() {
        if (mIat.isListening()) {
            mIat.cancel();
        }
        // Without this reset the text of the previous session would prefix the new one.
        mResultBuffer.setLength(0);
        // Emptying the list opens the gate in onResult for this session.
        speakList.clear();
        adapter.notifyDataSetChanged();
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != 0) {
            status.setText("听写失败");
            Log.d(TAG, "听写失败,错误码：" + ret);
            voiceButtonUpdate(false);
        } else {
            voiceButtonUpdate(true);
        }
    }

    /**
     * 初始化监听。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // Zero is the success code; any other value is shown as an initialisation failure.
            if (code != 0) {
                showToastMessage("初始化失败", Toast.LENGTH_LONG);
                Log.d(TAG, "初始化失败，错误码：" + code);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_top_leftImg:
                doFinish();
                break;
            // Returns to the phrase view; with devices picked it resends currVoice for them, and
            // with none picked it clears the history and reports the operation as cancelled.
            case R.id.btn_ok:
                single_layout.setVisibility(View.VISIBLE);
                more_layout.setVisibility(View.GONE);
                if (mSelectedDeviceList.size() > 0) {
                    voiceControl(currVoice);
                } else {
                    speakList.clear();
                    adapter.notifyDataSetChanged();
                    status.setText("操作已取消");
                }
                break;

            case R.id.start:
                startListening();
                break;

            case R.id.img_common_top_speech:
                showWindow();
                break;

            case R.id.txt_check:
                // Flips the flag; selecting all copies every device into the selection, and
                // clearing empties it.
                isSelectedAll = !isSelectedAll ? true : false;
                txt_check.setSelected(isSelectedAll);
                if (isSelectedAll) {
                    mSelectedDeviceList.clear();
                    mSelectedDeviceList.addAll(mDeviceList);
                    deviceAdapter.setData(mDeviceList, mSelectedDeviceList);
                } else {
                    mSelectedDeviceList.clear();
                    deviceAdapter.setData(mDeviceList, mSelectedDeviceList);
                }
                break;
            default:
                break;
        }

    }

    private ChoiceSpeechPopup.OnChoiceSpeechListener onChoiceSpeechListener = new ChoiceSpeechPopup.OnChoiceSpeechListener() {
        @Override
        public void onChoiceSpeech(String speech) {
            util.saveVoiceAction(speech);
            mIat.setParameter(SpeechConstant.ACCENT, speech);
        }
    };

    private void showWindow() {
        // Dims the window behind the popup; onDismissListener restores full opacity.
        setWindowAlpha(0.5f);
        choiceSpeechPopup.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
        // 同步popup中当前选中的口音
        choiceSpeechPopup.setSpeechValue(mIat.getParameter(SpeechConstant.ACCENT));
    }

    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
        }
    };

    /**
     * Sends the phrase with the session id of the current user and the current selection, showing
     * a progress dialog until either callback dismisses it. Outcomes are a device picker, a
     * message added to the history, or a failure message.
     */
    public void voiceControl(final String voice) {
        showProgressDialog("执行中.");
        VoiceControl voiceControl = new VoiceControl(this, eaApp.getCurUser().getSessionId(), voice, mSelectedDeviceList);
        // Timeout in milliseconds: 1000 * 15 is 15 seconds.
        voiceControl.setResponseTimeout(1000 * 15);
        voiceControl.asyncRequest(
                new IRestApiListener<VoiceControl.Response>() {

                    @Override
                    public void onSuccess(int statusCode, VoiceControl.Response response) {
                        dismissProgressDialog("");
                        // A successful response with devices opens the picker; one without devices
                        // only adds the server message to the history.
                        if (response.isSuccess()) {
                            if (response.deviceList != null && response.deviceList.size() > 0) {
                                single_layout.setVisibility(View.GONE);
                                more_layout.setVisibility(View.VISIBLE);

                                currVoice = voice;

                                txt_voice_info.setText(voice);

                                // type 取第一个设备的二级分类
                                String gid = response.deviceList.get(0).gid;
                                int deviceNum = response.deviceList.size();
                                // The device type shown in the title comes from the first device's
                                // gid; the template's "(num)" and "(type)" markers are replaced,
                                // so three devices put "3" in place of "(num)".
                                String type = eaApp.getDeviceTypeInfo(gid).getSecondType();

                                txt_list_title.setText(getString(R.string.voice_control_check_device_num).replace("(num)", deviceNum + "").replace("(type)", type));

                                mDeviceList.clear();
                                isSelectedAll = true;
                                txt_check.setSelected(isSelectedAll);
                                // The response list becomes the device list and every device
                                // starts selected, matching the select-all state set above.
                                mDeviceList = response.deviceList;
                                mSelectedDeviceList.clear();
                                mSelectedDeviceList.addAll(mDeviceList);

                                deviceAdapter.setData(response.deviceList, mSelectedDeviceList);
                            } else {
                                // Server text is added with type 1, so it is drawn in the failure
                                // style.
                                resultAdd(new SpeakInfo(response.resultMsg, 1));
                                status.setText(R.string.voice_continue);
                            }
                        } else {
                            // An empty resultMsg falls back to a fixed text, with a separate text
                            // when msg equals "9977"; otherwise the server text is shown.
                            if (TextUtils.isEmpty(response.resultMsg)) {
                                if (response.msg.equals("9977")) {
                                    resultAdd(new SpeakInfo("请重新登录后在操作", 1));
                                } else {
                                    resultAdd(new SpeakInfo("控制失败", 1));
                                }
                            } else {
                                resultAdd(new SpeakInfo(response.resultMsg, 1));
                            }
                            status.setText(R.string.voice_failed);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, VoiceControl.Response response) {
                        dismissProgressDialog("");
                        // Stays null until a network code is mapped to a message below.
                        String result = null;
                        if (response != null) {
                            if (TextUtils.isEmpty(response.resultMsg)) {
                                if (response.msg.equals("9977")) {
                                    resultAdd(new SpeakInfo("请重新登录后在操作", 1));
                                } else {
                                    resultAdd(new SpeakInfo("控制失败", 1));
                                }
                            } else {
                                resultAdd(new SpeakInfo(response.resultMsg, 1));
                            }
                        } else {
                            // The code stays 0 only if no branch assigns one; 1001 covers errors
                            // without a more specific catch clause such as unknown host or refused
                            // connection, timeouts give 1002, any other throwable 9999.
                            int netCode = 0;
                            if (error != null) { // Http请求失败
                                // 当发生错误时，返回的结果为null
                                netCode = 1001;
                                try {
                                    error.printStackTrace();
                                    // Rethrowing the error lets the catch clauses sort it by
                                    // exception type.
                                    throw error;
                                } catch (UnknownHostException e) {
                                } catch (HttpHostConnectException e) {
                                    // 链接中断
                                } catch (SocketTimeoutException | ConnectTimeoutException e) {
                                    netCode = 1002;
                                } catch (Throwable throwable) {
                                    netCode = 9999;
                                }
                            } else if (statusCode != 200) {
                                netCode = 9999;
                            } else if (response == null) {
                                netCode = 9999;
                            } else {
                                try {
                                    netCode = Integer.parseInt(response.msg);
                                } catch (Exception e) {
                                }
                            }
                            if (netCode != 0 && TextUtils.isEmpty(result)) {
                                // The code is zero-padded to four digits before the message
                                // lookup, so 1002 is looked up as "1002".
                                result = JsonOutMsg.getCompleteTipInfo(String.format("%04d", netCode));
                            }
                            resultAdd(new SpeakInfo(result, 1));
                        }
                        status.setText(R.string.voice_failed);
                    }

                }
                , null);
    }

    /**
     * Appends a message, refreshes the list and scrolls to the newest row.
     */
    private void resultAdd(SpeakInfo result) {
        speakList.add(result);
        adapter.notifyDataSetChanged();
        list.setSelection(adapter.getCount() - 1);
    }

    /**
     * One history row; the one-argument constructor leaves type at 0, the normal style used for
     * sample phrases.
     */
    public static class SpeakInfo {
        int type = 0; // 0普通消息 1失败消息
        String text;

        public SpeakInfo(String text, int type) {
            this.type = type;
            this.text = text;
        }

        public SpeakInfo(String text) {
            this.text = text;
        }
    }

    /**
     * Renders SpeakInfo rows, caching each row's TextView in the view tag so recycled rows skip
     * the lookup.
     */
    public static class SpeakListAdapter extends ArrayAdapter<SpeakInfo> {

        int resourceId;

        public SpeakListAdapter(Context context, int resource, List<SpeakInfo> objects) {
            super(context, resource, objects);
            resourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            TextView textView = null;
            if (convertView == null) {
                view = View.inflate(getContext(), resourceId, null);
                // The item layout must contain android.R.id.text1; if it does not, the tag holds
                // null and the row is returned without text.
                textView = (TextView) view.findViewById(android.R.id.text1);
                view.setTag(textView);
            } else {
                view = convertView;
                textView = (TextView) view.getTag();
            }
            if (textView != null) {
                textView.setText(getItem(position).text);
                // Both branches set colour and size because a recycled row may still carry the
                // other style.
                if (getItem(position).type == 1) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_red));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_thrityo_size));
                } else {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_c));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_twentyeight_size));
                }
            }
            return view;
        }
    }

    /**
     * Shape of one recognizer result segment as read by JsonUtil; only ws, and within it cw and w,
     * are read in this class.
     */
    public static class SpeakResult {
        public boolean ls;
        public int bg;
        public int ed;
        public int sn;
        public List<WsBean> ws;

        public static class WsBean {
            public int bg;
            public List<CwBean> cw;

            public static class CwBean {
                public int sc;
                public String w;
            }
        }
    }
}
