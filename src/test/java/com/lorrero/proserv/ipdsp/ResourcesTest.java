package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.NoeObjects.NOELeds;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_leds_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.leds_items;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 3: each screen opens from the start with the resources its code reaches. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void eachScreenOpensWithItsResources() throws Exception {
		MainActivity main = PhoneRun.start("127.0.0.1");
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));

		// The phone page, with a word on a key the code looks up as a plain View.
		assertEquals("0", ((TextView) main.mPagerAdapter.getRegisteredFragment(0).getView().findViewById(R.id.zeroButton)).getText().toString());
		// The AOM page, whose keys are looked up by name.
		AomFragment aom = (AomFragment) main.mPagerAdapter.getRegisteredFragment(1);
		// Keys aomButton1 to aomButton14; getIdentifier gives 0 for a name the resources lack.
		for (int key = 1; key <= 14; key++) {
			assertNotNull(aom.view.findViewById(main.getResources().getIdentifier("aomButton" + key, "id", main.getPackageName())));
		}

		// The call dialog, as the manager opens it for a new call, once the PBX has sent its LEDs.
		Vector<leds_items> leds = new Vector<leds_items>();
		for (int i = 0; i < 6; i++) {
			leds.add(new leds_items((short) 0, (short) 0));
		}
		// Six items, matching the count of 6 given in the message.
		IPDSPManager.getInstance().decodeMsgNOE(89, new C_leds_t(NOEView.LEDS_OBJECTID, true, (short) 6, leds));
		PhoneRun.runUntil(() -> NOELeds.count() >= 6, 3000);
		// A dialog left by an earlier test's activity goes, as in a new process.
		Field stale = CallDialog.class.getDeclaredField("incomingCallDialog");
		stale.setAccessible(true);
		stale.set(null, null);
		IPDSPManager.displayNewViewCall("Anna", "1234");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(CallDialog.isOpenedCallDialog());
		// Name and number, each followed by a newline.
		assertEquals("Anna\n1234\n", ((TextView) dialog.findViewById(R.id.caller_content)).getText().toString());
		assertNotNull(((ImageView) dialog.findViewById(R.id.answer_icon)).getDrawable());
		// The dialog is held statically, so it is closed before the test ends.
		CallDialog.closeCallDialog();

		// Register, reached by a VIEW link through the manifest.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ipdsp://register"));
		// Resolved only through the manifest's intent filters, with no flags.
		ResolveInfo target = main.getPackageManager().resolveActivity(link, 0);
		assertEquals(RegisterActivity.class.getName(), target.activityInfo.name);
		Robolectric.buildActivity(RegisterActivity.class, link).setup();

		// Settings, with the titles R.java names.
		ActivityController<MainActivity.SettingsActivity> settings = Robolectric.buildActivity(MainActivity.SettingsActivity.class).setup();
		assertEquals(main.getString(R.string.TFTP_main), IPDSPSettings.getInstance().findPreference("PREF_TFTPMAIN").getTitle().toString());
		settings.pause().stop().destroy();
	}

	@Test
	public void anIconThePbxNamesDecodesToItsPlaceholder() {
		MainActivity main = PhoneRun.start("");
		// The main screen draws as Android would, so its background is cached beside the icon.
		NOEView screen = main.noeTabsSurface;
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// Icon 42 is asked for as icon_d_042; a failed decode would give a blank ALPHA_8 square.
		Bitmap icon = NOEGraphics.getIcon(42);
		assertNotEquals(Bitmap.Config.ALPHA_8, icon.getConfig());
		assertNotEquals(Color.TRANSPARENT, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
		// The icon cache counts the kilobytes it holds, so it gives memory back once full.
		int kilobytes = 0;
		for (Bitmap cached : BmpLoader.mMemoryCache.snapshot().values()) {
			// Integer division per bitmap: a 48×48 ARGB_8888 icon has 9216 bytes, giving 9 KB.
			kilobytes += cached.getByteCount() / 1024;
		}
		assertTrue(kilobytes > 0);
		// LruCache.size() sums sizeOf, so equality holds only if sizeOf rounds each bitmap down to
		// whole kilobytes the same way.
		assertEquals(kilobytes, BmpLoader.mMemoryCache.size());
	}
}
