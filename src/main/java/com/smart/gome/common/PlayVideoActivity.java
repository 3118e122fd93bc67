/*
 * Plays the video whose address arrives in the URL extra, full screen on a SurfaceView through one
 * MediaPlayer, and lets the network type decide when playback starts. Once the surface exists,
 * Wi-Fi starts playback at once, mobile data shows a cost notice with a play button, and no
 * connection shows a check-network notice. A connectivity receiver pauses on a switch to mobile
 * and restarts when Wi-Fi returns. Pauses store the position in seekToPosition so a later prepare
 * can resume there. A weak-referencing handler hides the back button three seconds after the last
 * touch.
 */
package com.smart.gome.common;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PlayVideoActivity extends BaseActivity {
	/**
	 * Intent extra key holding the address of the video to play
	 */
	public static final String URL = "url";

	/**
	 * Read once in onCreate and passed to setDataSource on every startPlay call, so each restart
	 * reloads the same address.
	 */
	private String dataSource;

	private MediaPlayer mediaPlayer;

	private SurfaceView surfaceView;

	private SurfaceHolder surfaceHolder;

	private Display currDisplay;

	private View playText;
	private View networkLayout;
	private TextView networkInfo;

	private View playVideoBack;
	/**
	 * Carries only message 0, whose delivery hides the back button; touches remove and re-send it
	 * to restart the three-second countdown.
	 */
	private PlayHanadler playHanadler;

	/**
	 * True only while startPlay runs; the connectivity receiver checks it so it does not start a
	 * second prepare while one is under way.
	 */
	private boolean isRunStartPlayApi;

	/**
	 * 被暂停时的播放位置
	 */
	private int seekToPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the window is already full screen when
		// the layout is attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_video_activity);
		dataSource = getIntent().getStringExtra(URL);
		init();
		// Every Wi-Fi and connectivity change funnels into broadcastReceiver; onDestroy
		// unregisters it.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		mFilter.addAction("android.net.wifi.STATE_CHANGE");
		mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(broadcastReceiver, mFilter);
	}

	private void init() {
		networkLayout = findViewById(R.id.play_video_network_layout);
		playText = findViewById(R.id.play_video_play_text);
		networkInfo = (TextView) findViewById(R.id.play_video_network_info);
		surfaceView = (SurfaceView) findViewById(R.id.play_video_surface);
		currDisplay = getWindowManager().getDefaultDisplay();
		// The only player instance; startPlay reuses it through reset instead of creating a new
		// one, and onDestroy releases it.
		mediaPlayer = new MediaPlayer();
		// 设置音中流
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A saved position, e.g. 42000 ms from an earlier pause, is restored before start;
				// zero means play from the beginning.
				if (seekToPosition > 0) {
					mp.seekTo(seekToPosition);
				}
				mp.start();
				disProgressDialogWithoutToast();
			}
		});
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener, which would close the screen.
				if (!NetWorkUtil.isConnect(PlayVideoActivity.this)) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						seekToPosition = mediaPlayer.getCurrentPosition();
					}
					networkInfo.setText("请检查网络链接");
					playText.setVisibility(View.GONE);
					networkLayout.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(PlayVideoActivity.this, "视频无法播放", Toast.LENGTH_SHORT).show();
					disProgressDialogWithoutToast();
				}
				return true;
			}
		});
		// Reaching the end of the video closes the activity.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				doFinish();
			}
		});
		surfaceHolder = surfaceView.getHolder();
		// Playback waits for the surface, because setDisplay needs a live holder; surfaceCreated
		// applies the same three-way network check as the receiver.
		surfaceHolder.addCallback(new Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (NetWorkUtil.isConnect(PlayVideoActivity.this)) {
					if (!NetWorkUtil.isMobile(PlayVideoActivity.this)) {
						networkLayout.setVisibility(View.GONE);
						startPlay();
					} else {
						networkInfo.setText("您正在使用非wifi网络，播放将产生流量费用");
						playText.setVisibility(View.VISIBLE);
						networkLayout.setVisibility(View.VISIBLE);
					}
				} else {
					networkInfo.setText("请检查网络链接");
					playText.setVisibility(View.GONE);
					networkLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				// Rebinds the player to the holder on every format or size change.
				mediaPlayer.setDisplay(holder);
			}
		});
		playText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlay();
			}
		});

		playVideoBack = findViewById(R.id.play_video_back);
		playVideoBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});

		// This listener replaces the one set above on the same view, so a tap hides the notice
		// layout before starting playback.
		playText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				networkLayout.setVisibility(View.GONE);
				startPlay();
			}
		});

		playHanadler = new PlayHanadler(this);
		// Any touch shows the back button and restarts the hide timer; returning false leaves the
		// event unconsumed.
		surfaceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				playHanadler.removeMessages(0);
				playHanadler.sendEmptyMessageDelayed(0, 3000);
				playVideoBack.setVisibility(View.VISIBLE);
				return false;
			}
		});

		// Starts the first hide countdown so the button disappears three seconds after the screen
		// opens.
		playHanadler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * 开始播放
	 */
	private synchronized void startPlay() {
		// Runs a full reload: reset, bind surface, set source, prepare asynchronously; onPrepared
		// or onError continues the flow.
		isRunStartPlayApi = true;
		ProgressDialog progressDialog = showProgressDialog("");
		progressDialog.setCancelable(true);
		// If the dialog closes while nothing is playing, for instance cancelled by the user during
		// prepare, the screen closes; onPrepared starts playback before closing it, so a
		// successful load keeps the activity open.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					if (!mediaPlayer.isPlaying()) {
						doFinish();
					}
				} catch (Exception e) {
				}
			}
		});
		try {
			if (null != mediaPlayer) {
				// Reset returns the player to the idle state, which setDataSource requires when a
				// previous prepare or playback ran.
				mediaPlayer.reset();
			}
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setDataSource(dataSource);
			// 设置音中流
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Returns at once; the result arrives through the prepared or error listener.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(PlayVideoActivity.this, "视频无法播放", Toast.LENGTH_SHORT).show();
			disProgressDialogWithoutToast();
		}
		isRunStartPlayApi = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is only saved if something was playing, so a pause during loading keeps any
		// earlier value.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			seekToPosition = mediaPlayer.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (null != mediaPlayer) {
				// Resumes directly only when a position was saved and the surface is still valid;
				// failures from an unready player are swallowed.
				if (!mediaPlayer.isPlaying()) {
					if (seekToPosition > 0) {
						if (surfaceHolder.getSurface().isValid()) {
							mediaPlayer.start();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(broadcastReceiver);
			playHanadler.removeMessages(0);
			disProgressDialogWithoutToast();
			// Stop is needed only while playing; release frees the player, and any exception
			// during teardown is ignored.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		} catch (Exception e) {
		}
	}

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// Becomes false whenever the network drops or switches to mobile. Example: Wi-Fi to mobile
		// sets it false and pauses; back to Wi-Fi with nothing playing and no startPlay running,
		// it becomes true and playback restarts.
		private boolean isHaveNetwork = true;

		@Override
		public void onReceive(Context context, Intent intent) {

			if (NetWorkUtil.isConnect(PlayVideoActivity.this)) {
				if (!NetWorkUtil.isMobile(PlayVideoActivity.this)) {
					networkLayout.setVisibility(View.GONE);
					if (!isRunStartPlayApi && !isHaveNetwork && !mediaPlayer.isPlaying()) {
						isHaveNetwork = true;
						startPlay();
					}
				} else {
					isHaveNetwork = false;
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						seekToPosition = mediaPlayer.getCurrentPosition();
					}
					networkInfo.setText("您正在使用非wifi网络，播放将产生流量费用");
					playText.setVisibility(View.VISIBLE);
					networkLayout.setVisibility(View.VISIBLE);
				}
			} else {
				isHaveNetwork = false;
				// While video is still playing from the buffer, the no-network notice stays
				// hidden.
				if (!mediaPlayer.isPlaying()) {
					networkInfo.setText("请检查网络链接");
					playText.setVisibility(View.GONE);
					networkLayout.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	@Override
	protected void initMessageHandler() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and closes the screen; every other key goes to the default
		// handling.
		boolean blnRet = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			disProgressDialogWithoutToast();
			doFinish();
		} else {
			blnRet = super.onKeyDown(keyCode, event);
		}
		return blnRet;
	}

	/**
	 * Static and holding the activity only weakly, so a pending delayed message does not keep a
	 * closed activity in memory.
	 */
	private static class PlayHanadler extends Handler {
		private final WeakReference<PlayVideoActivity> playVideoActivityWeakReference;

		public PlayHanadler(PlayVideoActivity playVideoActivity) {
			this.playVideoActivityWeakReference = new WeakReference<PlayVideoActivity>(
					playVideoActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PlayVideoActivity playVideoActivity = playVideoActivityWeakReference.get();
			// Null once the activity has been collected, in which case the message is dropped.
			if (null != playVideoActivity) {
				playVideoActivity.playVideoBack.setVisibility(View.GONE);
			}
		}
	}
}
