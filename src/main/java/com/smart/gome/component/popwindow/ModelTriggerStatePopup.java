/*
 * Shows a popup with three wheels that choose a scene trigger's state: a data point of the trigger
 * device, a comparison formula and a value. updateTriggerState loads the data points, selects the
 * state already stored in the DeviceInfo and reports it. Turning the data-point wheel refills the
 * other two wheels through fillDataWheels. The DeviceInfo is the caller's own object and is
 * written in place, both when a stored state is cleared and when OK confirms a choice. Results
 * reach OnStateChangedListener as onChanged with a text description, or as onFailed when OK has
 * nothing complete to confirm.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.common.ui.view.wheel.ArrayWheelAdapter;
import com.smart.gome.common.ui.view.wheel.OnWheelChangedListener;
import com.smart.gome.common.ui.view.wheel.WheelView;
import com.smart.gome.webapi.SceneListApi.Response.SceneInfo.TriggerInfo.DeviceInfo;
import com.smart.gome.webapi.SceneTriggerApi.Response.TriggerDevice;
import com.smart.gome.webapi.SceneTriggerApi.Response.TriggerDevice.DataBean;
import com.smart.gome.webapi.SceneTriggerApi.Response.TriggerDevice.DataBean.ValueBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Trigger state picker: a data point of the trigger device, a formula and a value. The value
 * comes from the data point's value list, or from vMin to vMax when that list is empty.
 */
public class ModelTriggerStatePopup extends PopupWindow implements
		View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private TextView btn_cancel;
	private TextView btn_ok;
	private WheelView wheel_dvid;
	private WheelView wheel_formula;
	private WheelView wheel_value;

	private TriggerDevice triggerDevice;
	private DeviceInfo deviceInfo;
	private OnStateChangedListener mListener;

	public ModelTriggerStatePopup(Context context) {
		super(context);
		this.context = context;

		inflater = LayoutInflater.from(context);
		View mContentView = inflater.inflate(R.layout.dialog_model_trigger_state, null);
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		btn_cancel = (TextView) mContentView.findViewById(R.id.btn_cancel);
		btn_ok = (TextView) mContentView.findViewById(R.id.btn_ok);
		wheel_dvid = (WheelView) mContentView.findViewById(R.id.wheel_dvid);
		wheel_formula = (WheelView) mContentView.findViewById(R.id.wheel_formula);
		wheel_value = (WheelView) mContentView.findViewById(R.id.wheel_value);

		int itemSize = context.getResources().getDimensionPixelSize(R.dimen.text_thrityo_size);
		int valueSize = context.getResources().getDimensionPixelSize(R.dimen.text_thritysix_size);
		for (WheelView wheel : new WheelView[] { wheel_dvid, wheel_formula, wheel_value }) {
			wheel.setVisibleItems(5);
			wheel.setCyclic(false);
			wheel.setTextAlign(256);
			wheel.setTextSize(itemSize, valueSize);
		}

		// Another data point brings its own formulas and values.
		wheel_dvid.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				fillDataWheels(newValue);
			}
		});

		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		int color = context.getResources().getColor(R.color.bg_color_shake_bg);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		update();

		setOutsideTouchable(true);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.mListener = listener;
	}

	/**
	 * Loads the data points of triggerDevice (null when it is not a trigger device) and selects the
	 * state stored in deviceInfo. A stored state the device does not offer is cleared. The
	 * listener is told the state as it now stands.
	 */
	public void updateTriggerState(TriggerDevice triggerDevice, DeviceInfo deviceInfo) {
		this.triggerDevice = triggerDevice;
		this.deviceInfo = deviceInfo;

		List<DataBean> dataList = getDataList();
		// With no trigger device the list is empty, and so is the data-point wheel.
		wheel_dvid.setAdapter(new ArrayWheelAdapter<DataBean>(dataList.toArray(new DataBean[dataList.size()])));
		// Starts from the first data point; with no data points both of the other wheels get empty
		// adapters.
		fillDataWheels(0);

		String describe = "";
		int dataIndex = -1;
		// TextUtils.equals counts two nulls as equal, so a stored null dvid matches a data point
		// whose dvid is also null.
		for (int i = 0; i < dataList.size(); i++) {
			if (TextUtils.equals(dataList.get(i).dvid, deviceInfo.dvid)) {
				dataIndex = i;
				break;
			}
		}
		if (dataIndex >= 0) {
			// the changed listener refills the formula and value wheels
			wheel_dvid.setCurrentItem(dataIndex);
			DataBean data = dataList.get(dataIndex);
			int formulaIndex = data.formula.indexOf(deviceInfo.formula);
			// Without a value list, the stored value must be the bare number without the unit. For
			// example, with vMin 16 the value "26" is found at index 10.
			int valueIndex = indexOfValue(data, deviceInfo.value);
			// Both the formula and the value must be found for the stored state to count;
			// otherwise describe stays empty and the state is cleared below.
			if (formulaIndex >= 0 && valueIndex >= 0) {
				wheel_formula.setCurrentItem(formulaIndex);
				wheel_value.setCurrentItem(valueIndex);
				describe = getDescribe(data, formulaIndex, valueIndex);
			}
		}

		// deviceInfo must not be null, since it is written here even when there are no data
		// points. A partial match leaves the data-point wheel moved, but the stored fields are
		// wiped.
		if (TextUtils.isEmpty(describe)) {
			deviceInfo.dvid = null;
			deviceInfo.formula = null;
			deviceInfo.value = null;
		}

		if (mListener != null) {
			// Called even after clearing, with an empty describe, so the caller can reset what it
			// shows.
			mListener.onChanged(deviceInfo, describe);
		}
	}

	/**
	 * Returns the device's own list; with no device it returns a new empty list.
	 */
	private List<DataBean> getDataList() {
		if (triggerDevice == null) {
			return new ArrayList<DataBean>();
		}
		return triggerDevice.data;
	}

	/**
	 * Fills the formula and value wheels for the data point at index.
	 */
	private void fillDataWheels(int index) {
		List<DataBean> dataList = getDataList();
		// Covers an empty data list, where index 0 is already out of range, by emptying both
		// wheels.
		if (index >= dataList.size()) {
			wheel_formula.setAdapter(new ArrayWheelAdapter<String>(new String[0]));
			wheel_value.setAdapter(new ArrayWheelAdapter<String>(new String[0]));
			return;
		}
		DataBean data = dataList.get(index);
		wheel_formula.setAdapter(new ArrayWheelAdapter<String>(data.formula.toArray(new String[data.formula.size()])));
		// A non-empty value list takes priority; vMin and vMax are used only when that list is
		// empty.
		if (data.value.size() > 0) {
			wheel_value.setAdapter(new ArrayWheelAdapter<ValueBean>(data.value.toArray(new ValueBean[data.value.size()])));
		} else {
			String unit = data.unit == null ? "" : data.unit;
			// The range is inclusive and each item gets the unit appended. vMin 16, vMax 30 and
			// unit "℃" give 15 items, "16℃" to "30℃"; a vMax below vMin gives none.
			String[] values = new String[Math.max(0, data.vMax - data.vMin + 1)];
			for (int i = 0; i < values.length; i++) {
				values[i] = (data.vMin + i) + unit;
			}
			wheel_value.setAdapter(new ArrayWheelAdapter<String>(values));
		}
	}

	private static int getValueCount(DataBean data) {
		// Uses the same rule as fillDataWheels, so an index on the value wheel maps straight to a
		// value.
		return data.value.size() > 0 ? data.value.size() : Math.max(0, data.vMax - data.vMin + 1);
	}

	private static String getValue(DataBean data, int index) {
		// This is the stored form: the entry's v, or the bare number vMin + index with no unit.
		// vMin 16 and index 10 give "26".
		return data.value.size() > 0 ? data.value.get(index).v : String.valueOf(data.vMin + index);
	}

	private static int indexOfValue(DataBean data, String value) {
		for (int i = 0; i < getValueCount(data); i++) {
			if (TextUtils.equals(getValue(data, i), value)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * For example "温度>26℃": data point text, formula, value text.
	 */
	private static String getDescribe(DataBean data, int formulaIndex, int valueIndex) {
		String valueText;
		if (data.value.size() > 0) {
			// The description uses the entry's t, while the stored value uses its v.
			valueText = data.value.get(valueIndex).t;
		} else {
			// vMin 16, index 10 and unit "℃" give "26℃".
			valueText = (data.vMin + valueIndex) + (data.unit == null ? "" : data.unit);
		}
		return data.dvidText + data.formula.get(formulaIndex) + valueText;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			if (mListener != null) {
				List<DataBean> dataList = getDataList();
				int dataIndex = wheel_dvid.getCurrentItem();
				// deviceInfo is null until updateTriggerState has run; that case and an empty data
				// list both fail without storing anything.
				if (deviceInfo == null || dataIndex >= dataList.size()) {
					mListener.onFailed(context.getString(R.string.no_trigger_state_selected));
				} else {
					DataBean data = dataList.get(dataIndex);
					int formulaIndex = wheel_formula.getCurrentItem();
					int valueIndex = wheel_value.getCurrentItem();
					// Fails when the chosen data point has no formulas or no values to pick.
					if (formulaIndex >= data.formula.size() || valueIndex >= getValueCount(data)) {
						mListener.onFailed(context.getString(R.string.no_trigger_state_selected));
					} else {
						// Writes the choice into the caller's DeviceInfo before the listener hears
						// of it.
						deviceInfo.dvid = data.dvid;
						deviceInfo.formula = data.formula.get(formulaIndex);
						deviceInfo.value = getValue(data, valueIndex);
						mListener.onChanged(deviceInfo, getDescribe(data, formulaIndex, valueIndex));
					}
				}
			}
			// The popup closes on OK whether the choice succeeded or failed, and also when no
			// listener is set.
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;

		default:
			break;
		}
	}

	public interface OnStateChangedListener {
		void onChanged(DeviceInfo deviceInfo, String stateDescribe);

		void onFailed(String error);
	}
}
