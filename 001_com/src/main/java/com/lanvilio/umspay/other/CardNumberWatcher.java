/*
 * Formats the UmsBankListActivity card-number field into groups of four digits split by spaces.
 * beforeTextChanged records the old length. onTextChanged arms one reformat when the length
 * changed and is over 3. afterTextChanged rewrites the text and places the cursor. The setText
 * call re-enters these callbacks, but formatPending is already false and enabled is still false,
 * so that nested pass does nothing; enabled is set true only afterwards.
 */
package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;

public class CardNumberWatcher implements TextWatcher {
	/**
	 * lastFormattedLength starts at -1 so that the first edit past three characters always
	 * formats.
	 */
	private int lastFormattedLength, currentLength, previousLength;
	private String currentText;
	private boolean enabled, formatPending;
	final UmsBankListActivity activity;

	public CardNumberWatcher(UmsBankListActivity activity) {
		this.activity = activity;

		previousLength = 0;
		lastFormattedLength = -1;
		currentLength = 0;
		enabled = true;
		formatPending = false;
		currentText = "";
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!formatPending) {
			return;
		}
		String cardNumberTmp = "";
		boolean backKey = false;
		// backKey ends up true when the text grew and false when it shrank or kept its length.
		if (currentLength > previousLength) {
			backKey = true;
		} else if (currentLength < previousLength) {
			backKey = false;
		}

		formatPending = false;
		// Strip the existing spaces
		int cardNumberLength = currentText.length();
		// Removes all existing spaces so that the grouping can be rebuilt from digits alone.
		for (int i = 0; i < cardNumberLength; i++) {
			if (currentText.toCharArray()[i] != ' ') {
				cardNumberTmp = cardNumberTmp + currentText.toCharArray()[i];
			}
		}

		// Insert a space after every group of four digits
		String cardNumberResult = "";
		for (int i = 0; i < cardNumberTmp.length(); i++) {
			cardNumberResult = cardNumberResult + cardNumberTmp.toCharArray()[i];
			// A space follows indexes 3, 7, 11 and 15, but never at the end. For example,
			// 62220212345 becomes "6222 0212 345". Characters past the twentieth get no more
			// spaces.
			if (i == 3 || i == 7 || i == 11 || i == 15) {
				if (i != cardNumberTmp.length() - 1) {
					cardNumberResult = cardNumberResult + " ";
				}
			}
		}

		// The cursor is read before setText, so it is a position in the unformatted text.
		int currentPos = UmsBankListActivity.getCardNumberInput(activity).getSelectionEnd();
		int add = 0;
		// When the new length is 5, 10, 15 or 20, the formatted text gains a space before the
		// cursor. For example, typing the fifth digit of 12345 gives "1234 5", and the cursor
		// moves from 5 to 6.
		if (s.length() == 5 || s.length() == 10 || s.length() == 15 || s.length() == 20) {
			add = 1;
		}

		UmsBankListActivity.getCardNumberInput(activity).setText(cardNumberResult);
		// With the cursor at the end, growth moves it past any inserted space, and shrinking puts
		// it at the end of the formatted text.
		if (currentPos == s.length()) {
			if (currentLength > previousLength) {
				UmsBankListActivity.getCardNumberInput(activity).setSelection(currentPos + add);
			} else if (currentLength < previousLength) {
				UmsBankListActivity.getCardNumberInput(activity).setSelection(cardNumberResult.length());
			} else if (currentLength == previousLength) {
				UmsBankListActivity.getCardNumberInput(activity).setSelection(currentPos + add);
			}
		} else {
			// A cursor in mid-text at a separator position steps over the space: forward when the
			// text grew, back otherwise.
			if (currentPos == 5 || currentPos == 10 || currentPos == 15 || currentPos == 20) {
				if (backKey) {
					UmsBankListActivity.getCardNumberInput(activity).setSelection(currentPos + 1);
				} else {
					UmsBankListActivity.getCardNumberInput(activity).setSelection(currentPos - 1);
				}
			} else {
				if (currentLength > previousLength) {
					UmsBankListActivity.getCardNumberInput(activity).setSelection(currentPos + add);
				} else if (currentLength < previousLength) {
					// The cursor is clamped to 0 so it never goes negative.
					UmsBankListActivity.getCardNumberInput(activity).setSelection(currentPos - 1 < 0 ? 0 : currentPos - 1);
				} else if (currentLength == previousLength) {
					UmsBankListActivity.getCardNumberInput(activity).setSelection(currentPos);
				}
			}
		}
		enabled = true;
		lastFormattedLength = cardNumberResult.length();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousLength = s.length();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		currentText = s.toString();
		currentLength = s.length();

		// Edits of three characters or fewer are never formatted.
		if ((currentLength != lastFormattedLength) && (currentLength > 3) && !formatPending && enabled) {
			lastFormattedLength = currentLength;
			formatPending = true;
			enabled = false;
		}
	}
}
