/*
 * Lists nearby BLE card readers and returns the one the user taps to the calling activity.
 * onCreate builds a BleCardReader with the callback listener and binds an empty list to the
 * adapter. Once the reader reports its service bound, a scan starts, and each scan report adds
 * devices not yet listed by address. Tapping a row stops the scan and finishes with that device as
 * the result, while the scanButton button and an empty report finish without setting one.
 */
package com.welbera.payelectricitycard.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.parentcytransport.BleCardReader;
import com.aldano.parentcytransport.CardTransportListener;
import com.welbera.payelectricitycard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EnumPortActivity extends Activity {
    EnumPortActivity$DeviceAdapter adapter;
    /**
     * Receives the reader's events; the connect callback only shows a toast on the UI thread, and
     * the data and disconnect callbacks do nothing.
     */
    CardTransportListener callback = new CardTransportListener() {
        @Override
        public void onDataReceived(BluetoothDevice device, byte[] data) {
        }

        @Override
        public void onConnectResult(BluetoothDevice device, boolean Status) {
            EnumPortActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EnumPortActivity.this, "EnumPortActivity = > onDeviceOpened", Toast.LENGTH_LONG).show();
                    System.out.println("========111111111=====onDeviceOpened=====:");
                }
            });
        }

        // The scan starts only from here, once the service is bound; setting the flag first lets
        // onDestroy stop and close the reader.
        @Override
        public void onServiceBound(boolean success) {
            EnumPortActivity.this.deviceOpened = true;
            EnumPortActivity.this.transport.startScan(10.0f);
        }

        // Each device of the report is listed once; an empty or null report closes the screen.
        @Override
        public void onScanFinished(ArrayList list) {
            if (list == null || list.size() == 0) {
                EnumPortActivity.this.finish();
            } else {
                // The report comes on the UI thread, so each runnable below runs before the next
                // device is taken.
                for (Object found : list) {
                // The runnable reads selectedDevice from the field, not from a captured copy, so
                // it sees the device set in this pass.
                EnumPortActivity.this.selectedDevice = (BluetoothDevice) found;
                EnumPortActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EnumPortActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Add the device only if no listed device has the same address
                                Iterator it = EnumPortActivity.this.deviceList.iterator();
                                boolean exits = false;
                                while (it.hasNext()) {
                                    // For a report holding the same address twice, the second pass
                                    // finds the first entry and skips it, so the list keeps one
                                    // row.
                                    if (((BluetoothDevice) it.next()).getAddress().equals(EnumPortActivity.this.selectedDevice.getAddress())) {
                                        exits = true;
                                        break;
                                    }
                                }
                                if (!exits) {
                                    // The first added device hides the empty-list placeholder (8
                                    // is GONE); the adapter shares deviceList, so
                                    // notifyDataSetChanged is enough to redraw.
                                    EnumPortActivity.this.emptyView.setVisibility(8);
                                    EnumPortActivity.this.deviceList.add(EnumPortActivity.this.selectedDevice);
                                    EnumPortActivity.this.adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
                }
            }
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device) {
        }
    };
    /**
     * Set only once the reader's service is bound; it guards the cleanup in onDestroy.
     */
    boolean deviceOpened;
    /**
     * Shared with the adapter, so row position i is index i here, which the click listener relies
     * on.
     */
    ArrayList deviceList;
    TextView emptyView;
    BluetoothDevice selectedDevice;
    /**
     * The device goes under the platform's EXTRA_DEVICE key, and -1 is RESULT_OK, so the caller
     * can read the chosen device from the result intent.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            EnumPortActivity.this.transport.stopScan();
            Bundle bundle = new Bundle();
            bundle.putParcelable("android.bluetooth.device.extra.DEVICE", (Parcelable) EnumPortActivity.this.deviceList.get(i));
            Intent intent = new Intent();
            intent.putExtras(bundle);
            EnumPortActivity.this.callback = null;
            EnumPortActivity.this.setResult(-1, intent);
            EnumPortActivity.this.finish();
        }
    };
    BleCardReader transport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_ble_confirm_key);
        this.emptyView = (TextView) findViewById(R.id.empty_view);
        ((Button) findViewById(R.id.scanButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnumPortActivity.this.finish();
            }
        });
        // The reader reports back through callback; the scan starts only from its onServiceBound.
        this.transport = new BleCardReader(this, this.callback);
        this.deviceOpened = false;
        populateList();
    }

    /**
     * Must run after setContentView because it looks up the list view; it starts deviceList empty
     * and wires the adapter and tap handler to it.
     */
    private void populateList() {
        Log.d("DeviceListActivity", "populateList");
        this.deviceList = new ArrayList();
        this.adapter = new EnumPortActivity$DeviceAdapter(this, this, this.deviceList);
        new HashMap();
        ListView newDevicesListView = (ListView) findViewById(R.id.list_confirm_key);
        newDevicesListView.setAdapter(this.adapter);
        newDevicesListView.setOnItemClickListener(this.itemClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("DeviceListActivity", "OnDestroy");
        // Without a bound service no scan was started, so the stop and close calls are skipped.
        if (this.deviceOpened) {
            this.transport.stopScan();
            this.transport.close();
        }
    }
}
