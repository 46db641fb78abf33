/*
 * Row adapter for EnumPortActivity's device list, drawing each BluetoothDevice's name and address
 * and flagging bonded ones.
 */
package com.welbera.payelectricitycard.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.payelectricitycard.R;

import java.util.List;

class EnumPortActivity$DeviceAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List devices;

    /**
     * The caller's list reference is stored as given, so devices the activity adds to it appear
     * after notifyDataSetChanged.
     */
    public EnumPortActivity$DeviceAdapter(EnumPortActivity enumPortActivity, Context context, List devices) {
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int i) {
        return this.devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old colors and label visibility, so both branches below reset
        // them.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.confirm_key_item, null);
        }
        ViewGroup v = (ViewGroup) convertView;
        BluetoothDevice device = (BluetoothDevice) this.devices.get(position);
        TextView deviceName = (TextView) v.findViewById(R.id.device_address);
        TextView deviceSn = (TextView) v.findViewById(R.id.tv_device_name);
        TextView bond = (TextView) v.findViewById(R.id.tv_device_bond);
        deviceSn.setText(device.getName());
        deviceName.setText(device.getAddress());
        // 12 is BluetoothDevice.BOND_BONDED: bonded devices get one shared color on all three
        // views and a visible label (0 is VISIBLE), while others show white text (-1) and drop the
        // label (8 is GONE).
        if (device.getBondState() == 12) {
            deviceSn.setTextColor(-7829368);
            deviceName.setTextColor(-7829368);
            bond.setTextColor(-7829368);
            bond.setVisibility(0);
        } else {
            deviceSn.setTextColor(-1);
            deviceName.setTextColor(-1);
            bond.setVisibility(8);
        }
        return v;
    }
}
