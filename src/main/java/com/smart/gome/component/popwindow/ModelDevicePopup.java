/*
 * Lets the user pick devices from a list. setApplianceList loads the devices, fills in missing
 * titles, clears any earlier selection and sizes the list. Each row tap from the adapter toggles
 * that device in selectedDeviceList and pushes the whole state back through setData. isSingle
 * decides whether at most one device can be selected, and it is read on every setData call. On OK,
 * the selection reaches the listener only when both lists are non-empty; the popup closes either
 * way.
 */
package com.smart.gome.component.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.smart.gome.R;
import com.smart.gome.adapter.model.ModelApplianceAdapter;

import java.util.ArrayList;
import java.util.List;

public class ModelDevicePopup extends PopupWindow implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private TextView btn_cancel;
	private TextView txt_title;
	private TextView btn_ok;
	private ListView my_listview;
	private ModelApplianceAdapter adapter;
	
	private int selectedId = 0;
	
	private OnModelDeviceListener mListener;
	public boolean isSingle = false;//是否单选,默认是多选
	/**
	 * Holds the very list passed to setApplianceList, not a copy. The title fixes made there
	 * therefore also appear in the caller's list.
	 */
	private List<BaseInfoVO> applianceList;
	/**
	 * The listener receives this same list object on OK, and the next setApplianceList call clears
	 * it.
	 */
	private List<BaseInfoVO> selectedDeviceList;
	
	public ModelDevicePopup(Context context) {
		super(context);
		this.context = context;
		
		inflater = LayoutInflater.from(context);
		View mContentView = inflater.inflate(R.layout.dialog_model_selected_device, null);
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		

		btn_cancel = (TextView) mContentView.findViewById(R.id.btn_cancel);
		txt_title = (TextView) mContentView.findViewById(R.id.txt_title);
		btn_ok = (TextView) mContentView.findViewById(R.id.btn_ok);
		my_listview = (ListView) mContentView.findViewById(R.id.my_listview);
		
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		
		applianceList = new ArrayList<>();
		selectedDeviceList = new ArrayList<BaseInfoVO>();
		adapter = new ModelApplianceAdapter(context, applianceList);
		// The listener field's initializer has already run before the constructor body, so a
		// non-null callback is registered here.
		adapter.setOnSelectedAppListener(listener);
		my_listview.setAdapter(adapter);
		
		int color = context.getResources().getColor(R.color.bg_color_shake_bg);
		ColorDrawable dw = new ColorDrawable(color);
		setBackgroundDrawable(dw);
		update();
		
		setOutsideTouchable(true);
		
	}
	
	/**
	 * Takes a string resource id for the title.
	 */
	public void setTile(int resId){
		
		txt_title.setText(resId);
		
	}
	
	public void setApplianceList(List<BaseInfoVO> list) {
		applianceList = list;
        // A title that is empty, null or the literal text "null" is replaced by brand, second type
        // and name joined with no separator. The result is written back into the item.
        for(BaseInfoVO appliance:applianceList){
        	String name = appliance.getDeviceTitle();
        	if(TextUtils.isEmpty(name) || name.equals("null")){
        		DeviceTypeInfoVO type = appliance.getTypeInfo();
        		name = type.getBrand() + type.getSecondType() + type.getName();
        		appliance.setDeviceTitle(name);
        	}
        }
		selectedDeviceList.clear();
		// With row height h, 1 item gives 3h, 4 items give 4h, and 8 items give 5h. The list is
		// therefore always three to five rows tall, and longer lists scroll.
		int itemViewHeight = context.getResources().getDimensionPixelSize(R.dimen.height_130px);
		int height = Math.max(itemViewHeight * 3, Math.min(applianceList.size(), 5)* itemViewHeight);
		ViewGroup.LayoutParams layoutParams = my_listview.getLayoutParams();
		layoutParams.height = height;
		my_listview.setLayoutParams(layoutParams);
		adapter.setData(applianceList,selectedDeviceList,isSingle);
	}
	
	private ModelApplianceAdapter.OnSelectedAppListener listener = new ModelApplianceAdapter.OnSelectedAppListener() {
		@Override
		public void onItemClick(int position) {
			BaseInfoVO appliance = applianceList.get(position);
			// In single mode, tapping the selected device clears the selection, and tapping
			// another device replaces it. In multi mode, each tap toggles just that device.
			if(isSingle){
				if(selectedDeviceList.contains(appliance)){
					selectedDeviceList.remove(appliance);
				}else {
					selectedDeviceList.clear();
					selectedDeviceList.add(appliance);
				}
			}else{
				if(selectedDeviceList.contains(appliance)){
					selectedDeviceList.remove(appliance);
				}else {
					selectedDeviceList.add(appliance);
				}
			}
			adapter.setData(applianceList,selectedDeviceList,isSingle);
		}
	};
	
	public void setOnModelDeviceListener(OnModelDeviceListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.btn_ok:
			// An empty list or an empty selection sends nothing, but dismiss still runs below.
			if(mListener != null && applianceList.size() >0){
				if (selectedDeviceList.size() >0) {
					mListener.onSaveDevice(selectedDeviceList);
				}
			}
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
		
	}
	
	public interface OnModelDeviceListener{
		
		public void onSaveDevice(List<BaseInfoVO> devices);
		
	}

	
}
