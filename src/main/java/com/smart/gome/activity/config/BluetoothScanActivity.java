/*
 * Lets the user scan for Bluetooth devices, pick one from a list and open the configuration screen
 * for it. onCreate builds the views, reads the config type from the launching intent, creates and
 * initializes a device manager for that type, and starts a scan at once. Scan reports are merged
 * into the list adapter on the UI thread, skipping devices already listed. Tapping a row marks it
 * selected and enables the bind button. Binding sends the config type and the chosen device's did
 * to ConfigActivity and stops the scan; a result of 3 or RESULT_OK from that screen is passed back
 * and this one finishes.
 */
package com.smart.gome.activity.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.library.util.ImageLoadUtil;
import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.config.BluetoothDeviceFactory;
import com.smart.gome.config.BluetoothDeviceFactory.AbsBluetoothDeviceManager;

public class BluetoothScanActivity extends BaseActivity {

    /**
     * Read from the "REQUEST" extra with a default of 1; it chooses the manager the factory builds
     * and is forwarded unchanged to ConfigActivity.
     */
    private int configType;
    private AbsBluetoothDeviceManager bluetoothDeviceManager;
    private TextView statusView;
    private ListView deviceListView;
    private TextView scanButton;
    private View bindButton;

    private DeviceListAdapter deviceListAdapter;
    /**
     * Set true by startScan and false by stopScan; the scan button toggles on it and
     * updateStatusView picks its texts from it.
     */
    private boolean isStartScan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scan);
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        topBar = new TopBarViewHolder(this);
        topBar.setLineVisibility(View.GONE);
        topBar.setTitleContent(R.string.config_title);
        topBar.setOnTopButtonClickedListener(new TopBarViewHolder.OnTopButtonClickedListener() {
            @Override
            public void onLeftImgClicked() {
                doFinish();
            }

            @Override
            public void onRightImgClicked() {

            }

            @Override
            public void onRightTextClicked() {

            }
        });

        statusView = (TextView) findViewById(R.id.bluetooth_scan_status);

        deviceListView = (ListView) findViewById(R.id.bluetooth_scan_list);
        deviceListAdapter = new DeviceListAdapter(this);
        deviceListView.setAdapter(deviceListAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deviceListAdapter.setSelection(position);
                deviceListAdapter.notifyDataSetChanged();
                updateBindButton();
            }
        });

        scanButton = (TextView) findViewById(R.id.bluetooth_scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStartScan) {
                    stopScan();
                } else {
                    startScan();
                }
                // The status texts change only after user actions; the first scan, started from
                // initViews, does not call updateStatusView.
                updateStatusView();
            }
        });

        bindButton = findViewById(R.id.bluetooth_scan_bind);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BluetoothScanActivity.this, ConfigActivity.class);
                intent.putExtra("REQUEST", configType);
                // The bind button is enabled only while the selection is at least 0, so getItem
                // receives a real row index here.
                intent.putExtra("did", deviceListAdapter.getItem(deviceListAdapter.getSelection()).getBluetoothDeviceInfo().did);
                startActivityForResult(intent, 0);
                setAnim(8194);
                stopScan();
                updateStatusView();
            }
        });

        //创建蓝牙管理器
        configType = getIntent().getIntExtra("REQUEST", 1);
        // The manager must exist before startScan below, which calls it, and the adapter must
        // already be set up because startScan clears it.
        bluetoothDeviceManager = BluetoothDeviceFactory.createManager(eaApp , configType);
        bluetoothDeviceManager.initialize(eaApp);

        startScan();
    }

    @Override
    protected void initMessageHandler() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 and RESULT_OK are both passed on to this activity's caller before
        // finishing; any other code keeps this screen open for another choice.
        if (resultCode == 3) {
            setResult(3);
            doFinish();
        } else if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            doFinish();
        }
    }

    @Override
    public void onDestroy() {
        // Null only if onCreate did not get as far as creating the manager; stopping first ends
        // any running scan before the manager is uninitialized.
        if (bluetoothDeviceManager != null) {
            stopScan();
            bluetoothDeviceManager.unInitialize();
        }
        super.onDestroy();
    }

    private void startScan() {
        isStartScan = true;
        // Clearing also resets the selection to -1, so the updateBindButton call at the end of
        // this method disables binding until a new row is tapped.
        deviceListAdapter.clear();
        bluetoothDeviceManager.startScan(new AbsBluetoothDeviceManager.OnScanListener() {
            @Override
            public void onScanResults(final AbsBluetoothDeviceManager.AbsBluetoothDevice<?> bluetoothDevice) {
                // Reports come on the scan callback's thread, so the list is read and changed on
                // the UI thread only, where add() also refreshes the list view.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A linear search using the device's equals; for example, a device
                        // reported twice during one scan is added only on its first report.
                        boolean blnExist = false;
                        for (int i=0; i<deviceListAdapter.getCount(); ++i) {
                            final AbsBluetoothDeviceManager.AbsBluetoothDevice<?> temp = deviceListAdapter.getItem(i);
                            if (temp.equals(bluetoothDevice)) {
                                blnExist = true;
                                break;
                            }
                        }
                        if (!blnExist) {
                            deviceListAdapter.add(bluetoothDevice);
                        }
                    }
                });
            }
        }, "mambo watch");
        updateBindButton();
    }

    private void stopScan() {
        bluetoothDeviceManager.stopScan();
        isStartScan = false;
    }

    private void updateStatusView() {
        if (isStartScan) {
            statusView.setText("正在查找您周边的设备...");
            scanButton.setText("取消查找");
        } else {
            statusView.setText("查找完成，请选择设备");
            scanButton.setText("重新查找");
        }
    }

    private void updateBindButton() {
        // For example, after a rescan the selection is -1 and the button is disabled; tapping the
        // third row sets it to 2 and enables it.
        bindButton.setEnabled(deviceListAdapter.getSelection() >= 0);
    }
    /**
     * 设备列表显示适配器
     */
    private class DeviceListAdapter extends ArrayAdapter<AbsBluetoothDeviceManager.AbsBluetoothDevice<?>> {

        private final LayoutInflater layoutInflater;
        /**
         * Row index of the chosen device, or -1 when none is chosen.
         */
        private int selection;

        public DeviceListAdapter(Context context) {
            super(context, 0);
            layoutInflater = LayoutInflater.from(context);
            selection = -1;
        }

        @Override
        public void clear() {
            // Reset before the rows go away so no index into the old list survives.
            selection = -1;
            super.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.bluetooth_scan_list_item_layout, null);
                ViewHolder holder = new ViewHolder();
                holder.checkView = (ImageView) view.findViewById(R.id.bluetooth_scan_list_item_check);
                holder.nameView = (TextView) view.findViewById(R.id.bluetooth_scan_list_item_name);
                holder.desView = (TextView) view.findViewById(R.id.bluetooth_scan_list_item_des);
                view.setTag(holder);
            }
            // Rows recycled by the ListView keep the holder in their tag, so views are looked up
            // only once per inflated row.
            ViewHolder holder = (ViewHolder) view.getTag();
            AbsBluetoothDeviceManager.AbsBluetoothDevice.BluetoothDeviceInfo deviceInfo = getItem(position).getBluetoothDeviceInfo();
            Drawable img = getResources().getDrawable(R.drawable.common_checkbox_img);
            // The selected row's checkbox gets the red colour and every other row the unchecked
            // colour; both pass the checkbox drawable to the same helper.
            if (selection == position) {
                loadBackgroundByColor(holder.checkView, getResources().getColor(R.color.bg_color_red), img);
            } else {
                loadBackgroundByColor(holder.checkView, getResources().getColor(R.color.checkbox_uncheck), img);
            }
            holder.nameView.setText(deviceInfo.deviceDisplayName);
            holder.desView.setText(deviceInfo.deviceDisplayDescription);
            return view;
        }

        private void loadBackgroundByColor(ImageView img_item , int color , Drawable img){
            // ImageLoadUtil.toDrawablescale builds a bitmap from the colour and drawable, which
            // becomes the image view's background.
            Bitmap retImg =  ImageLoadUtil.toDrawablescale(color , img);
            img_item.setBackgroundDrawable(new BitmapDrawable(retImg));
        }

        /**
         * 设置列表中被选中的行
         */
        public void setSelection(int position) {
            // Does not redraw the list; the item click listener calls notifyDataSetChanged and
            // updateBindButton after it.
            selection = position;
        }

        /**
         * 得到选中行的位置
         */
        public int getSelection() {
            return selection;
        }

        private class ViewHolder {
            ImageView checkView;
            TextView nameView;
            TextView desView;
        }
    }
}
