package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lorrero.proserv.ipdsp.NoeObjects.NOEActionBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEInputBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEListBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEWidget;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_actionbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_dialogbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_headerbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_inputbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_keyboard_context_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_listbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_sliderbar_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.Listbox_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.dialogbox_items;
import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

/** The PBX's screen: widgets from NOE messages are drawn on the phone page and answer back. */
@RunWith(RobolectricTestRunner.class)
public class NoeScreenTest {

	private static final short S0 = 0, S1 = 1;

	private MainActivity activity;
	private NOEView view;

	@Before
	public void connect() {
		activity = PhoneRun.start("127.0.0.1");
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));
		view = activity.noeTabsSurface;
	}

	@Test
	public void listBoxAndActionBoxUnderTheCsFrameAreDrawn() {
		createListAndActionBox();

		NOEListBox list = (NOEListBox) NOEView.objects.get(4200);
		NOEActionBox action = (NOEActionBox) NOEView.objects.get(4300);
		assertTrue(NOEView.cs._children.contains(list) && NOEView.cs._children.contains(action));
		assertEquals("Alice", list.getItem(0).getLabel());
		assertEquals("Menu", action.label());
		assertTrue(drawnTexts().containsAll(List.of("Alice", "Bob", "Menu")));
	}

	@Test
	public void tapOnTheActionBoxSendsItsEventUntilItIsDeleted() {
		createListAndActionBox();
		NOEWidget action = (NOEWidget) NOEView.objects.get(4300);
		int x = action.absoluteX() + 10, y = action.absoluteY() + action.absoluteHeight() / 2;

		List<Object> sent = tap(x, y).get(0).args;
		assertEquals(NOEView.OPCODE_EVT_ACTIONBOX, sent.get(0));
		assertEquals((short) 4300, sent.get(1));
		assertEquals("menu", sent.get(3));

		IPDSPManager.getInstance().decodeMsgNOE(73, actionBox());
		PhoneRun.runUntil(() -> !NOEView.objects.containsKey(4300), 2000);
		assertFalse(NOEView.cs._children.contains(action));
		assertFalse(drawnTexts().contains("Menu"));
		assertTrue(tap(x, y).isEmpty());
	}

	@Test
	public void inputBoxTakesTypedTextAndSendsItsValueOnOk() {
		IPDSPManager.getInstance().decodeMsgNOE(57, new C_inputbox_t(4400, NOEView.CS_OBJECTID, true, S0, (short) 3,
				(short) 10, S1, S0, 0, S1, true, S0, true, 20, "Name:", "", "", false));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4400), 2000);
		assertTrue(drawnTexts().contains("Name:"));

		activity.findViewById(R.id.fourButton).performClick();
		activity.findViewById(R.id.twoButton).performClick();
		int before = ShadowIPDSPNative.calls("pcmmNoeSndNotify").size();
		activity.findViewById(R.id.okButton).performClick();

		assertEquals("42", ((NOEInputBox) NOEView.objects.get(4400)).inputBox.getText().toString());
		// OK goes to the focused box alone, not to the PBX as a plain key as well.
		assertEquals(before + 1, ShadowIPDSPNative.calls("pcmmNoeSndNotify").size());
		List<Object> sent = ShadowIPDSPNative.calls("pcmmNoeSndNotify").get(before).args;
		assertEquals(NOEView.OPCODE_EVT_INPUTBOX, sent.get(0));
		assertEquals((short) 4400, sent.get(1));
		assertEquals("42", sent.get(3));
	}

	@Test
	public void passwordInputBoxShowsItsTextMasked() {
		IPDSPManager.getInstance().decodeMsgNOE(57, new C_inputbox_t(4500, NOEView.CS_OBJECTID, false, S0, (short) 4,
				(short) 10, S1, S0, 0, S1, true, S0, true, 20, "Password:", "1234", "", true));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4500), 2000);
		assertTrue(drawnTexts().contains("Password:"));

		NOEInputBox box = (NOEInputBox) NOEView.objects.get(4500);
		// Focus can come to the field before it is laid out: it moves no row then.
		assertEquals(0, box.inputBox.getHeight());
		int before = ShadowIPDSPNative.calls("pcmmNoeSndNotify").size();
		assertTrue(box.inputBox.requestFocus());
		assertEquals(before, ShadowIPDSPNative.calls("pcmmNoeSndNotify").size());
		// The text field drawn over the view is laid out on the next pass.
		PhoneRun.runUntil(() -> box.inputBox.getLayout() != null, 2000);
		assertEquals("1234", box.inputBox.getText().toString());
		assertEquals("\u2022\u2022\u2022\u2022", box.inputBox.getLayout().getText().toString());
	}

	@Test
	public void dialogBoxShowsItsAnswersAndATapSendsTheChosenOne() {
		Vector<dialogbox_items> answers = new Vector<>();
		answers.add(new dialogbox_items(0, "Yes", "y"));
		answers.add(new dialogbox_items(0, "No", "n"));
		IPDSPManager.getInstance().decodeMsgNOE(47, new C_dialogbox_t(4600, NOEView.SCREEN_OBJECTID, S0, S0, S0,
				(short) 8, S0, true, S0, S0, 0, 0, "Transfer?", (short) 2, (byte) 21, answers));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4600), 2000);
		assertTrue(drawnTexts().containsAll(List.of("Transfer?", "Yes", "No")));

		// The answers sit on rows 4 and 5, two to a row: the right half of row 4 is the second one.
		int y = (NOEWidget._rowMapType1[4] + NOEWidget._rowMapType1[5]) / 2;
		List<Object> sent = tap(NOEView.VIEW_WIDE * 3 / 4, y).get(0).args;
		assertEquals(NOEView.OPCODE_EVT_DIALOGBOX, sent.get(0));
		assertEquals((short) 4600, sent.get(1));
		assertEquals((byte) 1, sent.get(2));
		assertEquals("n", sent.get(3));
	}

	@Test
	public void setsForIdsTheScreenDoesNotHoldAreDroppedAndLaterWidgetsStillCome() {
		// The slider's anchor is unknown, so its create is dropped, and then its set.
		C_sliderbar_t slider = new C_sliderbar_t(4700, 4701, S0, S0, S0, (short) 10, S1, true, 0, S0, S0, S0, 0, "Volume",
				5, 0, 10, S1, S0);
		IPDSPManager.getInstance().decodeMsgNOE(94, slider);
		IPDSPManager.getInstance().decodeMsgNOE(95, slider);
		IPDSPManager.getInstance().decodeMsgNOE(38, actionBox());
		IPDSPManager.getInstance().decodeMsgNOE(46, new C_headerbox_t(4800, NOEView.CS_OBJECTID, S0, S0, S0, (short) 10, S1,
				true, 0, "Header"));
		IPDSPManager.getInstance().decodeMsgNOE(97, new C_keyboard_context_t(127, S0, S0, S0, S0, S0, S0, S0, S0, S0, S0,
				null));
		createListAndActionBox();

		assertTrue(NOEView.objects.containsKey(4200) && NOEView.objects.containsKey(4300));
		assertFalse(NOEView.objects.containsKey(4700) || NOEView.objects.containsKey(4800) || NOEView.objects.containsKey(127));
	}

	private void createListAndActionBox() {
		Vector<Listbox_items> items = new Vector<>();
		items.add(new Listbox_items(0, "Alice", "1", S0));
		items.add(new Listbox_items(0, "Bob", "2", S0));
		IPDSPManager.getInstance().decodeMsgNOE(34, new C_listbox_t(4200, NOEView.CS_OBJECTID, S0, S0, S1, (short) 10,
				(short) 3, true, S0, S0, true, true, false, (short) 2, S0, (short) 2, S0, S0, items));
		IPDSPManager.getInstance().decodeMsgNOE(31, actionBox());
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4300), 2000);
	}

	private static C_actionbox_t actionBox() {
		return new C_actionbox_t(4300, NOEView.CS_OBJECTID, S0, S0, (short) 5, (short) 5, S1, true, 0, "Menu", "menu", S0);
	}

	/** Draws the phone page's view as Android would and returns the texts it painted. */
	private List<String> drawnTexts() {
		ShadowCanvas painted = shadowOf((Canvas) ReflectionHelpers.getField(view, "bufferedCanvas"));
		painted.resetCanvasHistory();
		NOEView.screen.set_hasChanged(true);
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < painted.getTextHistoryCount(); i++) {
			texts.add(painted.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/** Touches the view down and up at one place; returns what reached the PBX. */
	private List<ShadowIPDSPNative.Call> tap(int x, int y) {
		int before = ShadowIPDSPNative.calls("pcmmNoeSndNotify").size();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		List<ShadowIPDSPNative.Call> calls = ShadowIPDSPNative.calls("pcmmNoeSndNotify");
		return calls.subList(before, calls.size());
	}
}
