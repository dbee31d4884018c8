/*
 * Feeds NOE widget messages to IPDSPManager.decodeMsgNOE while the app is connected to a local
 * PBX. It then checks three things: the widgets held in NOEView.objects, the texts and rectangles
 * the phone page paints, and what a tap or key sends back through pcmmNoeSndNotify. drawnTexts
 * clears the history of the view's buffered canvas and then draws the view, so the shadow canvas
 * records only this drawing. tap touches down and up at one point and returns only the notify
 * calls made after that. Several tests first dispose the CS children, so widgets from the shared
 * connection do not take the same rows.
 */
package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lorrero.proserv.ipdsp.NoeObjects.NOEActionBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEActionListBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEDialogBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEInputBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEKeyboardContext;
import com.lorrero.proserv.ipdsp.NoeObjects.NOELeds;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEListBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETabBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETelephonicBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEWidget;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_actionbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_actionlistbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_dialogbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_headerbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_inputbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_keyboard_context_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_listbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_sliderbar_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_tabbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_telephonicbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_telephonicboxitem_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_terminal_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.Listbox_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.Tabbox_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.actionlistbox_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.dialogbox_items;
import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.util.ArrayList;
import java.util.Arrays;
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

	/**
	 * Short constants for the many short arguments of the widget structures.
	 */
	private static final short S0 = 0, S1 = 1;

	private MainActivity activity;
	/**
	 * The NOE surface that drawnTexts paints and tap touches.
	 */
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
		// Both widgets must be children of the CS object, not only entries in the id map.
		assertTrue(NOEView.cs._children.contains(list) && NOEView.cs._children.contains(action));
		assertEquals("Alice", list.getItem(0).getLabel());
		assertEquals("Menu", action.label());
		assertTrue(drawnTexts().containsAll(List.of("Alice", "Bob", "Menu")));
	}

	@Test
	public void tapOnTheActionBoxSendsItsEventUntilItIsDeleted() {
		createListAndActionBox();
		NOEWidget action = (NOEWidget) NOEView.objects.get(4300);
		// 10 px into the action box, at its vertical middle, so the touch lands inside it.
		int x = action.absoluteX() + 10, y = action.absoluteY() + action.absoluteHeight() / 2;

		List<Object> sent = tap(x, y).get(0).args;
		assertEquals(NOEView.OPCODE_EVT_ACTIONBOX, sent.get(0));
		assertEquals((short) 4300, sent.get(1));
		// Argument 3 carries the box's value "menu", not its label "Menu".
		assertEquals("menu", sent.get(3));

		// The same action box sent with code 73; the checks below expect it to be gone afterwards.
		IPDSPManager.getInstance().decodeMsgNOE(73, actionBox());
		PhoneRun.runUntil(() -> !NOEView.objects.containsKey(4300), 2000);
		assertFalse(NOEView.cs._children.contains(action));
		assertFalse(drawnTexts().contains("Menu"));
		// A tap at the same point now sends nothing.
		assertTrue(tap(x, y).isEmpty());
	}

	@Test
	public void inputBoxTakesTypedTextAndSendsItsValueOnOk() {
		IPDSPManager.getInstance().decodeMsgNOE(57, new C_inputbox_t(4400, NOEView.CS_OBJECTID, true, S0, (short) 3,
				(short) 10, S1, S0, 0, S1, true, S0, true, 20, "Name:", "", "", false));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4400), 2000);
		assertTrue(drawnTexts().contains("Name:"));

		// Four then two gives the text "42".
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
		// Unlike the plain box in the earlier test, this box starts with the text "1234" and has
		// its last flag set to true.
		IPDSPManager.getInstance().decodeMsgNOE(57, new C_inputbox_t(4500, NOEView.CS_OBJECTID, false, S0, (short) 4,
				(short) 10, S1, S0, 0, S1, true, S0, true, 20, "Password:", "1234", "", true));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4500), 2000);
		assertTrue(drawnTexts().contains("Password:"));

		NOEInputBox box = (NOEInputBox) NOEView.objects.get(4500);
		// Focus can come to the field before it is laid out: it moves no row then.
		assertEquals(0, box.inputBox.getHeight());
		int before = ShadowIPDSPNative.calls("pcmmNoeSndNotify").size();
		assertTrue(box.inputBox.requestFocus());
		// No notify is sent when focus arrives before layout.
		assertEquals(before, ShadowIPDSPNative.calls("pcmmNoeSndNotify").size());
		// The text field drawn over the view is laid out on the next pass.
		PhoneRun.runUntil(() -> box.inputBox.getLayout() != null, 2000);
		assertEquals("1234", box.inputBox.getText().toString());
		// The layout shows one mask character for each of the four digits of 1234.
		assertEquals("\u2022\u2022\u2022\u2022", box.inputBox.getLayout().getText().toString());
	}

	@Test
	public void dialogBoxShowsItsAnswersAndATapSendsTheChosenOne() {
		Vector<dialogbox_items> answers = new Vector<>();
		answers.add(new dialogbox_items(0, "Yes", "y"));
		answers.add(new dialogbox_items(0, "No", "n"));
		// Dialog 4600 is placed under the screen object, not under CS.
		IPDSPManager.getInstance().decodeMsgNOE(47, new C_dialogbox_t(4600, NOEView.SCREEN_OBJECTID, S0, S0, S0,
				(short) 8, S0, true, S0, S0, 0, 0, "Transfer?", (short) 2, (byte) 21, answers));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4600), 2000);
		assertTrue(drawnTexts().containsAll(List.of("Transfer?", "Yes", "No")));
		// The first answer is drawn below the top of row 4.
		assertTrue(drawnY("Yes") > NOEWidget._rowMapType1[4]);

		// The answers sit on rows 4 and 5, two to a row: the right half of row 4 is the second one.
		int y = (NOEWidget._rowMapType1[4] + NOEWidget._rowMapType1[5]) / 2;
		// Three quarters of the width falls in the right half of the row, so item 1 with value "n"
		// is sent.
		List<Object> sent = tap(NOEView.VIEW_WIDE * 3 / 4, y).get(0).args;
		assertEquals(NOEView.OPCODE_EVT_DIALOGBOX, sent.get(0));
		assertEquals((short) 4600, sent.get(1));
		assertEquals((byte) 1, sent.get(2));
		assertEquals("n", sent.get(3));

		// The first answer can be deleted.
		((NOEDialogBox) NOEView.objects.get(4600)).deleteItem(0);
		List<String> texts = drawnTexts();
		assertTrue(texts.contains("No") && !texts.contains("Yes"));

		// A dialog with an icon and no label paints.
		NOEView.telephonicBoxPopup.set_icon(32768 + 1);
		NOEView.telephonicBoxPopup.set_visible(true);
		NOEView.telephonicBoxPopup.paint(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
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
		// Widgets sent after the dropped messages must still be created.
		createListAndActionBox();

		assertTrue(NOEView.objects.containsKey(4200) && NOEView.objects.containsKey(4300));
		// Nothing was created for the slider, the header or keyboard context 127.
		assertFalse(NOEView.objects.containsKey(4700) || NOEView.objects.containsKey(4800) || NOEView.objects.containsKey(127));
	}

	private void createListAndActionBox() {
		Vector<Listbox_items> items = new Vector<>();
		items.add(new Listbox_items(0, "Alice", "1", S0));
		items.add(new Listbox_items(0, "Bob", "2", S0));
		// List box 4200 uses code 34 and action box 4300 uses code 31. The wait is on 4300 because
		// it is sent last.
		IPDSPManager.getInstance().decodeMsgNOE(34, new C_listbox_t(4200, NOEView.CS_OBJECTID, S0, S0, S1, (short) 10,
				(short) 3, true, S0, S0, true, true, false, (short) 2, S0, (short) 2, S0, S0, items));
		IPDSPManager.getInstance().decodeMsgNOE(31, actionBox());
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4300), 2000);
	}

	private static C_actionbox_t actionBox() {
		// Action box 4300 under CS, labelled Menu, with the value menu.
		return new C_actionbox_t(4300, NOEView.CS_OBJECTID, S0, S0, (short) 5, (short) 5, S1, true, 0, "Menu", "menu", S0);
	}

	/** Draws the phone page's view as Android would and returns the texts it painted. */
	private List<String> drawnTexts() {
		// The texts are read from the view's private bufferedCanvas through reflection.
		ShadowCanvas painted = shadowOf((Canvas) ReflectionHelpers.getField(view, "bufferedCanvas"));
		// The history is reset so only this drawing's texts come back.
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
		// Calls made before the touch are counted so they can be cut off.
		int before = ShadowIPDSPNative.calls("pcmmNoeSndNotify").size();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down, at the same point.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		List<ShadowIPDSPNative.Call> calls = ShadowIPDSPNative.calls("pcmmNoeSndNotify");
		// A view of only the calls made after the touch; it is empty when nothing was sent.
		return calls.subList(before, calls.size());
	}

	@Test
	public void listBoxTakesLeftRightAndSelectsTheTappedRow() {
		NOEView.cs.disposeChildren();
		// A list too short for any row, painted before the next one.
		IPDSPManager.getInstance().decodeMsgNOE(34, listBox(4801, S1, (short) 5, S0, S0, "Dan"));
		IPDSPManager.getInstance().decodeMsgNOE(34, listBox(4800, S1, S1, (short) 3, S0, "Anna", "Bob", "Carl"));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4800), 2000);
		NOEListBox list = (NOEListBox) NOEView.objects.get(4800);
		assertTrue(drawnTexts().contains("Bob"));

		// Two columns with the active item shown: right moves to the right cell, whose highlight
		// lies under it.
		MainActivity.OnKeyPressed('\ue112');
		assertEquals(1, list.active());
		drawnTexts();
		ShadowCanvas painted = shadowOf((Canvas) ReflectionHelpers.getField(view, "bufferedCanvas"));
		boolean highlighted = false;
		for (int i = 0; i < painted.getRectPaintHistoryCount(); i++) {
			ShadowCanvas.RectPaintHistoryEvent rect = painted.getDrawnRect(i);
			// A light blue rectangle with positive width, starting past a third of the view width,
			// counts as the highlight.
			highlighted |= rect.paint.getColor() == NOEView.lightblueBrush && rect.left > NOEView.VIEW_WIDE / 3 && rect.right > rect.left;
		}
		assertTrue(highlighted);

		// System id 1, advanced mode, one column: two codes a row, and a tap on row 1 picks item 1.
		IPDSPManager.getInstance().decodeMsgNOE(109, new C_terminal_t(0, 0, S1));
		// Code 41 resends 4800 with grid 0 and advanced 1, so listBox sets mode 0, which the next
		// line waits for.
		IPDSPManager.getInstance().decodeMsgNOE(41, listBox(4800, S0, S1, (short) 3, S1, "Anna", "Bob", "Carl"));
		PhoneRun.runUntil(() -> list.mode() == 0, 2000);
		drawnTexts();
		// The list starts at row 1, so the middle of rows 2 to 3 is its row 1, holding Bob with
		// value "1".
		List<Object> sent = tap(20, (NOEWidget._rowMapType1[2] + NOEWidget._rowMapType1[3]) / 2).get(0).args;
		assertEquals(List.of(NOEView.OPCODE_EVT_LISTBOX, (short) 4800, (byte) 1, "1"), sent.subList(0, 4));
	}

	@Test
	public void actionListBoxDrawsItsFontAndLiftAndSendsTheTouchedRowAfterScrolling() {
		NOEView.cs.disposeChildren();
		Vector<actionlistbox_items> items = new Vector<>();
		for (int i = 0; i < 12; i++) {
			// "\\B" in the source puts the two characters \B before Bob; the label is drawn as
			// plain "Bob".
			items.add(new actionlistbox_items(S0, i == 1 ? "\\BBob" : "Item " + i, String.valueOf(i)));
		}
		IPDSPManager.getInstance().decodeMsgNOE(35, new C_actionlistbox_t(4900, NOEView.CS_OBJECTID, S1, S0, S1, (short) 10,
				(short) 3, true, (short) 12, S0, S0, items));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4900), 2000);
		NOEWidget box = (NOEWidget) NOEView.objects.get(4900);
		List<String> texts = drawnTexts();
		// "\B" asks for the bold font.
		ShadowCanvas painted = shadowOf((Canvas) ReflectionHelpers.getField(view, "bufferedCanvas"));
		Typeface bob = painted.getDrawnTextEvent(texts.indexOf("Bob")).paint.getTypeface();
		// The checks compare style only, not the typeface object itself.
		assertEquals(NOEView.fontBold.getStyle(), bob.getStyle());
		// Twelve items in seven lines: the lift's bottom is drawn by the scroll bar, not at the origin.
		String lift = Arrays.stream(painted.getDescription().split("\n")).filter(line -> line.contains("small_lift_bottom"))
				.findFirst().get();
		// The lift is drawn at the box's right edge minus GAP_WITH_LIFT_CURSOR minus 4.
		assertTrue(lift.contains(" at (" + (box.absoluteX() + box.absoluteWidth() - NOEWidget.GAP_WITH_LIFT_CURSOR - 4) + ","));

		// Down past the last visible row scrolls by one; a touch on the top row sends the item there.
		for (int i = 0; i < 9; i++) {
			MainActivity.OnKeyPressed('\ue113');
		}
		// The row top is the box top plus 10 scaled units when the box sits at _rowMapType2[2],
		// and 6 otherwise.
		int rowTop = box.absoluteY() + (int) (NOEView.scaleY * ((NOEWidget._rowMapType2[2] == box.absoluteY()) ? 10 : 6));
		List<Object> sent = tap(box.absoluteX() + 10, rowTop + (int) (NOEView.scaleY * 6)).get(0).args;
		assertEquals(List.of(NOEView.OPCODE_EVT_ACTIONLISTBOX, (short) 4900, (byte) 3, "3"), sent.subList(0, 4));

		// The selected last item goes: select then sends the new last one.
		for (int i = 0; i < 8; i++) {
			MainActivity.OnKeyPressed('\ue113');
		}
		((NOEActionListBox) box).deleteItem(11);
		int before = ShadowIPDSPNative.calls("pcmmNoeSndNotify").size();
		MainActivity.OnKeyPressed('\ue110');
		// The select key then sends "10", the value of the new last item.
		assertEquals("10", ShadowIPDSPNative.calls("pcmmNoeSndNotify").get(before).args.get(3));
	}

	@Test
	public void tabBoxStaysDrawableAfterADeleteOrAnEmptySet() {
		NOEView.cs.disposeChildren();
		// Code 33 creates tab box 5000 with five tabs and tab 4, "Five", active.
		IPDSPManager.getInstance().decodeMsgNOE(33, tabBox(4, "One", "Two", "Three", "Four", "Five"));
		IPDSPManager.getInstance().decodeMsgNOE(31, actionBox());
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4300), 2000);
		assertTrue(drawnTexts().containsAll(List.of("Menu", "Five")));

		// The active last tab goes.
		NOETabBox tabs = (NOETabBox) NOEView.objects.get(5000);
		tabs.deleteItem(4);
		assertTrue(drawnTexts().containsAll(List.of("Menu", "Four")));

		// Code 40 resends box 5000 with no tabs; the test then waits for the count to reach 0.
		IPDSPManager.getInstance().decodeMsgNOE(40, tabBox(0));
		PhoneRun.runUntil(() -> tabs.count() == 0, 2000);
		assertTrue(drawnTexts().contains("Menu"));
	}

	@Test
	public void telephonicBoxKeepsItsActiveItemAndPassesTouchesToOtherChildren() {
		NOEView.cs.disposeChildren();
		// Telephonic box 5100 under CS; items and an action box follow with 5100 as their parent.
		IPDSPManager.getInstance().decodeMsgNOE(50, new C_telephonicbox_t(5100, NOEView.CS_OBJECTID, S0, S0, S1, (short) 10,
				(short) 4, true, true, S0));
		for (int id = 5101; id <= 5103; id++) {
			IPDSPManager.getInstance().decodeMsgNOE(52, new C_telephonicboxitem_t(id, 5100, 0, (byte) 2, false, "L" + id));
		}
		IPDSPManager.getInstance().decodeMsgNOE(31, new C_actionbox_t(5104, 5100, S0, S0, (short) 3, (short) 5, S1, true, 0,
				"Park", "park", S0));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(5104), 2000);
		drawnTexts();
		NOETelephonicBox box = (NOETelephonicBox) NOEView.objects.get(5100);

		// Each new item goes first: 5103, 5102, 5101. The second is made active, then the last goes.
		MainActivity.OnKeyPressed('\ue112');
		MainActivity.OnKeyPressed('\ue112');
		// Two right keys make item 1, id 5102, active.
		assertEquals(1, box._active);
		// Code 81 for 5101, the last item, must leave the active index at 1.
		IPDSPManager.getInstance().decodeMsgNOE(81, new C_telephonicboxitem_t(5101, 5100, 0, (byte) 2, false, ""));
		PhoneRun.runUntil(() -> !NOEView.objects.containsKey(5101), 2000);
		assertEquals(1, box._active);

		NOEWidget park = (NOEWidget) NOEView.objects.get(5104);
		// The touch lands on the Park action box inside the telephonic box and must send its
		// action box event.
		List<Object> sent = tap(park.absoluteX() + 10, park.absoluteY() + park.absoluteHeight() / 2).get(0).args;
		assertEquals(List.of(NOEView.OPCODE_EVT_ACTIONBOX, (short) 5104), sent.subList(0, 2));
	}

	@Test
	public void keyboardContextInsertsOnlyUpToItsCountAndDeletesItsFirstItem() {
		NOEKeyboardContext context = NOEView.cs_keyb_ctx;
		context.clear();
		// Two inserts leave a count of 1.
		context.insertItem((byte) 0, (byte) 1, (byte) 0);
		context.insertItem((byte) 2, (byte) 1, (byte) 0);
		assertEquals(1, context.count());
		context.deleteItem(0);
		assertEquals(0, context.count());
	}

	private static C_listbox_t listBox(int id, short grid, short y, short h, short advanced, String... labels) {
		Vector<Listbox_items> items = new Vector<>();
		for (String label : labels) {
			items.add(new Listbox_items(0, label, String.valueOf(items.size()), S0));
		}
		// Mode is 1 when advanced is 0 and 0 otherwise. Each item's value is its index as a
		// string.
		short mode = (short) (advanced == 0 ? 1 : 0);
		return new C_listbox_t(id, NOEView.CS_OBJECTID, grid, S0, y, (short) 10, h, true, mode, S0, true, true, false,
				(short) labels.length, S0, (short) labels.length, S0, advanced, items);
	}

	private static C_tabbox_t tabBox(int active, String... labels) {
		Vector<Tabbox_items> items = new Vector<>();
		for (String label : labels) {
			items.add(new Tabbox_items(0, label, label.toLowerCase()));
		}
		// Always id 5000 under CS. Each tab's value is its label in lower case.
		return new C_tabbox_t(5000, NOEView.CS_OBJECTID, S0, S0, (short) 3, (short) 10, S1, true, (short) active,
				(short) labels.length, S0, 0, items);
	}

	@Test
	public void headerBoxWithAnIconAndNoLabelLetsTheBoxesBelowItPaint() {
		// Header box 4900 with an icon, a null label and zero size, sent with code 45.
		IPDSPManager.getInstance().decodeMsgNOE(45, new C_headerbox_t(4900, NOEView.CS_OBJECTID, S0, S0, S0, S0, S0, true,
				32768 + 1, null));
		// The newer box is painted after the header box.
		IPDSPManager.getInstance().decodeMsgNOE(31, actionBox());
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4300), 2000);
		assertTrue(drawnTexts().contains("Menu"));
	}

	@Test
	public void inputBoxTakesTheCharacterOfAHardwareKey() {
		IPDSPManager.getInstance().decodeMsgNOE(57, new C_inputbox_t(4400, NOEView.CS_OBJECTID, true, S0, (short) 3,
				(short) 10, S1, S0, 0, S1, true, S0, true, 20, "Name:", "", "", false));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4400), 2000);
		NOEInputBox box = (NOEInputBox) NOEView.objects.get(4400);
		// A hardware A key-down puts "a" into the field.
		box.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals("a", box.inputBox.getText().toString());
	}

	@Test
	public void anAnimatedIconWithNoFrameLeavesTheOtherIconsAnimating() {
		// Two action boxes with different animated icons, side by side on the same row.
		IPDSPManager.getInstance().decodeMsgNOE(31, new C_actionbox_t(4301, NOEView.CS_OBJECTID, S0, S0, (short) 2,
				(short) 5, S1, true, 32768 + 500, "A", "a", S0));
		IPDSPManager.getInstance().decodeMsgNOE(31, new C_actionbox_t(4302, NOEView.CS_OBJECTID, S0, (short) 5, (short) 2,
				(short) 5, S1, true, 32768 + 522, "B", "b", S0));
		PhoneRun.runUntil(() -> NOEView.objects.containsKey(4302), 2000);
		NOEWidget animated = (NOEWidget) NOEView.objects.get(4301);
		// The first icon must start moving to a non-zero frame within 3 s.
		assertTrue(PhoneRun.runUntil(() -> animated.currentIcon != 0, 3000));
	}

	@Test
	public void ledsDeletedInTheMiddleAndAtTheEndLeaveTheBlinkCheckWorking() {
		NOELeds.clear();
		for (byte i = 0; i < NOELeds.MAX_ITEMS; i++) {
			// Only LED 5 slow blinks; all the others are off.
			NOELeds.insertItem(i, (byte) (i == 5 ? NOELeds.LEDS_SLOWBLINK : NOELeds.LEDS_OFF), (byte) 0);
		}
		NOELeds.deleteItem(3);
		NOELeds.deleteItem(7);
		// Two deletes leave 6, so the blink check must still find LED 5.
		assertEquals(6, NOELeds.count());
		assertTrue(NOELeds.isTimerLedsTobeActivated());
		// Back to the ringing and vibrate LEDs alone, as at the phone's start.
		NOELeds.clear();
		NOELeds.insertItem((byte) 7, (byte) 0, (byte) 0);
		NOELeds.insertItem((byte) 6, (byte) 0, (byte) 0);
	}

	/** The baseline of the first text of the last drawing that reads so. */
	private float drawnY(String text) {
		ShadowCanvas painted = shadowOf((Canvas) ReflectionHelpers.getField(view, "bufferedCanvas"));
		// Returns -1 when the text was not drawn, so a comparison against a row position fails.
		for (int i = 0; i < painted.getTextHistoryCount(); i++) {
			if (painted.getDrawnTextEvent(i).text.equals(text)) {
				return painted.getDrawnTextEvent(i).y;
			}
		}
		return -1;
	}
}
