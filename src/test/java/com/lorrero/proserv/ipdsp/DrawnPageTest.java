package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.lorrero.proserv.ipdsp.NoeObjects.NOEImageBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEListBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEWidget;
import com.lorrero.proserv.ipdsp.pcmmStructures.AOMV_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMV_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMVbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_actionlistbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_datebox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_imagebox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_listbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_tabbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.Listbox_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.Tabbox_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.actionlistbox_items;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The phone page drawn to real pixels, as a user sees it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawnPageTest {

	private static final short S0 = 0;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainActivity activity;
	private NOEView view;

	@Before
	public void connect() {
		activity = PhoneRun.start("127.0.0.1");
		view = activity.noeTabsSurface;
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));
		NOEView.cs.disposeChildren();
	}

	/** Draws the phone page's view as Android does. */
	private Bitmap draw() {
		Bitmap page = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(page));
		return page;
	}

	private String png(int color) throws Exception {
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private static C_imagebox_t imageBox(String uri) {
		return new C_imagebox_t(4700, NOEView.CS_OBJECTID, S0, S0, (short) 10, (short) 3, true, S0, 0, null, null, uri);
	}

	/** Whether the centre of the image box shows that colour once the page is drawn again. */
	private boolean showsInTheBox(int color) {
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4700), 2000);
		NOEImageBox box = (NOEImageBox) NOEView.objects.get(4700);
		int x = box.absoluteX() + box.absoluteWidth() / 2, y = box.absoluteY() + box.absoluteHeight() / 2;
		return PhoneRun.runUntil(() -> {
			NOEView.screen.set_hasChanged(true);
			return draw().getPixel(x, y) == color;
		}, 3000);
	}

	@Test
	public void anImageBoxShowsThePictureOfItsUriOnEveryPaintAndANewOneAfterASet() throws Exception {
		IPDSPManager.getInstance().decodeMsgNOE(86, imageBox(png(Color.RED)));
		assertTrue(showsInTheBox(Color.RED));
		assertTrue(showsInTheBox(Color.RED));

		IPDSPManager.getInstance().decodeMsgNOE(88, imageBox(png(Color.BLUE)));
		assertTrue(showsInTheBox(Color.BLUE));
	}

	@Test
	public void thePageShowsTheAomvTrackAndItsDateAndListTextsReadClearly() {
		IPDSPManager.getInstance().decodeMsgNOE(66, new C_datebox_t(4800, NOEView.SCREEN_OBJECTID, S0, S0, S0, (short) 1,
				(short) 1, true, S0, S0, 0, (short) 1, "H"));
		Vector<Listbox_items> names = new Vector<>();
		names.add(new Listbox_items(0, "Alice", "1", S0));
		names.add(new Listbox_items(0, "Bob", "2", S0));
		IPDSPManager.getInstance().decodeMsgNOE(34, new C_listbox_t(4200, NOEView.CS_OBJECTID, S0, S0, (short) 4, (short) 10,
				(short) 2, true, S0, S0, true, true, false, (short) 2, S0, (short) 2, S0, S0, names));
		// More keys than the box shows, so it has a scroll bar.
		Vector<AOMV_items> keys = new Vector<AOMV_items>();
		for (int i = 0; i < 12; i++) {
			keys.add(new AOMV_items(S0, false, 0, "Key " + i, "" + i, S0));
		}
		IPDSPManager.getInstance().decodeMsgNOE(90, new C_AOMV_t(NOEView.AOMV_OBJECTID, (short) 12, keys));
		IPDSPManager.getInstance().decodeMsgNOE(83, new C_AOMVbox_t(200, NOEView.CS_OBJECTID, S0, S0, (short) 1, S0, (short) 2, true, S0));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(200) && NOEView.objects.containsKey(4800), 3000);

		View page = activity.mPagerAdapter.getRegisteredFragment(0).getView();
		Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(drawn));
		int top = ((View) view.getParent()).getTop();

		// The scroll bar's track runs down the middle of the two-column box, below its thumb.
		NOEWidget box = (NOEWidget) NOEView.objects.get(200);
		boolean track = false;
		for (int y = box.absoluteY(); y < box.absoluteY() + box.absoluteHeight(); y++) {
			track |= drawn.getPixel(box.absoluteX() + box.absoluteWidth() / 2, top + y) == Color.rgb(200, 200, 200);
		}
		assertTrue(track);
		// The white date and time on the top row, the black list texts lower down.
		assertTrue(contrast(Color.WHITE, drawn.getPixel(1, top + 2)) >= 4.5);
		assertTrue(contrast(Color.BLACK, drawn.getPixel(1, top + NOEWidget._rowMapType1[5] + 4)) >= 4.5);
	}

	private static double contrast(int one, int other) {
		double a = Color.luminance(one) + 0.05, b = Color.luminance(other) + 0.05;
		return Math.max(a, b) / Math.min(a, b);
	}

	@Test
	public void labelsWiderThanTheirBoxAreShortenedForThePaintAlone() {
		String wide = "Alexandra".repeat(20);
		Vector<Listbox_items> names = new Vector<>();
		names.add(new Listbox_items(0, wide, "1", S0));
		IPDSPManager.getInstance().decodeMsgNOE(34, new C_listbox_t(4200, NOEView.CS_OBJECTID, S0, S0, (short) 4, (short) 10,
				(short) 2, true, S0, S0, true, true, false, (short) 1, S0, (short) 1, S0, S0, names));
		Vector<actionlistbox_items> actions = new Vector<>();
		actions.add(new actionlistbox_items(S0, wide, "1"));
		IPDSPManager.getInstance().decodeMsgNOE(35, new C_actionlistbox_t(4900, NOEView.CS_OBJECTID, (short) 1, S0, (short) 1,
				(short) 10, (short) 3, true, (short) 1, S0, S0, actions));
		Vector<Tabbox_items> tabs = new Vector<>();
		tabs.add(new Tabbox_items(0, wide, "1"));
		IPDSPManager.getInstance().decodeMsgNOE(33, new C_tabbox_t(5000, NOEView.CS_OBJECTID, S0, S0, (short) 3, (short) 10,
				(short) 1, true, S0, (short) 1, S0, 0, tabs));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(5000), 2000);
		draw();

		assertEquals(wide, ((NOEListBox) NOEView.objects.get(4200)).getItem(0).getLabel());
		assertEquals(wide, ReflectionHelpers.getField(((Vector<?>) ReflectionHelpers.getField(NOEView.objects.get(4900), "items")).get(0), "_label"));
		assertEquals(wide, ReflectionHelpers.getField(((Vector<?>) ReflectionHelpers.getField(NOEView.objects.get(5000), "tabs")).get(0), "_label"));
	}
}
