/*
 * Robolectric tests for the BLE card-reader code: frame building, the SM4 and DESede ciphers, a
 * card read that fails when the reader's key does not match, and meter top-ups through two kinds
 * of 485 adapter. Device tests go through connected, which fakes a named Bluetooth device and
 * waits for the reader's service and connection. They also use wait, which polls a condition while
 * running the main looper. BluetoothLeService's static card, key map and meter stub are shared
 * across tests, and the key test removes its key in finally.
 */
package com.aldano.parentcytransport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.welbera.payelectricitycard.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import stubs.card.SimCard;
import stubs.meter.MeterAdapter;

@RunWith(RobolectricTestRunner.class)
public class BleCardReaderTest {

	@Test
	public void framesCarryLengthsAndTheXorCheckByte() {
		// the ESAM request the 485 adapter logs: 02 000a 3830 0006 803600FF0000 03 4c
		assertEquals("02000a38300006803600ff0000034c", HexUtil.buildFrame3830("803600ff0000"));
		// A second frame type with a one-byte payload, so its length fields shrink to match.
		assertEquals("02000535450001000375", HexUtil.buildFrame3545("00"));
	}

	@Test
	public void sm4MatchesTheStandardVectorAndBothCiphersRoundTrip() throws Exception {
		byte[] key = HexUtil.hexToBytes("0123456789ABCDEFFEDCBA9876543210");
		// The key doubles as the plaintext, and the result must match the SM4 standard's sample
		// ciphertext.
		assertEquals("681EDF34D206965E86B3E94F536E4246", BleCardReader.bytesToHex(Sm4Cipher.encrypt(key, key)));
		byte[] apdu = HexUtil.hexToBytes("00B0820008");
		// The five-byte APDU comes back zero-padded to one 16-byte SM4 block, and below to one
		// 8-byte DESede block, so decrypt keeps the padding.
		assertArrayEquals(HexUtil.hexToBytes("00B08200080000000000000000000000"), Sm4Cipher.decrypt(Sm4Cipher.encrypt(apdu, key), key));
		// A 24-byte, three-key DESede key.
		byte[] des3 = HexUtil.hexToBytes("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
		assertArrayEquals(HexUtil.hexToBytes("00B0820008000000"), DesEdeCipher.decrypt(DesEdeCipher.encrypt(apdu, des3), des3));
	}

	@Test
	public void aReaderRefusingTheKeyFailsTheReadAtTheKeyStep() throws Exception {
		Backend.start();
		BluetoothLeService.card = SimCard.load();
		// A key for this reader's MAC that the read is expected to refuse.
		BluetoothLeService.readerKeys.put("C4:BE:84:00:00:01", "another key");
		final Object[] result = new Object[2];
		try {
			connected("C4:BE:84:00:00:01", "JLRQST-BLPSN17000001").readCard(new WriteProgressListener() {
				public void onStatus(boolean ok, String msg) {
				}

				public void onResult(LinkedHashMap map, boolean ok, String msg) {
					result[1] = map;
					result[0] = msg;
				}

				public void onProgress(int progress) {
				}
			});
			// onResult puts the message in result[0]; wait returns once it is set or when its poll
			// limit runs out.
			wait(() -> result[0] != null);
		} finally {
			// readerKeys is static, so the entry is removed even if the read throws, and later
			// tests do not see it.
			BluetoothLeService.readerKeys.remove("C4:BE:84:00:00:01");
		}
		assertEquals("读卡失败:秘钥", result[0]);
		// A failed read hands back no data map.
		assertNull(result[1]);
	}

	@Test
	public void a485AdapterTopsUpItsMeter() throws Exception {
		topsUpItsMeter("RQST-BL485000004");
	}

	@Test
	public void anNb485AdapterTopsUpItsMeterWithAddressedFrames() throws Exception {
		topsUpItsMeter("RQST-NB485000004");
	}

	private static void topsUpItsMeter(String name) throws Exception {
		Backend.start();
		MeterAdapter meter = BluetoothLeService.meterAdapter;
		// The relay is opened first, so assertTrue(meter.relayClosed) shows that the top-up closed
		// it.
		meter.relayClosed = false;
		int balance = meter.balance;
		int count = meter.count;
		String esamKey = meter.esamKey;
		connected("C4:BE:84:00:00:04", name);
		// Connecting alone starts the top-up; the test waits for the stub's ESAM key to change
		// before checking the meter.
		wait(() -> !meter.esamKey.equals(esamKey));
		assertTrue(meter.relayClosed);
		assertEquals(count + 1, meter.count);
		// The top-up adds 100 to the stub's balance and one to its count.
		assertEquals(balance + 100, meter.balance);
	}

	private static BleCardReader connected(String mac, String name) throws Exception {
		// The shadow adapter is switched on, and the device gets the name the reader acts on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
		final boolean[] connected = new boolean[1];
		BleCardReader reader = new BleCardReader(RuntimeEnvironment.getApplication(), new CardTransportListener() {
			public void onDataReceived(BluetoothDevice d, byte[] data) {
			}

			public void onConnectResult(BluetoothDevice d, boolean ok) {
				connected[0] = ok;
			}

			public void onDeviceDisconnected(BluetoothDevice d) {
			}

			public void onScanFinished(ArrayList list) {
			}

			public void onServiceBound(boolean ok) {
			}
		});
		// Waits for the reader's service field to be set before connecting.
		wait(() -> reader.service != null);
		reader.connect(device);
		// If no successful onConnectResult arrives, wait gives up at its limit and the reader is
		// still returned, so the caller's own checks fail instead.
		wait(() -> connected[0]);
		return reader;
	}

	private static void wait(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 20 ms, about 20 seconds; it returns silently on timeout rather than
		// failing.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Idling the main looper lets callbacks posted to the main thread run while the test
			// thread waits.
			ShadowLooper.idleMainLooper();
		}
	}
}
