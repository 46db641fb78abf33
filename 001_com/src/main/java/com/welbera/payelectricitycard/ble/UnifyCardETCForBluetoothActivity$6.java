/*
 * Drives the ETC card read as a state machine on the activity's powerState. Each message with what
 * 0 acts on the current state: it takes fields from the bytes in lastData, sends the next command
 * over bleTransport and moves the state forward along 2, 4, 5, 6, 7 and then 8. A state that needs
 * lastData does nothing until a later message finds enough bytes. Results land in shared activity
 * fields: pendingSn and pendingMac hold display text, mac holds the card number in hex, and sn
 * holds the balance in yuan, which the handler in UnifyCardETCForBluetoothActivity$9 joins into
 * its payload.
 */
package com.welbera.payelectricitycard.ble;

import android.os.Handler;
import android.os.Message;

import com.aldano.parentcytransport.BleCardReader;
import com.aldano.parentcytransport.HexUtil;

class UnifyCardETCForBluetoothActivity$6 extends Handler {
    final UnifyCardETCForBluetoothActivity this$0;

    UnifyCardETCForBluetoothActivity$6(UnifyCardETCForBluetoothActivity this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            // Steps through the ETC card read sequence, sending one command per state
            try {
                // Starting state: idleHandler is armed with message 0 after timeoutMillis before
                // the transport check, so the delay is scheduled even when bleTransport is null
                // and the state then stays at 2.
                if (this.this$0.powerState == 2) {
                    HexUtil.logTag = 24;
                    this.this$0.idleHandler.sendEmptyMessageDelayed(0, this.this$0.timeoutMillis);
                    if (this.this$0.bleTransport == null) {
                        return;
                    }
                    this.this$0.powerState = 4;
                    System.out.println("------------------FILE16");
                    this.this$0.bleTransport.sendCommand("00B0960037");
                    this.this$0.hintText.append("获取16文件\n");
                } else if (this.this$0.powerState == 4) {
                    String personNameStr;
                    // Needs at least 44 bytes; with fewer, the state stays at 4 and the next
                    // message tries again. The holder name is bytes 10 to 29, read as GB2312.
                    if (this.this$0.lastData.length >= 44) {
                        try {
                            byte[] personNameBytes = new byte[20];
                            System.arraycopy(this.this$0.lastData, 10, personNameBytes, 0, 20);
                            personNameStr = new String(personNameBytes, "gb2312");
                            System.out.println("----------personNameStr:" + personNameStr);
                            this.this$0.pendingSn = "ETC卡名称：" + personNameStr;
                        } catch (Exception e) {
                            // A failed decode is only printed; pendingSn keeps its earlier value
                            // and the sequence still advances to state 5.
                            e.printStackTrace();
                        }
                        this.this$0.powerState = 5;
                        System.out.println("------------------MULU");
                        this.this$0.bleTransport.sendCommand("00A40000021001");
                        this.this$0.hintText.append("打开目录00A40000021001\n");
                    }
                } else if (this.this$0.powerState == 5) {
                    this.this$0.powerState = 6;
                    System.out.println("------------------FILE15");
                    this.this$0.bleTransport.sendCommand("00B095002B");
                    this.this$0.hintText.append("获取15文件\n");
                } else if (this.this$0.powerState == 6) {
                    if (this.this$0.lastData.length >= 44) {
                        // Plate is bytes 36 to 43 and the card number is bytes 18 to 27, which is
                        // ten bytes or twenty hex digits; both rely on the same 44-byte minimum.
                        byte[] plateBytes = new byte[]{this.this$0.lastData[36], this.this$0.lastData[37], this.this$0.lastData[38], this.this$0.lastData[39], this.this$0.lastData[40], this.this$0.lastData[41], this.this$0.lastData[42], this.this$0.lastData[43]};
                        String plateStr = new String(plateBytes, "gb2312");
                        byte[] cardNumberBytes = new byte[]{this.this$0.lastData[18], this.this$0.lastData[19], this.this$0.lastData[20], this.this$0.lastData[21], this.this$0.lastData[22], this.this$0.lastData[23], this.this$0.lastData[24], this.this$0.lastData[25], this.this$0.lastData[26], this.this$0.lastData[27]};
                        String cardNumberStr = "";
                        // mac is set only when bleTransport is non-null; otherwise the card number
                        // shown in pendingMac is empty.
                        if (this.this$0.bleTransport != null) {
                            cardNumberStr = BleCardReader.bytesToHex(cardNumberBytes);
                            this.this$0.mac = cardNumberStr;
                        }
                        this.this$0.pendingMac = "车牌号:" + plateStr + "  卡号:" + cardNumberStr;
                        this.this$0.powerState = 7;
                        System.out.println("------------------MONEY");
                        this.this$0.bleTransport.sendCommand("805C000204");
                        this.this$0.hintText.append("读取余额\n");
                    }
                } else if (this.this$0.powerState == 7 && this.this$0.lastData.length >= 12) {
                    // Balance is bytes 8 to 11 as eight hex digits, parsed in base 16 and divided
                    // by 100: 000003E8 gives 1000, shown as 10.0 yuan. A value above 7FFFFFFF
                    // makes parseInt throw, and the outer catch then skips the reset and state 8.
                    String money = BleCardReader.bytesToHex(new byte[]{this.this$0.lastData[8], this.this$0.lastData[9], this.this$0.lastData[10], this.this$0.lastData[11]});
                    if (!money.equals("")) {
                        // Balance is returned in cents as a hex value
                        double balance = (double) Integer.parseInt(money, 16);
                        double balanceYuan = balance / 100.0d;
                        this.this$0.hintText.append(new StringBuilder().append(this.this$0.pendingSn).append("\n").append(this.this$0.pendingMac).append(" 余额:").append(balanceYuan).append("元").toString());
                        this.this$0.sn = "" + balanceYuan;
                    }
                    // Ends the read: drops the connection, sets state 8 so later messages match no
                    // branch, and re-enables powerButton.
                    UnifyCardETCForBluetoothActivity.resetConnection(this.this$0, false);
                    this.this$0.powerState = 8;
                    System.out.println("------------------读ETC卡完成");
                    this.this$0.powerButton.setEnabled(true);
                }
            } catch (Exception e2) {
                // Any other exception is only printed and powerState stays where it was.
                e2.printStackTrace();
            }
        }
    }
}
