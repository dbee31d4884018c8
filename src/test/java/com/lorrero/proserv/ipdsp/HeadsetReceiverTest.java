/*
 * Robolectric tests that send system broadcasts through the application and then idle the main
 * looper, so the receivers have run before AudioManager's speakerphone state is read. Each test
 * starts the phone first. One test plugs a wired headset. The other connects a Bluetooth headset
 * and then toggles its SCO audio, checking that a drop turns the loudspeaker on only after the
 * loudspeaker was chosen.
 */
package com.lorrero.proserv.ipdsp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 9: the headset receiver, driven by the broadcasts the system sends. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private AudioManager audio() {
		return app.getSystemService(AudioManager.class);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Broadcasts are delivered on the main looper, so idling it is needed before any
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void sco(int state) {
		send(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
	}

	@Test
	public void pluggingAWiredHeadsetTurnsTheLoudspeakerOff() {
		PhoneRun.start("127.0.0.1");
		IPDSPManager.getInstance().enableLoudSpeaker(true);
		assertTrue(audio().isSpeakerphoneOn());

		// A plug broadcast with state 1 and microphone 1.
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		assertFalse(audio().isSpeakerphoneOn());
	}

	@Test
	public void anScoDisconnectTurnsTheLoudspeakerOnOnlyWhereItWasAsked() {
		PhoneRun.start("127.0.0.1");
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// The headset connection broadcast comes before any SCO change.
		send(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);

		// The loudspeaker is chosen while the headset holds the audio, which keeps it off until
		// the headset lets go.
		IPDSPManager.getInstance().enableLoudSpeaker(true);
		// The speaker is turned off directly, so only the disconnect handling can turn it back on.
		audio().setSpeakerphoneOn(false);
		sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
		assertTrue(audio().isSpeakerphoneOn());

		// Choosing the headset again: its next SCO drop leaves the loudspeaker off.
		IPDSPManager.getInstance().enableLoudSpeaker(false);
		sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
		sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
		assertFalse(audio().isSpeakerphoneOn());
	}
}
