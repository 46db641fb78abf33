/*
 * Tests the settings screen's area picker and card-reader picker. Each click starts a picker for
 * result; the test builds that picker from the intent, picks a row, and checks the stored
 * preference and the broadcast action. returnTo then hands the picker's result back to settings so
 * the button shows the new label. settings() stores a phone and a default consumer number before
 * the screen is built.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SettingsActivity settings() {
		Accounts.prefs().edit().putString("phonenum", "13800138000").putString("defconsno", "6101000001").commit();
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static void returnTo(SettingsActivity settings, Activity picked) {
		// This call removes the pending request, which is why the tests only peek at it earlier.
		ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		// Result code and data are the ones the picker set, delivered as if it had finished.
		shadowOf(settings).receiveResult(asked.intent, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
	}

	@Test
	public void theChosenAreaIsStoredAndAnnouncedToTheCardScreens() throws Exception {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.btn_setting_area).performClick();
		Intent pick = shadowOf(settings).peekNextStartedActivityForResult().intent;
		SelectAreaActivity areas = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
		((ListView) areas.findViewById(R.id.select_area_list)).performItemClick(null, 8, 8);
		assertEquals("610900", Accounts.prefs().getString("areacodetype", ""));
		// contains, because other broadcasts may have been sent too.
		assertTrue(Accounts.broadcastActions().contains("CHANGE_UNIFY_AREACODE"));
		returnTo(settings, areas);
		assertEquals("安康市", ((Button) settings.findViewById(R.id.btn_setting_area)).getText().toString());

		settings.findViewById(R.id.btn_setting_share).performClick();
		// Share starts a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
	}

	@Test
	public void theChosenReaderIsStoredMarkedAndAnnounced() throws Exception {
		// Stored before the screen is built, so the list opens with row 0 marked as chosen.
		Accounts.prefs().edit().putString("carddriverstype", "02").commit();
		SettingsActivity settings = settings();
		settings.findViewById(R.id.btn_setting_card_type).performClick();
		Intent pick = shadowOf(settings).peekNextStartedActivityForResult().intent;
		SelectCardActivity cards = Robolectric.buildActivity(SelectCardActivity.class, pick).setup().get();
		ListView list = (ListView) cards.findViewById(R.id.yes_listview);
		ImageView mark = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_img_select);
		assertEquals(R.drawable.sb_selected, shadowOf(mark.getBackground()).getCreatedFromResId());
		((RadioButton) cards.findViewById(R.id.no)).setChecked(true);
		assertEquals(false, Accounts.prefs().getBoolean("frequency", true));

		// Row 1 stores "03" in place of the earlier "02".
		list.performItemClick(null, 1, 1);
		assertEquals("03", Accounts.prefs().getString("carddriverstype", ""));
		assertTrue(Accounts.broadcastActions().contains("CHANGE_CARD_DRIVERS"));
		returnTo(settings, cards);
		assertEquals("蓝牙读卡器", ((Button) settings.findViewById(R.id.btn_setting_card_type)).getText().toString());
	}
}
