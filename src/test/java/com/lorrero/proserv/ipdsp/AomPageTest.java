/*
 * Robolectric tests that connect the phone through PhoneRun, feed PBX messages straight into
 * IPDSPManager.decodeMsgNOE, and then check what the screen shows and what ShadowIPDSPNative
 * recorded as sent back through pcmmNoeSndNotify. The keyboard tests build a C_AOMEL_t, wait until
 * its labels appear on the fragment registered at page 1, and press buttons there. The AOMV box
 * tests load the items, create a box on the CS frame, draw the screen once so the box lays out,
 * and then touch row centres taken from NOEWidget._rowMapType1. NOEView and the native shadow keep
 * static state across calls, so the helpers count recorded calls before an action and look only at
 * the calls that come after it.
 */
package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrero.proserv.ipdsp.AppObjects.AOMELKeyboard;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAOMEL;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAomvBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEWidget;
import com.lorrero.proserv.ipdsp.pcmmStructures.AOMEL_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.AOMV_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMEL_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMV_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMVbox_t;
import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Issue 15: the PBX's add-on keyboard (AOMEL 98/99/100) on page 1, the AOMV box (83/84, 90) on page 0. */
@RunWith(RobolectricTestRunner.class)
public class AomPageTest {

	/**
	 * Object id of every keyboard built here; assertKey expects it, as a short, as the second
	 * argument of each notify.
	 */
	private static final int KEYBOARD = 300;
	private MainActivity activity;

	@Before
	public void connect() {
		activity = PhoneRun.start("127.0.0.1");
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));
	}

	/**
	 * When firstValue is 0, every item has the value 0; otherwise item i gets firstValue + i, so
	 * keyboard(1, 40, "Anna", "Bob", "Carl") gives the values 40, 41 and 42. The count passed is
	 * labels.length, so keyboard(0, 0) carries no items and a count of 0.
	 */
	private static C_AOMEL_t keyboard(int eventMode, long firstValue, String... labels) {
		Vector<AOMEL_items> items = new Vector<AOMEL_items>();
		for (int i = 0; i < labels.length; i++) {
			items.add(new AOMEL_items((short) 0, 0, labels[i], firstValue == 0 ? 0 : firstValue + i, (short) 0));
		}
		return new C_AOMEL_t(KEYBOARD, (short) 1, false, false, (short) eventMode, (short) labels.length, items);
	}

	/**
	 * Only visible TextView children are read, in child order, so hidden or non-text children of
	 * aomView never appear in the result.
	 */
	private List<String> shownLabels() {
		ViewGroup aomView = ((AomFragment) activity.mPagerAdapter.getRegisteredFragment(1)).view.findViewById(R.id.aomView);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < aomView.getChildCount(); i++) {
			View child = aomView.getChildAt(i);
			if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
				labels.add(((TextView) child).getText().toString());
			}
		}
		return labels;
	}

	/** Presses the add-on key and returns what reached the PBX. */
	private List<ShadowIPDSPNative.Call> press(int button) {
		// Counting the calls before the click means the returned slice holds only the calls this
		// click made.
		int before = ShadowIPDSPNative.calls("pcmmNoeSndNotify").size();
		activity.findViewById(button).performClick();
		List<ShadowIPDSPNative.Call> sent = ShadowIPDSPNative.calls("pcmmNoeSndNotify");
		return sent.subList(before, sent.size());
	}

	/**
	 * List.equals compares the boxed values, so the opcode must be a Byte, the id a Short and the
	 * key an Integer; the same numbers in other box types would not match.
	 */
	private static void assertKey(byte opcode, int key, ShadowIPDSPNative.Call call) {
		assertEquals(List.of(opcode, (short) KEYBOARD, key), List.of(call.args.get(0), call.args.get(1), call.args.get(4)));
	}

	@Test
	public void aKeyboardOfThreeKeysShowsOnPage1AndAPressSendsItsKey() {
		IPDSPManager.getInstance().decodeMsgNOE(98, keyboard(0, 0, "Sales", "Support", "Desk"));
		assertTrue(PhoneRun.runUntil(() -> shownLabels().size() == 3, 3000));
		assertEquals(List.of("Sales", "Support", "Desk"), shownLabels());

		// aomButton2 is the second key; its value is 0, so per the comment below it sends its row,
		// 1.
		List<ShadowIPDSPNative.Call> sent = press(R.id.aomButton2);
		assertEquals(1, sent.size());
		// A key without a value of its own is sent as its row.
		assertKey(NOEView.OPCODE_EVT_AOM_KEY_PRESS, 1, sent.get(0));
	}

	@Test
	public void aSetRelabelsTheKeysAndInEventMode1APressAlsoSendsTheRelease() {
		IPDSPManager.getInstance().decodeMsgNOE(98, keyboard(0, 0, "Sales", "Support", "Desk"));
		assertTrue(PhoneRun.runUntil(() -> shownLabels().size() == 3, 3000));
		// A set in event mode 1 with a first value of 40 gives Bob the value 41, which the second
		// button then sends.
		IPDSPManager.getInstance().decodeMsgNOE(99, keyboard(1, 40, "Anna", "Bob", "Carl"));
		assertTrue(PhoneRun.runUntil(() -> shownLabels().equals(List.of("Anna", "Bob", "Carl")), 3000));

		List<ShadowIPDSPNative.Call> sent = press(R.id.aomButton2);
		// In event mode 1 one click produces two notifies: the press first, then the release.
		assertEquals(2, sent.size());
		assertKey(NOEView.OPCODE_EVT_AOM_KEY_PRESS, 41, sent.get(0));
		assertKey(NOEView.OPCODE_EVT_AOM_KEY_RELEASE, 41, sent.get(1));
	}

	@Test
	public void aDeleteEmptiesThePageAndItsKeysSendNothing() {
		IPDSPManager.getInstance().decodeMsgNOE(98, keyboard(0, 0, "Sales", "Support", "Desk"));
		assertTrue(PhoneRun.runUntil(() -> shownLabels().size() == 3, 3000));
		// keyboard(0, 0) builds an empty item list with a count of 0.
		IPDSPManager.getInstance().decodeMsgNOE(100, keyboard(0, 0));
		assertTrue(PhoneRun.runUntil(() -> shownLabels().isEmpty(), 3000));
		assertTrue(press(R.id.aomButton2).isEmpty());
	}

	@Test
	public void aTouchOnAnAomvBoxItemSendsItsValue() {
		// Widgets that earlier tests left on the CS frame go, as on a PBX reset.
		NOEView.cs.disposeChildren();
		Vector<AOMV_items> items = new Vector<AOMV_items>();
		items.add(new AOMV_items((short) 0, false, 0, "Anna", "11", (short) 0));
		items.add(new AOMV_items((short) 0, false, 0, "Bob", "12", (short) 0));
		// A set for an id the screen doesn't hold is dropped; the next one is applied.
		IPDSPManager.getInstance().decodeMsgNOE(90, new C_AOMV_t(NOEView.AOMV_OBJECTID + 1, (short) 2, items));
		IPDSPManager.getInstance().decodeMsgNOE(90, new C_AOMV_t(NOEView.AOMV_OBJECTID, (short) 2, items));
		C_AOMVbox_t box = new C_AOMVbox_t(200, NOEView.CS_OBJECTID, (short) 0, (short) 0, (short) 2, (short) 0, (short) 3, true, (short) 0);
		IPDSPManager.getInstance().decodeMsgNOE(83, box);
		// The result of this wait is not asserted; if the box never appears, the assertions below
		// fail instead.
		PhoneRun.runUntil(() -> NOEView.aomv._aomvbox != null, 3000);

		// The screen draws the box, which lays its items out: the first one on the row below the
		// box's top, in the left column.
		NOEView screen = activity.noeTabsSurface;
		// The drawing goes to a throwaway bitmap; it is done only so the box lays out its items
		// before the touch.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// The midpoint of _rowMapType1[2] and [3] is the same y that touch(screen, x, 0) computes
		// for row 0 of the box.
		int y = (NOEWidget._rowMapType1[2] + NOEWidget._rowMapType1[3]) / 2;
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		List<ShadowIPDSPNative.Call> sent = ShadowIPDSPNative.calls("pcmmNoeSndNotify");
		// The last notify must carry the AOMVBOX opcode, the box id 200 as a short, a zero byte
		// and "11", which is Anna's value.
		assertEquals(List.of(NOEView.OPCODE_EVT_AOMVBOX, (short) 200, (byte) 0, "11"), sent.get(sent.size() - 1).args.subList(0, 4));

		// Sending 84 with the same box removes it, both from aomv and from the NOEView.objects
		// map.
		IPDSPManager.getInstance().decodeMsgNOE(84, box);
		PhoneRun.runUntil(() -> NOEView.aomv._aomvbox == null, 3000);
		assertNull(NOEView.objects.get(200));
	}

	@Test
	public void aDeleteOfTheFirstKeyRemovesIt() {
		IPDSPManager.getInstance().decodeMsgNOE(98, keyboard(0, 0, "Sales", "Support", "Desk"));
		assertTrue(PhoneRun.runUntil(() -> shownLabels().size() == 3, 3000));
		NOEAOMEL aomel = (NOEAOMEL) AOMELKeyboard.aom_keyboards.get(KEYBOARD);
		// Deleting index 0 from the three keys of the keyboard stored under KEYBOARD leaves two.
		aomel.deleteItem(0);
		assertEquals(2, aomel.items.size());
	}

	@Test
	public void anAomvBoxPagesOnItsGridAndATouchOnAnEmptySlotSelectsNothing() {
		NOEView.cs.disposeChildren();
		// Ten items, the first with an animated icon none of whose frames exist.
		Vector<AOMV_items> items = new Vector<AOMV_items>();
		for (int i = 0; i < 10; i++) {
			// Items get the labels N0 to N9 and the values v0 to v9; only item 0 has a nonzero
			// icon.
			items.add(new AOMV_items((short) 0, false, i == 0 ? 0x8000 + 777 : 0, "N" + i, "v" + i, (short) 0));
		}
		IPDSPManager.getInstance().decodeMsgNOE(90, new C_AOMV_t(NOEView.AOMV_OBJECTID, (short) 10, items));
		IPDSPManager.getInstance().decodeMsgNOE(83, new C_AOMVbox_t(200, NOEView.CS_OBJECTID, (short) 0, (short) 0,
				(short) 1, (short) 0, (short) 3, true, (short) 0));
		PhoneRun.runUntil(() -> NOEView.aomv._aomvbox != null, 3000);
		NOEAomvBox box = NOEView.aomv._aomvbox;

		// A tick with no icon to animate stops the icon timer.
		NOEView.aomv.treatIconsTimerTick();
		assertFalse(NOEAomvBox.getIconTimerChanged());

		// The second page holds items 8 and 9 alone: its second row is empty.
		NOEView screen = activity.noeTabsSurface;
		MainActivity.OnKeyPressed('\ue113');
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// More items than lines: the thumb's bottom is drawn on the scroll bar, not at the origin.
		String thumb = Arrays.stream(shadowOf((Canvas) ReflectionHelpers.getField(screen, "bufferedCanvas")).getDescription()
				.split("\n")).filter(line -> line.contains("big_lift_bottom")).findFirst().get();
		// The expected x is the centre of the box minus 4. The get() above throws if no line
		// mentioning big_lift_bottom was drawn.
		assertTrue(thumb.contains(" at (" + (box.absoluteX() + box.absoluteWidth() / 2 - 4) + ","));
		// The touch is near the right edge on row 0, which is item 9's slot on this page.
		assertEquals(List.of("v9"), touch(screen, NOEView.VIEW_WIDE - 10, 0));
		// Row 1 in the left column is empty here, so the touch sends nothing.
		assertTrue(touch(screen, 10, 1).isEmpty());
		// The empty-slot touch leaves item 9, touched just before, as the active one.
		assertEquals(9, box.active());

		// Down from the last page goes back to the first.
		MainActivity.OnKeyPressed('\ue113');
		// After the wrap, row 0 in the left column holds item 0 again.
		assertEquals(List.of("v0"), touch(screen, 10, 0));
	}

	/** Touches a row of the AOMV box and returns the values it sent. */
	private static List<Object> touch(NOEView screen, int x, int row) {
		int before = ShadowIPDSPNative.calls("pcmmNoeSndNotify").size();
		// Row r uses the midpoint of _rowMapType1[r + 1] and [r + 2]; for example row 1 uses
		// entries 2 and 3.
		int y = (NOEWidget._rowMapType1[row + 1] + NOEWidget._rowMapType1[row + 2]) / 2;
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		List<Object> values = new ArrayList<Object>();
		for (ShadowIPDSPNative.Call call : ShadowIPDSPNative.calls("pcmmNoeSndNotify").subList(before, ShadowIPDSPNative.calls("pcmmNoeSndNotify").size())) {
			// Argument 3 of each notify is the value, e.g. "v9" for item 9.
			values.add(call.args.get(3));
		}
		return values;
	}
}
