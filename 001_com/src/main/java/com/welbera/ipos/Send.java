/*
 * Sends caller-built bytes unchanged and hands back the raw reply, bypassing Command's framing and
 * validation.
 */
package com.welbera.ipos;

/**
 * 用于发送消息
 */
abstract class Send extends Command {
    byte[] sendData;

    Send(byte[] sendData) {
        this.sendData = sendData;
    }

    @Override
    public void onReceive(byte[] value) {
        onSuccess(value);
    }

    @Override
    public byte[] onSend() {
        return sendData;
    }
}
