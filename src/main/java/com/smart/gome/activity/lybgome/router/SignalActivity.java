/*
 * Lets the user edit a router's Wi-Fi transmit-power settings and hands the edited values back to
 * the calling activity. The settings are a full-time mode, an on/off switch for a timed mode, the
 * timed mode itself, and a time window. Values arrive as intent extras, are drawn by refreshView,
 * and are then changed by click handlers, the bottom-list handler and the two time-picker
 * listeners. All of these share the fields signalValue, timeSignalValue, initialModel, txptime and
 * the switch view's tag. The save button copies that shared state into a result intent and closes
 * the screen.
 */
package com.smart.gome.activity.lybgome.router;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.smart.gome.R;
import com.smart.gome.common.youku.TimePickerAlert;
import com.smart.gome.common.youku.WindowActivity;
import com.smart.gome.youku.view.BottomView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信标发射强度
 *
 */
public class SignalActivity extends WindowActivity implements View.OnClickListener {
	private RelativeLayout mSignalItem01,mSignalItem02,mSignalItem03;
	private LinearLayout timeSignalLay;
	private ImageView greenRadio,standardRadio,wallRadio;
	private ImageView switchView;
	private RelativeLayout timeMode,signalSwitchlay;
	private TextView mTimeSignalName;
	/**
	 * Index (0 to 2) of the highlighted timed mode, passed to the bottom list so it opens on the
	 * current choice; it is kept in step with timeSignalValue.
	 */
	private int initialModel = 0;
	private int seleteNum;
	private String signalValue;
	private String txptimingenable;
	private String timeSignalValue = "0";//0:绿色模式 1：标准模式 2：穿墙模式 
	/**
	 * Time window as "start-end", for example "08:00-18:00", which refreshView splits on the
	 * hyphen.
	 */
	private String txptime;
	private String[] timeSignalItem = new String[]{"绿色模式","标准模式","穿墙模式"};
	
	private TextView startTime,endTime;
	private BottomView bttonView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signal_layout);
		intIntentData();
		initView();
    }
	
	/**
	 * Copies the four extras into fields; refreshView later calls equals on signalValue and
	 * txptimingenable and parses timeSignalValue, so the caller is expected to supply them.
	 */
	private void intIntentData(){
		Intent intent = getIntent();
		signalValue = intent.getStringExtra("txpfullmode");
		txptimingenable = intent.getStringExtra("txptimingenable");
		timeSignalValue = intent.getStringExtra("txptimemode");
		txptime = intent.getStringExtra("txptime");
	}
    
	private void initView() {
		TextView title = (TextView) findViewById(R.id.title_label);
		title.setText("Wi-Fi信号强度");
		bttonView = new BottomView();
		Button saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
		
		greenRadio = (ImageView)findViewById(R.id.green_model);
		standardRadio = (ImageView)findViewById(R.id.standard_model);
		wallRadio = (ImageView)findViewById(R.id.wall_model);
		
		mSignalItem01 = (RelativeLayout)findViewById(R.id.signal_item1);
		mSignalItem02 = (RelativeLayout)findViewById(R.id.signal_item2);
		mSignalItem03 = (RelativeLayout)findViewById(R.id.signal_item3);
		mSignalItem01.setOnClickListener(this);
		mSignalItem02.setOnClickListener(this);
		mSignalItem03.setOnClickListener(this);
		
		timeSignalLay = (LinearLayout) findViewById(R.id.time_signal_lay);
		signalSwitchlay = (RelativeLayout) findViewById(R.id.signal_switch_lay);
		timeMode = (RelativeLayout)findViewById(R.id.time_mode_lay);
		timeMode.setOnClickListener(this);
		
		switchView = (ImageView)findViewById(R.id.switch_btn);
		switchView.setOnClickListener(this);
		RelativeLayout startTimeLay = (RelativeLayout)findViewById(R.id.start_time_lay);
		RelativeLayout endTimeLay = (RelativeLayout)findViewById(R.id.end_time_lay);
		startTimeLay.setOnClickListener(this);
		endTimeLay.setOnClickListener(this);
		startTime = (TextView)findViewById(R.id.start_time);
		endTime = (TextView)findViewById(R.id.end_time);
		
		mTimeSignalName = (TextView) findViewById(R.id.time_mode_text);
		
		refreshView();
	}
	
	/**
	 * Shows exactly one of the three check images for the full-time mode; any value other than "1"
	 * or "2" falls through to the green-mode image.
	 */
	private void refreshView(){  
		if(signalValue.equals("1")){
			greenRadio.setVisibility(View.GONE);
			standardRadio.setVisibility(View.VISIBLE);
			wallRadio.setVisibility(View.GONE);
		}else if(signalValue.equals("2")){
			greenRadio.setVisibility(View.GONE);
			standardRadio.setVisibility(View.GONE);
			wallRadio.setVisibility(View.VISIBLE);
		}else{
			greenRadio.setVisibility(View.VISIBLE);
			standardRadio.setVisibility(View.GONE);
			wallRadio.setVisibility(View.GONE);
		}
		
		// The switch view's tag, "true" or "false", is the single record of whether the timed mode
		// is on; onClick and OnClickSwitch read it back instead of a separate field.
		if(!txptimingenable.equals("true")){
			switchView.setTag("false");
			switchView.setImageResource(R.drawable.pic_switchoff);
			timeSignalLay.setVisibility(View.GONE);
		}else{
			switchView.setTag("true");
			switchView.setImageResource(R.drawable.pic_switchon);
			timeSignalLay.setVisibility(View.VISIBLE);
			
			// A timed mode outside 0 to 2 matches no case and leaves the label text unchanged.
			initialModel = Integer.parseInt(timeSignalValue);
			switch (initialModel) {
			case 0:
				mTimeSignalName.setText("绿色模式");
				break;
			case 1:
				mTimeSignalName.setText("标准模式");
				break;
			case 2:
				mTimeSignalName.setText("穿墙模式");
				break;
			}
			System.out.println("时间段："+txptime);
			// For "08:00-18:00", time[0] is "08:00" and time[1] is "18:00"; these texts are later
			// parsed again by the start and end click handlers.
			String[] time = txptime.split("-");
			startTime.setText(time[0]);
			endTime.setText(time[1]);
		}
	}

	@Override
	public void backBtnClickHandle(View view) {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			// When the switch is off, only the full-time mode and "false" are sent, so a timed
			// mode or window left in the fields is not returned.
			String switchIsOn = (String)switchView.getTag();
			Intent intent = new Intent();
			intent.putExtra("txpfullmode", signalValue);
			if(switchIsOn.equals("true")){
				intent.putExtra("txptimingenable", "true");
				intent.putExtra("txptimemode", timeSignalValue);
				intent.putExtra("txptime", txptime);
			}else{
				intent.putExtra("txptimingenable", "false");
			}
			// The caller receives result code 500 together with these extras.
			setResult(500, intent);
			finish();
			break;
		// Choosing a full-time mode also resets the timed mode to a different one: full mode "0"
		// gives timed "1" (standard), while full mode "1" or "2" gives timed "0" (green).
		case R.id.signal_item1:
			greenRadio.setVisibility(View.VISIBLE);
			standardRadio.setVisibility(View.GONE);
			wallRadio.setVisibility(View.GONE);
			signalValue = "0";
			//时间信号
			mTimeSignalName.setText("标准模式");
			timeSignalValue = "1";
			initialModel = 1;
			break;
		case R.id.signal_item2:
			greenRadio.setVisibility(View.GONE);
			standardRadio.setVisibility(View.VISIBLE);
			wallRadio.setVisibility(View.GONE);
			signalValue = "1";
			//时间信号
			mTimeSignalName.setText("绿色模式");
			timeSignalValue = "0";
			initialModel = 0;
			break;
		case R.id.signal_item3:
			greenRadio.setVisibility(View.GONE);
			standardRadio.setVisibility(View.GONE);
			wallRadio.setVisibility(View.VISIBLE);
			signalValue = "2";
			//时间信号
			mTimeSignalName.setText("绿色模式");
			timeSignalValue = "0";
			initialModel = 0;
			break;
		case R.id.switch_btn:
			OnClickSwitch();
			break;
		case R.id.time_mode_lay:
			// Opens the three-entry list; the chosen entry comes back through BottomHandler.
			bttonView.showBottomView(v, timeSignalItem, initialModel,BottomHandler, null, signalValue);
			break;
		case R.id.start_time_lay:
			// The shown text "HH:MM", for example "09:05", is split into 9 and 5 to preset the
			// picker.
			String[] starts = startTime.getText().toString().split(":");
			TimePickerAlert.show(v, "开始时间",sureStartlListener, Integer.parseInt(starts[0]), Integer.parseInt(starts[1]));
			break;
		case R.id.end_time_lay:
			String[] ends = endTime.getText().toString().split(":");
			TimePickerAlert.show(v, "结束时间",surelEndListener, Integer.parseInt(ends[0]), Integer.parseInt(ends[1]));
			break;
		default:
			break;
		}

	}
	
	/**
	 * Flips the timed-mode switch using its tag. Turning it on picks a timed mode different from
	 * the current full-time mode, using the same mapping as the item clicks. Turning it off hides
	 * the timed section and sets timeSignalValue to "2", a value that save does not send while the
	 * switch is off.
	 */
	private void OnClickSwitch(){
		String tag = (String)switchView.getTag();
		if("true".equals(tag)){
			timeSignalValue = "2";
			switchView.setTag("false");
			switchView.setImageResource(R.drawable.pic_switchoff);
			timeSignalLay.setVisibility(View.GONE);
		}else{
			switchView.setTag("true");
			if("0".equals(signalValue)){
				mTimeSignalName.setText(timeSignalItem[1]);
				timeSignalValue = "1";
				initialModel = 1;
			}else if("1".equals(signalValue)){
				mTimeSignalName.setText(timeSignalItem[0]);
				timeSignalValue = "0";
				initialModel = 0;
			}else if("2".equals(signalValue)){
				timeSignalValue = "0";
				initialModel = 0;
				mTimeSignalName.setText(timeSignalItem[0]);
			}			
			switchView.setImageResource(R.drawable.pic_switchon);
			timeSignalLay.setVisibility(View.VISIBLE);
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages with what == 200 are handled; the payload is a JSON string whose
			// "result" of 0 gives the success toast, and any other number gives the failure toast.
			if (msg.what == 200) {
				try {
					JSONObject jsn = new JSONObject((String) msg.obj);
					if (jsn.getInt("result") == 0) {
						Toast.makeText(SignalActivity.this, "设置成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SignalActivity.this, "设置失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 设置时间Bottomview 显示的值
	 */
	private Handler BottomHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The list reports entries starting at 1, and what == 0 is ignored. For what == 2,
			// timeSignalValue becomes "1" and initialModel becomes 1, which is standard mode.
			if (msg.what != 0) {
				int seleteNum = msg.what;
				timeSignalValue = seleteNum-1+"";
				switch (seleteNum) {
				case 1:
					initialModel = 0;
					mTimeSignalName.setText("绿色模式");
					break;
				case 2:
					initialModel = 1;
					mTimeSignalName.setText("标准模式");
					break;
				case 3:
					initialModel = 2;
					mTimeSignalName.setText("穿墙模式");
					break;
				}
			}
		};
	};
	
	private TimePicker.OnTimeChangedListener sureStartlListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) { // 提醒时间监听
			// Zero-pads each part to two digits. Hour 9 and minute 5 give "09:05", and 14 and 30
			// give "14:30".
			if (hourOfDay < 10 && minute < 10) {
				startTime.setText("0" + hourOfDay + ":0" + minute);
			} else if (hourOfDay < 10) {
				startTime.setText("0" + hourOfDay + ":" + minute);
			} else if (minute < 10) {
				startTime.setText(hourOfDay + ":0" + minute);
			} else {
				startTime.setText(hourOfDay + ":" + minute);
			}
			// Rebuilds txptime from both labels, so the window stays correct whichever end was
			// changed last.
			txptime = startTime.getText().toString() +"-"+ endTime.getText().toString();
		}
	};
	
	private TimePicker.OnTimeChangedListener surelEndListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) { // 提醒时间监听
			if (hourOfDay < 10 && minute < 10) {
				endTime.setText("0" + hourOfDay + ":0" + minute);
			} else if (hourOfDay < 10) {
				endTime.setText("0" + hourOfDay + ":" + minute);
			} else if (minute < 10) {
				endTime.setText(hourOfDay + ":0" + minute);
			} else {
				endTime.setText(hourOfDay + ":" + minute);
			}
			// Same rebuild as the start listener, keeping the "start-end" form that refreshView
			// and save rely on.
			txptime = startTime.getText().toString() +"-"+ endTime.getText().toString();
			}
	};
	
	/**
	 * 固件升级提示
	 * 
	 * @param title
	 *            Dialog标题
	 * @param text
	 *            Dialog显示内容
	 */
	public void showUpgradeAlert(String title, String text){
		try {
			View toastView = View.inflate(this, R.layout.dialog_lay, null);
			TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
			TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
			titleMsg.setText(title);
			message.setText(text);
			// "升级固件" opens RouterManagerUpgrade and closes this screen. "继续修改" hides the timed
			// section and the switch row and sets the tag to "false", so a later save reports the
			// timed mode as off.
			new AlertDialog.Builder(this).setView(toastView)
					.setNeutralButton("升级固件", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(SignalActivity.this,
									RouterManagerUpgrade.class);
							startActivity(intent);
							SignalActivity.this.finish();
						}
					}).setNegativeButton("继续修改",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							timeSignalLay.setVisibility(View.GONE);
							signalSwitchlay.setVisibility(View.GONE);
							switchView.setTag("false");
						}
					}).show();
		} catch (Exception e) {
			// Any failure while inflating or showing the dialog is printed and swallowed, so no
			// dialog appears.
			e.printStackTrace();
		}
	}
	
}
