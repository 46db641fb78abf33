/*
 * Stand-in for an electricity card tapped on the phone's NFC antenna: a Robolectric shadow of
 * IsoDep (registered in robolectric.properties for the tests and the start) that hands every APDU
 * to the simulated card lying on the antenna (stubs.card.SimCard). No card there: the tag is lost.
 */
package stubs.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import stubs.card.SimCard;

@Implements(IsoDep.class)
public class ShadowIsoDepCard extends ShadowIsoDep {
	/** the card on the antenna, or null */
	public static SimCard card;

	@Override
	@Implementation
	protected byte[] transceive(byte[] data) throws IOException {
		if (card == null) {
			throw new IOException("Tag was lost.");
		}
		return card.transmit(data);
	}
}
