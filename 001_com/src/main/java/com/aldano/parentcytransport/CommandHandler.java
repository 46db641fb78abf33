/*
 * Routes each device reply, delivered as a Message, to one background task. It picks the task by
 * comparing the shared static FdDeviceControl.state with the owner's step values, and passes
 * message.obj as the reply string where the task needs it. The tasks make their network calls off
 * this thread. Several of them set state before sending the next frame, so the following reply
 * lands in the next branch.
 */
package com.aldano.parentcytransport;

import android.os.Handler;
import android.os.Message;

class CommandHandler extends Handler {
    final FdDeviceControl owner;

    CommandHandler(FdDeviceControl payment) {
        owner = payment;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        int what = message.what;
        Thread n;
        // Branches are tested in order, and the first step value equal to state decides which task
        // runs.
        if (FdDeviceControl.state.equals(owner.stepEsam)) {
            // resetBle runs here on the handler thread, before the session-start task is created.
            owner.resetBle();
            String esanData = (String) message.obj;
            n = new Thread(new InitSessionTask(this, esanData));
        } else if (FdDeviceControl.state.equals(owner.esamTalk)) {
            String data = (String) message.obj;
            n = new Thread(new VerifySessionTask(this, data));
        } else if (FdDeviceControl.state.equals(owner.pendingB)) { //客户端发起请求，发送电表返回的加密数据给服务端校验
            String data = (String) message.obj;
            n = new Thread(new VerifyDataTask(this, data));
        } else if (FdDeviceControl.state.equals(owner.cmdMeterSafeCheck)) {
            String data = (String) message.obj;
            n = new Thread(new MeterAuthTask(this));
            n.start();
            return;
        } else if (FdDeviceControl.state.equals(owner.cmdHezha)) {// 鉴权返回，发送合闸
            String data = (String) message.obj;
            System.out.println("---------------datetime:" + owner.meterTime);
            n = new Thread(new MeterVerifyTask(this, data));
        } else if (FdDeviceControl.state.equals(owner.cmdPayMoney)) { // 合闸返回，直接发充值
            String data = (String) message.obj;
            n = new Thread(new PaymentTask(this));
        } else {
            // A state that matches no step drops the message without starting any thread.
            if (!FdDeviceControl.state.equals(owner.cmdSkeyUpdate)) {
                return;
            }
            String data = (String) message.obj;
            n = new Thread(new KeyUpdateTask(this));
            n.start();
            return;
        }
        n.start();
    }
}
