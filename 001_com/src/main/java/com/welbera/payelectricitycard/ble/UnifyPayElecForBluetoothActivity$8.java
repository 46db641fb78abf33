/*
 * Receives the BLE card reader's callbacks and moves the activity through scan, connect, data and
 * disconnect, keeping all state in fields of the activity that the posted Runnables also read.
 * When the reader service binds and the permission check passes, scanning starts. onScanFinished
 * then either picks a device itself or shows a list. onConnectResult records the device and its
 * serial and posts a UI update. onDataReceived keeps the latest payload text in pendingMessage,
 * and onDeviceDisconnected clears the connected flag before posting the disconnect UI update.
 */
package com.welbera.payelectricitycard.ble;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.aldano.parentcytransport.BleCardReader;
import com.aldano.parentcytransport.CardTransportListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class UnifyPayElecForBluetoothActivity$8 implements CardTransportListener {
   final UnifyPayElecForBluetoothActivity activity;

   UnifyPayElecForBluetoothActivity$8(UnifyPayElecForBluetoothActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDeviceDisconnected(BluetoothDevice device) {
      Log.d(UnifyPayElecForBluetoothActivity.logTag, "The port is closed  ");
      // The flag is cleared on the callback thread before the UI runnable is queued, so code that
      // checks it sees the disconnect at once.
      this.activity.bleConnected = false;
      this.activity.runOnUiThread(new UnifyPayElecForBluetoothActivity$8$3(this));
   }

   @Override
   public void onConnectResult(BluetoothDevice device, boolean connected) {
      String tag = UnifyPayElecForBluetoothActivity.logTag;
      StringBuilder message = new StringBuilder();
      message.append("The port is open ? ");
      message.append(connected);
      Log.d(tag, message.toString());
      if(connected) {
         this.activity.bleConnected = true;
         this.activity.bluetoothDevice = device;
         // The serial is the MAC address without colons: "AA:BB:CC:DD:EE:FF" becomes
         // "AABBCCDDEEFF", the same form onScanFinished compares against the saved address.
         this.activity.deviceSn = this.activity.bluetoothDevice.getAddress().replace(":", "");
         this.activity.runOnUiThread(new UnifyPayElecForBluetoothActivity$8$2(this));
      } else {
         TextView statusText;
         String text;
         if(this.activity.bluetoothDevice != null) {
            statusText = this.activity.deviceText;
            message = new StringBuilder();
            message.append("蓝牙连接失败\n");
            message.append(this.activity.bluetoothDevice.getName());
            text = message.toString();
         } else {
            statusText = this.activity.deviceText;
            text = "蓝牙连接失败";
         }

         statusText.setText(text);
         if(this.activity.readCardDialog != null) {
            this.activity.readCardDialog.dismiss();
         }
      }

   }

   @Override
   public void onDataReceived(BluetoothDevice device, byte[] data) {
      StringBuilder builder = new StringBuilder();
      // When canScan is false, new data is appended to the existing pendingMessage; otherwise it
      // replaces it.
      if(!this.activity.canScan) {
         builder.append(this.activity.pendingMessage);
      }

      if(this.activity.canPay) {
         for(byte b : data) {
            builder.append("0x");
            // Masking gives 0..255, and values up to 15 get a leading zero so each byte prints as
            // two digits: byte 10 gives "0x0a " and byte -1 gives "0xff ".
            int value = b & 0xff;
            if(value <= 15) {
               builder.append("0");
            }

            builder.append(Integer.toHexString(value) + " ");
         }
      } else {
         String text;
         try {
            text = new String(data, "utf-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // A decode failure adds nothing, so any earlier text kept above survives.
            text = "";
         }

         builder.append(text);
      }

      this.activity.pendingMessage = builder.toString();
   }

   @Override
   public void onScanFinished(ArrayList devices) {
      if(this.activity.bleCardReader != null) {
         this.activity.bleCardReader.stopScan();
      }

      if(this.activity.waitDialog != null && this.activity.waitDialog.isShowing()) {
         this.activity.waitDialog.dismiss();
      }

      if(devices != null && devices.size() != 0) {
         if(devices.size() > 0) {
            SharedPreferences preferences = this.activity.getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", 4);
            this.activity.savedDeviceAddress = preferences.getString("bledevice", "");
            int count = devices.size();

            // Pick the previously saved device, or the only device found
            boolean found = false;
            for(int i = 0; i < devices.size(); ++i) {
               BluetoothDevice device = (BluetoothDevice)devices.get(i);
               // Takes the first device whose colon-free address equals the saved one. When
               // exactly one device was found, it also takes that device if its name passes the
               // reader's name check. Handler message 0 then follows.
               if(device != null && device.getAddress().replace(":", "").equals(this.activity.savedDeviceAddress)
                     || count == 1 && device != null && BleCardReader.isTargetName(device.getName())) {
                  this.activity.bluetoothDevice = device;
                  this.activity.bleMessageHandler.sendEmptyMessage(0);
                  found = true;
                  break;
               }
            }

            if(!found) {
               this.activity.showDeviceList(devices);
            }
         }

      } else {
         // Only API 23 and above add the GPS switch to the prompt.
         if(Build.VERSION.SDK_INT >= 23) {
            this.activity.showMessage("未扫描到蓝牙设备,请确保打开蓝牙开关和GPS开关");
         } else {
            this.activity.showMessage("未扫描到蓝牙设备，请确保打开蓝牙开关");
         }

         this.activity.backButton.setVisibility(0);
      }
   }

   @Override
   public void onServiceBound(boolean enabled) {
      if(enabled) {
         // If the check fails, no scan starts and bleReady is left unchanged.
         if(!this.activity.checkBleAndGpsPermission()) {
            return;
         }

         this.activity.bleReady = true;
         this.activity.bleCardReader.startScan(3.0F);
         this.activity.runOnUiThread(new UnifyPayElecForBluetoothActivity$8$1(this));
      }

   }
}
