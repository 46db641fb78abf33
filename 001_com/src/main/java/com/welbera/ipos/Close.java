package com.welbera.ipos;

/**
 * The control instruction to close the device
 */
abstract class Close extends Command {

    Close() {
        type = (byte) 0xB1;
        cmd = (byte) 0x02;

        data = null;
    }

    @Override
    public void onFail(int status) {
        // A failed close is reported as a success with no payload, so callers never see a close
        // failure.
        onSuccess(null);
    }
}
