/*
 * Stand-in for the iFlytek speech SDK (not available). There is no recognition service: a
 * session hears nothing and stays listening until cancelled, unless a run or test has set the
 * text to be "heard" with setResultText(text). The next session then takes that text (once)
 * and, on the main thread, reports begin and end of speech and one final result in the
 * recognizer's JSON layout ({"sn","ls","bg","ed","ws":[{"bg","cw":[{"sc","w"}]}]}); an empty
 * text gives a result with no words. The InitListener is not called.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	private static String resultText;

	private final Map<String, String> params = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean listening;
	private Runnable pending;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		return new SpeechRecognizer();
	}

	/** the text the next session hears; null: it hears nothing */
	public static void setResultText(String text) {
		resultText = text;
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public String getParameter(String key) {
		return params.get(key);
	}

	public boolean isListening() {
		return listening;
	}

	/** starts a session; 0 = started */
	public int startListening(final RecognizerListener listener) {
		cancel();
		listening = true;
		final String text = resultText;
		resultText = null;
		if (text != null) {
			pending = new Runnable() {
				@Override
				public void run() {
					pending = null;
					listener.onBeginOfSpeech();
					listener.onEndOfSpeech();
					listening = false;
					listener.onResult(new RecognizerResult(toResultJson(text)), true);
				}
			};
			handler.post(pending);
		}
		return 0;
	}

	public void cancel() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
		listening = false;
	}

	/** ends the recognizer: a pending session is cancelled */
	public boolean destroy() {
		cancel();
		return true;
	}

	private static String toResultJson(String text) {
		try {
			JSONArray ws = new JSONArray();
			if (text.length() > 0) {
				JSONObject cw = new JSONObject().put("sc", 0).put("w", text);
				ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
			}
			return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
					.put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
