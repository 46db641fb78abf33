package com.welbera.ipos;

/**
 * The control instruction to open the device
 */
abstract class Open extends Command {

    Open() {
        type = (byte) 0xB1;
        cmd = (byte) 0x01;

        // The single parameter byte is sent unchanged to the device with the open instruction.
        data = new byte[] { 0x02 };
    }
}
