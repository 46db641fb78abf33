/*
 * List adapter that draws one row per BluetoothDevice in devices, showing its name and address and
 * flagging bonded devices. devices and inflater start unset, so both must be assigned before the
 * list asks for rows. Item ids are just positions.
 */
package com.welbera.payelectricitycard.ble;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.payelectricitycard.R;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    List devices;
    LayoutInflater inflater;

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * convertView is reused when the list passes one, so both branches below set the visibility
     * again; each element must be a BluetoothDevice or the cast fails.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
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
        // 12 is BOND_BONDED: bonded rows get another text color and a visible bond label, while
        // other rows use white text (-1) and remove the label (8 is GONE).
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
