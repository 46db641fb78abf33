/*
 * Checks that the help pages load: the card help page from the APK assets, and the instruction
 * page from the server address in BaseApplication.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.welbera.payelectricitycard.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void helpOpensTheCardPageFromTheAssets() throws Exception {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		help.findViewById(R.id.helpCardLayout).performClick();
		// The card help screen is started with the intent that the help menu produced.
		Intent next = shadowOf(help).getNextStartedActivity();
		HelpCardActivity card = Robolectric.buildActivity(HelpCardActivity.class, next).setup().get();
		String url = shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("file:///android_asset/help/help_card.html", url);
		// Strips the asset-URL prefix and opens the same file through the AssetManager. This
		// proves the page exists in the assets and holds the expected text.
		InputStream in = card.getAssets().open(url.substring("file:///android_asset/".length()));
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("有卡缴费"));
	}

	@Test
	public void instructionShowsTheProblemPageOfTheServer() throws Exception {
		Backend.start();
		InstructionActivity page = Robolectric.setupActivity(InstructionActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.browser)).getLastLoadedUrl();
		// The expected URL is BaseApplication.SERVER_URL followed by help/problem.html.
		assertEquals(BaseApplication.SERVER_URL + "help/problem.html", url);
	}
}
