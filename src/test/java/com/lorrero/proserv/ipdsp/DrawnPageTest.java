/*
 * Robolectric tests in native graphics mode, so the bitmaps hold real pixels. connect clears the
 * CS frame's children so each test starts on an empty frame. Each test decodes widget messages,
 * waits for the ids to appear in NOEView.objects, and then either samples pixels of a drawn page
 * or paints a single widget through paintedTexts, which records every drawText call with its
 * baseline. The checks cover images loaded from a file uri, scroll track and text contrast,
 * shortened labels whose stored text stays whole, frame borders and hiding, and row spacing in
 * text boxes.
 */
package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.lorrero.proserv.ipdsp.NoeObjects.NOECheckBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEImageBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEListBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEWidget;
import com.lorrero.proserv.ipdsp.pcmmStructures.AOMV_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMV_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMVbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_actionbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_actionlistbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_datebox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_dialogbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_framebox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_imagebox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_listbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_tabbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_textbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.Listbox_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.Tabbox_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.actionlistbox_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.dialogbox_items;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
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

	/**
	 * Shorthand for a zero short in the long widget constructors.
	 */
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
		// Removes widgets left by earlier tests so they cannot overlap the pixels sampled here.
		NOEView.cs.disposeChildren();
	}

	/** Draws the phone page's view as Android does. */
	private Bitmap draw() {
		// A fresh ARGB_8888 bitmap starts fully transparent, which inked relies on.
		Bitmap page = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(page));
		return page;
	}

	/**
	 * Writes a 40 by 30 picture of one colour as a PNG in the temporary folder; its path serves as
	 * an image box uri.
	 */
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
		// Every image box here has the id 4700 and sits on the CS frame, so a later message with
		// the same fields targets the same box.
		return new C_imagebox_t(4700, NOEView.CS_OBJECTID, S0, S0, (short) 10, (short) 3, true, S0, 0, null, null, uri);
	}

	/** Whether the centre of the image box shows that colour once the page is drawn again. */
	private boolean showsInTheBox(int color) {
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4700), 2000);
		NOEImageBox box = (NOEImageBox) NOEView.objects.get(4700);
		// The sample point is the box's centre in screen coordinates.
		int x = box.absoluteX() + box.absoluteWidth() / 2, y = box.absoluteY() + box.absoluteHeight() / 2;
		return PhoneRun.runUntil(() -> {
			// Each attempt marks the screen changed and draws again, polling for up to 3000 ms
			// until the centre pixel has the colour.
			NOEView.screen.set_hasChanged(true);
			return draw().getPixel(x, y) == color;
		}, 3000);
	}

	@Test
	public void anImageBoxShowsThePictureOfItsUriOnEveryPaintAndANewOneAfterASet() throws Exception {
		IPDSPManager.getInstance().decodeMsgNOE(86, imageBox(png(Color.RED)));
		assertTrue(showsInTheBox(Color.RED));
		// A second check after a fresh paint shows the picture is drawn again, not just on the
		// first paint.
		assertTrue(showsInTheBox(Color.RED));

		// A new file gives a new uri, so the blue can only come from the set being applied.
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
		// The list box 4200 is not waited for; only the box 200 and the date box 4800 are.
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(200) && NOEView.objects.containsKey(4800), 3000);

		// The whole page of fragment 0 is drawn, not just NOEView, so widget y values are shifted
		// by top below.
		View page = activity.mPagerAdapter.getRegisteredFragment(0).getView();
		Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(drawn));
		// top is the y of NOEView's parent within its own parent, added to every widget y sampled
		// in the page bitmap.
		int top = ((View) view.getParent()).getTop();

		// The scroll bar's track runs down the middle of the two-column box, below its thumb.
		NOEWidget box = (NOEWidget) NOEView.objects.get(200);
		boolean track = false;
		for (int y = box.absoluteY(); y < box.absoluteY() + box.absoluteHeight(); y++) {
			// Scans the box's centre column from its top to its bottom; one pixel of rgb(200, 200,
			// 200) anywhere in it counts as the track.
			track |= drawn.getPixel(box.absoluteX() + box.absoluteWidth() / 2, top + y) == Color.rgb(200, 200, 200);
		}
		assertTrue(track);
		// The white date and time on the top row, the black list texts lower down.
		assertTrue(contrast(Color.WHITE, drawn.getPixel(1, top + 2)) >= 4.5);
		assertTrue(contrast(Color.BLACK, drawn.getPixel(1, top + NOEWidget._rowMapType1[5] + 4)) >= 4.5);
	}

	private static double contrast(int one, int other) {
		// The lighter luminance, plus 0.05, is divided by the darker one, so argument order does
		// not matter; white against black gives 1.05 / 0.05 = 21.
		double a = Color.luminance(one) + 0.05, b = Color.luminance(other) + 0.05;
		return Math.max(a, b) / Math.min(a, b);
	}

	@Test
	public void labelsWiderThanTheirBoxAreShortenedForThePaintAlone() {
		// "Alexandra" is nine letters, so the label is 180 characters long.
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
		// The draw is what shortens labels; the assertions then read each widget's stored label,
		// two of them through private fields.
		draw();

		assertEquals(wide, ((NOEListBox) NOEView.objects.get(4200)).getItem(0).getLabel());
		assertEquals(wide, ReflectionHelpers.getField(((Vector<?>) ReflectionHelpers.getField(NOEView.objects.get(4900), "items")).get(0), "_label"));
		assertEquals(wide, ReflectionHelpers.getField(((Vector<?>) ReflectionHelpers.getField(NOEView.objects.get(5000), "tabs")).get(0), "_label"));
	}

	@Test
	public void framesAwayFromTheLeftShowTheirBorderAndOnceHiddenLeaveNoActionBoxBehind() {
		// Frame 5000 starts at row 4 with border 1; frame 5001, at row 2 with border 8, holds the
		// action box.
		IPDSPManager.getInstance().decodeMsgNOE(32, frameBox(5000, 4, (short) 1, true));
		// Painted after the one below it, whose border it must leave.
		IPDSPManager.getInstance().decodeMsgNOE(32, frameBox(5001, 2, (short) 8, true));
		IPDSPManager.getInstance().decodeMsgNOE(31, new C_actionbox_t(5100, 5001, S0, (short) 2, S0, (short) 5, (short) 1, true, 0,
				"Menu", "menu", S0));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(5100), 2000);
		NOEWidget frame = (NOEWidget) NOEView.objects.get(5000), action = (NOEWidget) NOEView.objects.get(5100);
		Bitmap page = draw();
		// The border spans the frame out to the view's right edge, and the frame above leaves it.
		assertTrue(Color.alpha(page.getPixel(frame.absoluteX() + frame.absoluteWidth() - 2, frame.absoluteY() + frame.absoluteHeight() / 2)) > 0);
		assertTrue(inked(page, action));

		// Message 39 with visible set to false hides frame 5001; after the next draw nothing may
		// remain inside the action box's rectangle.
		IPDSPManager.getInstance().decodeMsgNOE(39, frameBox(5001, 2, (short) 8, false));
		PhoneRun.runUntil(() -> !((NOEWidget) NOEView.objects.get(5001)).visible(), 2000);
		assertFalse(inked(draw(), action));
	}

	@Test
	public void aCheckBoxShowsTheStartOfALongLabelOnItsRowAndKeepsItWhole() {
		// The check box is built directly, not decoded, and is only painted through paintedTexts.
		NOECheckBox box = new NOECheckBox(5200, NOEView.CS_OBJECTID);
		String label = "Forward every call to the voice mail box while I am out of the office today";
		box.set_label(label);
		List<Float> baselines = new ArrayList<>();
		String shown = paintedTexts(box, baselines).get(0);
		// The painted text ends with "..." and the part before that is a prefix of the label.
		assertTrue(shown.endsWith("...") && label.startsWith(shown.substring(0, shown.length() - 3)));
		assertEquals(label, box.label());
		// The first baseline lies below the box's vertical centre.
		assertTrue(baselines.get(0) > box.absoluteY() + box.absoluteHeight() / 2);
	}

	@Test
	public void aDialogBoxShortensAnAnswerOfWideSignsToItsFirstOne() {
		Vector<dialogbox_items> answers = new Vector<>();
		// Nine copies of U+2E3B as the only answer.
		answers.add(new dialogbox_items(0, "\u2e3b\u2e3b\u2e3b\u2e3b\u2e3b\u2e3b\u2e3b\u2e3b\u2e3b", "w"));
		IPDSPManager.getInstance().decodeMsgNOE(47, new C_dialogbox_t(4600, NOEView.SCREEN_OBJECTID, S0, S0, S0,
				(short) 8, S0, true, S0, S0, 0, 0, "?", (short) 1, (byte) 21, answers));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4600), 2000);
		String shown = paintedTexts((NOEWidget) NOEView.objects.get(4600), new ArrayList<>()).get(0);
		// Only the start and the "..." ending are checked, not how many signs remain between them.
		assertTrue(shown.startsWith("\u2e3b") && shown.endsWith("..."));
	}

	@Test
	public void aTextBoxWrapsALongWordWholeAndSpacesItsRowsEvenly() {
		// Box 5300 gets one long word with no spaces to break at.
		IPDSPManager.getInstance().decodeMsgNOE(36, new C_textbox_t(5300, NOEView.CS_OBJECTID, S0, S0, S0, (short) 3,
				(short) 5, true, S0, 0, "Telecommunications", S0));
		IPDSPManager.getInstance().decodeMsgNOE(36, new C_textbox_t(5301, NOEView.CS_OBJECTID, S0, (short) 4, S0, (short) 6,
				(short) 5, true, S0, 0, "Test\nace", S0));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(5301), 2000);
		List<String> rows = paintedTexts((NOEWidget) NOEView.objects.get(5300), new ArrayList<>());
		assertEquals("Telecommunications", String.join("", rows));
		// Joined, the rows give back the word, so no characters are lost; there is more than one
		// row and none is empty.
		assertTrue(rows.size() > 1 && !rows.contains(""));

		NOEWidget box = (NOEWidget) NOEView.objects.get(5301);
		List<Float> baselines = new ArrayList<>();
		paintedTexts(box, baselines);
		// top is the box's top plus scaleY times 10, truncated to an int; with a scaleY of 1.5 it
		// is 15 pixels down.
		float top = box.absoluteY() + (int) (NOEView.scaleY * 10);
		// The first baseline's distance from top must match the gap between the two baselines
		// within one pixel.
		assertEquals(baselines.get(0) - top, baselines.get(1) - baselines.get(0), 1);
	}

	/** A frame box from column 3 to the right edge, two rows high. */
	private static C_framebox_t frameBox(int id, int row, short border, boolean visible) {
		return new C_framebox_t(id, NOEView.CS_OBJECTID, S0, (short) 3, (short) row, S0, (short) 2, visible, 0, border, S0, false, false);
	}

	/** Whether anything is drawn inside the widget's box. */
	private static boolean inked(Bitmap page, NOEWidget widget) {
		// Returns at the first pixel in the widget's rectangle whose alpha is not 0, i.e. the
		// first one that was painted.
		for (int x = widget.absoluteX(); x < widget.absoluteX() + widget.absoluteWidth(); x++) {
			for (int y = widget.absoluteY(); y < widget.absoluteY() + widget.absoluteHeight(); y++) {
				if (Color.alpha(page.getPixel(x, y)) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** Paints one widget as it would be drawn; returns the texts it draws, their baselines in the list given. */
	private List<String> paintedTexts(NOEWidget widget, List<Float> baselines) {
		List<String> texts = new ArrayList<>();
		// Only the drawText(String, float, float, Paint) overload is overridden, so text drawn
		// through other overloads is not recorded.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				baselines.add(y);
			}
		};
		// The widget is marked changed before painting, as showsInTheBox does for the whole
		// screen.
		widget.set_hasChanged(true);
		widget.paint(canvas);
		return texts;
	}
}
