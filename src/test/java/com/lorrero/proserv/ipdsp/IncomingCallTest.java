/*
 * Plays an incoming call through the app under Robolectric. Each test connects to a local PBX
 * through PhoneRun and hands IPDSPManager the decoded PBX messages the library would deliver. It
 * then runs the main looper with PhoneRun.runUntil and checks the media player, the call popup,
 * the notifications or the key presses that ShadowIPDSPNative recorded. connect must come before
 * ring, setText or the direct decode calls, because they all use the manager field that connect
 * sets. setUp and tearDown reset the call dialog, the ringing flag, the icon timer, the ringing
 * icon box and the recorder source, because these live in statics shared by every test in the
 * process.
 */
package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lorrero.proserv.ipdsp.NoeObjects.NOEWidget;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_iconbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_leds_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_listbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_textbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.Listbox_items;
import com.lorrero.proserv.ipdsp.pcmmStructures.RingingStruct;
import com.lorrero.proserv.ipdsp.pcmmStructures.Ua_Other_Struct;
import com.lorrero.proserv.ipdsp.pcmmStructures.leds_items;
import com.lorrero.proserv.ipdsp.stubs.ShadowIPDSPNative;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** An incoming call from the PBX: ring, popup or head-up notification, answer. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	/**
	 * Object id of the icon box that ring creates; tearDown removes it so the next test starts
	 * without it.
	 */
	private static final int RINGING_ICON_BOX = 300;
	/**
	 * Parent object id given to every widget these tests build.
	 */
	private static final int CS_FRAME = 130;
	/**
	 * The key string that both answer paths must send as argument 3 of pcmmNoeSndNotify.
	 */
	private static final String OK = "\ue110";

	/**
	 * Set by connect and null until then.
	 */
	private IPDSPManager manager;

	@Before
	public void setUp() {
		// The player plays whatever it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Closes any dialog an earlier test left open, so isOpenedCallDialog reflects this test
		// alone.
		CallDialog.closeCallDialog();
		// ringing() reads this static flag, so it must start false.
		IPDSPManager.setIsStartRinging(false);
		stopIconTimer();
	}

	@After
	public void tearDown() {
		// The ringing icon is only removed when the object map exists.
		if (NOEView.objects != null) {
			NOEView.removeObject(RINGING_ICON_BOX);
		}
		stopIconTimer();
		// The recorder test installs a source; clearing it keeps that source from feeding later
		// tests.
		ShadowAudioRecord.clearSource();
	}

	/** The icon timer outlives a test; a tick that finds no manager would kill its thread. */
	private static void stopIconTimer() {
		if (NOEView.timerIcon != null) {
			NOEView.stopTimerIcons();
		}
		// The flag is cleared even when no timer was running.
		NOEWidget._iconTimerChanged = false;
	}

	/** Starts connected to the PBX with these settings; the PBX sends its LED table as it does. */
	private void connect(boolean popup, boolean cadence) {
		// commit writes synchronously, so both settings are in place before the phone starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PREF_INCOMING_CALL_POPUP", popup).putBoolean("PREF_CADENCE", cadence).commit();
		PhoneRun.start("127.0.0.1");
		// Waits up to 15 s for the status text to read CONNECTED; the test fails on timeout.
		assertTrue(PhoneRun.runUntil(() -> "CONNECTED".equals(NOEView.text), 15000));
		manager = IPDSPManager.getInstance();
		Vector<leds_items> leds = new Vector<leds_items>();
		// The LED table sent here has six entries, each set to 0.
		for (int i = 0; i < 6; i++) {
			leds.add(new leds_items((short) 0, (short) 0));
		}
		// The NOE codes here are written as a number minus 1024: 1113 - 1024 = 89, the same code
		// MainActivityTest uses for its LED table.
		manager.decodeMsgNOE(1113 - 1024, new C_leds_t(NOEView.LEDS_OBJECTID, true, (short) 6, leds));
	}

	/** The PBX rings and shows the blinking handset, which lights the OK LED. */
	private void ring(int ringtone, int cadence) {
		// Message 40 with true starts the ring using the given ringtone and cadence numbers. The
		// icon box then goes under CS_FRAME as create code 1061 - 1024 = 37.
		manager.decodeMsg(40, new RingingStruct(true, ringtone, cadence));
		manager.decodeMsgNOE(1061 - 1024, new C_iconbox_t(RINGING_ICON_BOX, CS_FRAME, (short) 0, (short) 0,
				(short) 0, (short) 1, (short) 1, true, 33276));
		// Fails the test unless the OK LED flag comes on within 5 s and the player is actually
		// playing.
		assertTrue(PhoneRun.runUntil(() -> manager.getRefreshHandler().activate_led_ok, 5000));
		assertTrue(ringing(manager));
	}

	/**
	 * Builds a visible text box under CS_FRAME with this label and sends it with NOE code minus
	 * 1024; for example, 1067 becomes 43.
	 */
	private void setText(int code, int objectId, String label) {
		manager.decodeMsgNOE(code - 1024, new C_textbox_t(objectId, CS_FRAME, (short) 0, (short) 0, (short) 0,
				(short) 1, (short) 1, true, (short) 0, 0, label, (short) 0));
	}

	/**
	 * Keeps only the key-press notifications and collects their argument 3, in the order they were
	 * sent. Argument 0 must be a Byte, or the cast throws.
	 */
	private static List<Object> keysSent() {
		List<Object> keys = new ArrayList<Object>();
		for (ShadowIPDSPNative.Call call : ShadowIPDSPNative.calls("pcmmNoeSndNotify")) {
			if ((Byte) call.args.get(0) == NOEView.OPCODE_EVT_KEY_PRESS) {
				keys.add(call.args.get(3));
			}
		}
		return keys;
	}

	/**
	 * True only when the static flag is set, a player exists, and that player is playing.
	 */
	private static boolean ringing(IPDSPManager manager) {
		return IPDSPManager.getIsStartRinging() && manager.getRefreshHandler().mp != null
				&& manager.getRefreshHandler().mp.isPlaying();
	}

	@Test
	public void ringWithPopupShowsCallerAndAnswerSendsOk() {
		// Popup on, cadence off.
		connect(true, false);
		ring(1, 3);
		// The tone is a ringtone, so it plays on the ring stream at the ring volume.
		assertEquals(AudioAttributes.USAGE_NOTIFICATION_RINGTONE,
				shadowOf(manager.getRefreshHandler().mp).getAudioAttributes().getUsage());
		// The caller's name and number go in two text boxes, 8256 and 8272; the popup joins them
		// as "Bob\n1234\n".
		setText(1067, 8256, "Bob");
		setText(1067, 8272, "1234");
		// With a condition that never holds, runUntil simply runs the looper for the full 200 ms.
		PhoneRun.runUntil(() -> false, 200);

		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(CallDialog.isOpenedCallDialog());
		assertEquals("Bob\n1234\n", ((TextView) popup.findViewById(R.id.caller_content)).getText().toString());

		// Decline only silences the ring: the popup stays and nothing reaches the PBX.
		popup.findViewById(R.id.decline_icon).performClick();
		assertFalse(ringing(manager));
		assertTrue(popup.isShowing());
		assertTrue(keysSent().isEmpty());

		popup.findViewById(R.id.answer_icon).performClick();
		// Answer sends exactly one key press, OK, and closes the popup.
		assertEquals(List.of(OK), keysSent());
		assertFalse(popup.isShowing());
	}

	@Test
	public void withTheMainScreenGoneARingWithThePopupSettingRingsUntilAudioIdle() {
		// With the popup setting on, this test checks that the ring still starts and stops once
		// the activity is gone.
		connect(true, false);
		// The user removes the task: the service keeps the link, the main screen is destroyed.
		PhoneRun.controller.pause().stop().destroy();
		ring(1, 3);

		// The same message 38 that the next test uses to stop the ring; here it must work without
		// an activity.
		manager.decodeMsg(38, Integer.valueOf(38));
		PhoneRun.runUntil(() -> false, 200);
		assertFalse(ringing(manager));
	}

	@Test
	public void audioIdleStopsTheRingAndClosesThePopup() {
		connect(true, false);
		// Ringtone 2 this time, with a text box id of 4176 instead of the popup ids.
		ring(2, 3);
		setText(1067, 4176, "Ann");
		PhoneRun.runUntil(() -> CallDialog.isOpenedCallDialog(), 2000);
		assertTrue(CallDialog.isOpenedCallDialog());

		manager.decodeMsg(38, Integer.valueOf(38));
		PhoneRun.runUntil(() -> false, 200);
		assertFalse(ringing(manager));
		assertFalse(CallDialog.isOpenedCallDialog());
	}

	@Test
	public void notificationAnswerAndMuteWorkThroughTheReceiver() throws Exception {
		// Popup off, so the call is meant to reach the user through notification 123.
		connect(false, false);
		// An earlier conversation showed the phone's own notification twice.
		manager.decodeMsg(46, Integer.valueOf(46));
		manager.decodeMsg(47, Integer.valueOf(47));
		// The user has gone to another app.
		MainActivity.activityVisible = false;
		ring(1, 3);
		setText(1060, 4176, "Bob");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to 5 s for notification 123 to be posted.
		assertTrue(PhoneRun.runUntil(() -> shadowOf(notifications).getNotification(123) != null, 5000));
		Notification call = shadowOf(notifications).getNotification(123);
		// The text takes the caller's name from the box sent with code 1060 - 1024 = 36.
		assertEquals("Incoming call from Bob", call.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Answer", call.actions[0].title.toString());
		assertEquals("Mute", call.actions[1].title.toString());
		// Only the notification's own intents reach its receiver: other apps can't answer or mute.
		int answerReceivers = 0;
		// Each receiver that handles the answer action must carry the RECEIVER_NOT_EXPORTED bit;
		// the mask tests that bit alone.
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (registered.intentFilter.hasAction(IPDSPManager.NOTIFICATION_ANSWER_ACTION)) {
				assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags & Context.RECEIVER_NOT_EXPORTED);
				answerReceivers++;
			}
		}
		// Requires at least one match, so the loop cannot pass without checking anything.
		assertTrue(answerReceivers > 0);

		// Action 1 (Mute) must silence the ring without sending any key.
		call.actions[1].actionIntent.send();
		PhoneRun.runUntil(() -> false, 200);
		assertFalse(ringing(manager));
		assertTrue(keysSent().isEmpty());

		// Action 0 (Answer) sends OK and removes notification 123.
		call.actions[0].actionIntent.send();
		PhoneRun.runUntil(() -> false, 200);
		assertEquals(List.of(OK), keysSent());
		assertNull(shadowOf(notifications).getNotification(123));
	}

	@Test
	public void cadenceRingWritesWavWithLittleEndianSizesAndTheToneRightAfterTheHeader() throws Exception {
		// Cadence on, so the ring is played from a WAV file that the app builds.
		connect(false, true);
		// Set from the media info callback, which runs when the player opens its source.
		AtomicReference<byte[]> wav = new AtomicReference<byte[]>();
		// The provider captures temp.wav as it exists when the player asks about it, which is
		// after the file is written.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// External storage is not mounted here, so the file is made in the app's own folder.
			File temp = new File(RuntimeEnvironment.getApplication().getDir("IpDesktopSoftPhone", Context.MODE_PRIVATE),
					"temp.wav");
			if (temp.exists()) {
				try {
					wav.set(Files.readAllBytes(temp.toPath()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return new ShadowMediaPlayer.MediaInfo();
		});
		// The tone's samples, not its header, follow the new header.
		byte[] tone = new byte[64];
		// Skips the 44-byte header of the raw tone and keeps its first 64 sample bytes.
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.disco)) {
			in.skip(44);
			in.read(tone);
		}
		// Standard ringing: 1500 ms of the tone then 3300 ms of silence, 16 bytes a millisecond.
		manager.decodeMsg(40, new RingingStruct(true, 1, 0));
		PhoneRun.runUntil(() -> false, 200);
		assertTrue(ringing(manager));

		byte[] file = wav.get();
		assertNotNull(file);
		// 4800 ms at 16 bytes a millisecond gives a body of 76800 bytes.
		int body = 4800 * 16;
		// The whole file is 44 + 76800 = 76844 bytes.
		assertEquals(44 + body, file.length);
		ByteBuffer header = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(file, 0, 4, "US-ASCII"));
		// The RIFF size at offset 4 is the file length minus 8: 76800 + 36 = 76836, read
		// little-endian.
		assertEquals(body + 36, header.getInt(4));
		assertEquals("data", new String(file, 36, 4, "US-ASCII"));
		// The data chunk size at offset 40 equals the body, 76800.
		assertEquals(body, header.getInt(40));
		// The tone's samples must begin exactly at byte 44, right after the new header.
		assertEquals(44, indexOf(file, tone, 0));

		// A cadence programmed by the PBX that ends on a tone fills the whole body.
		manager.decodeMsg(40, new RingingStruct(false, 1, 0));
		// Cleared so that the file checked below is the one this ring writes.
		wav.set(null);
		// Cadence string of 17 characters: 500 ms on, 250 ms off, 500 ms on, 1250 ms in all.
		manager.decodeMsg(92, new Ua_Other_Struct(92, 6, 17, "500@1#250@0#500@1"));
		// Rings with cadence 6, the same number given as the second field of the cadence message.
		manager.decodeMsg(40, new RingingStruct(true, 1, 6));
		PhoneRun.runUntil(() -> false, 200);
		file = wav.get();
		// 1250 ms × 16 = 20000 bytes of body, plus 44 bytes of header, gives 20044.
		assertEquals(44 + 1250 * 16, file.length);
		assertEquals(44, indexOf(file, tone, 0));
	}

	@Test
	public void missedCallCountFromThePbxPostsTheMissedCallNotification() {
		connect(false, false);
		MainActivity.activityVisible = false;
		// Sent as create code 1058 - 1024 = 34, with 1 missed call and 0 voice messages.
		manager.decodeMsgNOE(1058 - 1024, callLog("Missed calls:1", "IM:0", "Voice:0"));
		// A notification is posted a second after it is asked for.
		PhoneRun.runUntil(() -> false, 1500);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first counts only set the baseline.
		assertNull(shadowOf(notifications).getNotification(456));

		// An update sent with code 1065 - 1024 = 41 raises missed calls from 1 to 3 and voice
		// messages from 0 to 2.
		manager.decodeMsgNOE(1065 - 1024, callLog("Missed calls:3", "IM:0", "Voice:2"));
		assertTrue(PhoneRun.runUntil(() -> shadowOf(notifications).getNotification(456) != null, 3000));
		Notification missed = shadowOf(notifications).getNotification(456);
		// The sub-text gives the new total, 3, not the rise of 2.
		assertEquals("You have 3 missed calls", missed.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		// Notification 345 must also be present after this update.
		assertNotNull(shadowOf(notifications).getNotification(345));
	}

	@Test
	public void recorderCallbacksDeliverFramesDuringACall() throws Exception {
		connect(false, false);
		// The recorder needs the RECORD_AUDIO permission before it can start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Every sample read is 1000, and each read fills the whole request.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = 1000;
				}
				return size;
			}
		});
		AtomicReference<short[]> frame = new AtomicReference<short[]>();
		AtomicReference<short[]> muted = new AtomicReference<short[]>();
		// Starts as a non-null empty array, so the final assertNull shows that the thread itself
		// stored null.
		AtomicReference<short[]> stopped = new AtomicReference<short[]>(new short[0]);
		// The library's audio thread.
		Thread audio = new Thread(() -> {
			// The checks below read index 159, so each frame must hold at least 160 samples.
			manager.initRecorder(8000, 160);
			manager.startRecorder();
			// The clone keeps this frame as it was, even if the returned array is written again
			// later.
			frame.set(manager.getRecordedBuffer().clone());
			manager.setMuteMicrophone(true);
			muted.set(manager.getRecordedBuffer().clone());
			manager.setMuteMicrophone(false);
			manager.stopRecorder();
			stopped.set(manager.getRecordedBuffer());
		});
		audio.start();
		// Waits at most 10 s; if the thread is still running, the assertions below find no frame.
		audio.join(10000);

		// Gain 1 doubles the samples of the frame.
		assertEquals(2000, frame.get()[0]);
		assertEquals(2000, frame.get()[159]);
		// While muted, the frame is zero.
		assertEquals(0, muted.get()[0]);
		assertNull(stopped.get());
	}

	/** The PBX's call log list: missed calls in item 0, instant messages in 2, voice messages in 4. */
	private static C_listbox_t callLog(String missed, String instant, String voice) {
		Vector<Listbox_items> items = new Vector<Listbox_items>();
		// Eight items: the three counts sit at 0, 2 and 4, and every other label is empty.
		for (String label : new String[] {missed, "", instant, "", voice, "", "", ""}) {
			items.add(new Listbox_items(0, label, "", (short) 0));
		}
		// List box id 4224 under CS_FRAME, with 8 items.
		return new C_listbox_t(4224, CS_FRAME, (short) 0, (short) 0, (short) 0, (short) 1, (short) 1, true,
				(short) 0, (short) 255, false, false, false, (short) 8, (short) 0, (short) 8, (short) 0, (short) 0, items);
	}

	/**
	 * Returns the first offset at or after from where part appears in full, or -1 if it never
	 * does.
	 */
	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i + part.length <= data.length; i++) {
			boolean same = true;
			for (int j = 0; j < part.length && same; j++) {
				same = data[i + j] == part[j];
			}
			if (same) {
				return i;
			}
		}
		return -1;
	}
}
