package com.lorrero.proserv.ipdsp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEFrameBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEListBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETabBox;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_framebox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_listbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_tabbox_t;

import java.io.File;
import java.util.StringTokenizer;

/**
 * A handler used by an external code to request a NOEViews refresh.
 */
public class RefreshHandler extends Handler {

	private int oldMissedCallValue = -1;
	private int oldInstantMessageValue = -1;
	private int oldVoiceMessageValue = -1;
	private int oldMessageValue = -1;

	private String caller = "";
	private String callerNumber = "";
	private String callerBeforeTBI = "";

	public NOEView noeTabsSurface;

	/**
	 * Returns the raw certificate manager flags read from the native layer for the current myPcmm.
	 */
	public int geterMgrflagsEnable() {
		Log.i("RefreshHandler", "geterMgrflagsEnable");
		int dtlsInf = IPDSPNative.pcmmDtlsGetCertMgrFlags(IPDSPManager
				.getInstance().myPcmm);
		Log.i("RefreshHandler", "dtls flags : " + dtlsInf);
		return (dtlsInf);
	}

	private void processDtlsManagerNotify(int dtlsError, String message) {
		Log.i("RefreshHandler", "processDtlsManagerNotify");
		switch (dtlsError) {
		// A network error resets the link, marks the view DISCONNECTED, hides the padlock, closes
		// any open certificate dialog and then reconnects; the reconnect is last so it starts from
		// the reset state.
		case 8:
		{
			Log.i("RefreshHandler",
					"processDtlsManagerNotify get ERROR_NETWORK_CONNECTION_ERROR ==>set DISCONNECTED");
			IPDSPManager.connectionInProgress = false;
			IPDSPManager.OnResetUALink();
			NOEView.text = "DISCONNECTED";
			PhoneFragment myPhoneFragment = (PhoneFragment)MainActivity.mainActivity.mPagerAdapter.getRegisteredFragment(0);
			if (myPhoneFragment != null) {
				myPhoneFragment.hideCadenas();
			}
			if (DtlsManagerForm.getInstance().myAlertDialog != null) {
				if (DtlsManagerForm.getInstance().myAlertDialog.isShowing())
					DtlsManagerForm.getInstance().myAlertDialog.cancel();
			}
			this.setSoftPhoneState(0);
			IPDSPManager.getInstance().reconnectToOXE();
			break;
		}

		case 2:
			Log.i("RefreshHandler",
					"processDtlsManagerNotify get ERROR_LANPBX_SIGNATURE_INVALID.");
			processInvalidLanpbxSignature();
			break;

		default:
			break;
		}
	}

	
	/**
	 * Removes files first, recursing into subfolders, because File.delete only removes an empty
	 * directory; the result reports only whether the top folder itself went away.
	 */
	public static boolean deleteDirectory(File path) {
	    if( path.exists() ) {
	        File[] files = path.listFiles();
	        if (files != null) {
	            for(int i=0; i<files.length; i++) {
	                if(files[i].isDirectory()) {
	                    deleteDirectory(files[i]);
	                }
	                else {
	                    files[i].delete();
	                }
	            }
	        }
	    }
	    return( path.delete() );
	}

	public void processInvalidLanpbxSignature() {
		Resources rs = MainActivity.mainApplicationContext.getResources();
		String message = rs.getString(R.string.LANPBX_INVALID_SIGNATURE)
				+ "\n" + rs.getString(R.string.LANPBX_BAD_RECOVERY);
		AlertDialog alertDialog = new AlertDialog.Builder(
				MainActivity.mainActivity)
				.setIcon(R.drawable.icon_warning)
				.setTitle("IP Desktop Softphone")
				.setMessage(message)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// Build the path of the PBX_CTL folder
								String pbxCtlDirPath = null;
								File extenalStorageDir = IPDSPManager
										.getMyExtenalStorageFile();;
								// Check if the device has SD Card or it is
								// emulated
								if (Environment.MEDIA_MOUNTED.equals(Environment
										.getExternalStorageState())) {
									pbxCtlDirPath = extenalStorageDir
											.getAbsolutePath();
									if (!pbxCtlDirPath.endsWith("/")) {
										pbxCtlDirPath += java.io.File.separator;
									}
									// Below Android R the app folder name is appended to the
									// external storage root; from R on, the storage file itself is
									// used as the parent of PBX_CTL.
									if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
										pbxCtlDirPath += "IpDesktopSoftPhone";
									}
								} else {
									pbxCtlDirPath = IPDSPManager.getInstance().context.getDir(
											"IpDesktopSoftPhone",
											0).getAbsolutePath();
								}
								if (!pbxCtlDirPath.endsWith("/"))
									pbxCtlDirPath += "/";
								pbxCtlDirPath += "PBX_CTL";
								try {
									new File(pbxCtlDirPath);
									Log.i("RefreshHandler",
											"processInvalidLanpbxSignature delete ok");
									Log.i("RefreshHandler",
											"processInvalidLanpbxSignature delete nok");
								} catch (Exception e) {
									Log.e("RefreshHandler",
											"!!!!!   Error deleting PBX_CTL folder !!!!");
								}
							}
						}).create();
		alertDialog.show();

	}


	public void setPopupInfo(String labelValue) {
		// The previous caller is saved before any early return, so even an empty label updates
		// callerBeforeTBI.
		callerBeforeTBI = caller;
		if (labelValue == null || labelValue.length() == 0)
			return;
		String popupString = IPDSPManager.getInstance()
				.replaceAlcatelCaracters(labelValue);
		// A label containing "<-" takes its caller from the second line, so such a label must have
		// at least two lines; "\R" and "\X" are turned into spaces first.
		if (popupString.contains("<-")) {
			popupString = popupString.replace("\\R", " ");
			String[] lines = popupString.split("\n");
			popupString = lines[1];
			popupString = popupString.replace("\\X", " ");
			if (popupString != "")
				caller = popupString;
		} else {
			if (popupString != "") {
				popupString = popupString.replace("\\R", " ");
				popupString = popupString.replace("\\X", " ");
				String[] lines = popupString.split("\n");
				if (lines.length > 1) {
					String secondNumber = lines[1];
					if (secondNumber != "")
						callerNumber = " " + secondNumber;
				}
			}
			// The number is taken from the already-cleaned string, but the caller name is
			// recomputed from the raw label and is its first line.
			popupString = IPDSPManager.getInstance()
					.replaceAlcatelCaracters(labelValue);
			popupString = getCallerForToaster(popupString);
			if (popupString != "")
				caller = popupString;
		}
		Log.d("RefreshHandler", "\n\n ==> TELEPHONICBOX_ITEM :" + "caller="
				+ caller + " - callerNumber=" + callerNumber);
		if (IPDSPManager.getInstance().InCommunication()) {
			IPDSPManager.getInstance().displayNewViewCall(caller, callerNumber);
		}
	}

	/**
	 * Keeps only the first line of the label, with "\R" and "\X" replaced by spaces.
	 */
	public String getCallerForToaster(String popupString) {
		popupString = popupString.replace("\\R", " ");
		String[] lines = popupString.split("\n");
		popupString = lines[0];
		return popupString.replace("\\X", " ");
	}


	/**
	 * Used to give a reference to the NOE surface managed by this
	 * RefreshHandler.
	 * 
	 * @param noeTabsSurface The {@link NOEView} object to manage.
	 */
	public void setNoeTabsSurface(NOEView noeTabsSurface) {
		this.noeTabsSurface = noeTabsSurface;
	}

	/**
	 * Each field is written only when it differs from the incoming value, so an unchanged frame
	 * box costs no setter calls.
	 */
	void set_framebox(NOEFrameBox noeFrameboxSurface, C_framebox_t pcmm){
		if (noeFrameboxSurface.border() != pcmm.border) {
			noeFrameboxSurface.set_border(pcmm.border);
		}
		if (noeFrameboxSurface.h() != pcmm.h) {
			noeFrameboxSurface.set_h(pcmm.h);
		}
		if (noeFrameboxSurface.x() != pcmm.x) {
			noeFrameboxSurface.set_x(pcmm.x);
		}
		if (noeFrameboxSurface._y != pcmm.y) {
			noeFrameboxSurface.set_y(pcmm.y);
		}
		if (noeFrameboxSurface.grid() != pcmm.grid) {
			noeFrameboxSurface.set_grid(pcmm.grid);
		}
		if (noeFrameboxSurface.visible() != pcmm.visible) {
			noeFrameboxSurface.set_visible(pcmm.visible);
		}
		if (noeFrameboxSurface.vsplit() != pcmm.vsplit) {
			noeFrameboxSurface.set_vsplit(pcmm.vsplit);
		}
		if (noeFrameboxSurface.autospread() != pcmm.autospread) {
			noeFrameboxSurface.set_autoSpread(pcmm.autospread);
		}
	}

	void set_tabbox(NOETabBox pcmm_tab, C_tabbox_t updated_pcmm_tab){
		if (pcmm_tab == null || updated_pcmm_tab == null)
			return;
		pcmm_tab.set_h(updated_pcmm_tab.h);
		pcmm_tab.set_x(updated_pcmm_tab.x);
		pcmm_tab.set_y(updated_pcmm_tab.y);
		pcmm_tab.set_w(updated_pcmm_tab.w);
		pcmm_tab.set_h(updated_pcmm_tab.h);
		pcmm_tab.set_grid(updated_pcmm_tab.grid);
		pcmm_tab.set_visible(updated_pcmm_tab.visible);
		pcmm_tab.count = updated_pcmm_tab.count;
		pcmm_tab.set_advanced_mode(updated_pcmm_tab.advanced_mode);

		// The tab items are cleared and reinserted on every update, and count is set before
		// treatViewIndex uses it.
		pcmm_tab.clear();
		pcmm_tab.treatViewIndex(pcmm_tab.count);
		for (int i = 0; i < updated_pcmm_tab.items.size(); i++) {
			String label = updated_pcmm_tab.items.get(i).label;
			String value = updated_pcmm_tab.items.get(i).value;
			if (label == null)
				label = "";
			if (value == null)
				value = "";
			pcmm_tab.insertItem((byte)i, updated_pcmm_tab.items.get(i).icon, label, value);
		}
		pcmm_tab.set_active((byte)updated_pcmm_tab.active);
		pcmm_tab.setpActiveObj(updated_pcmm_tab.pActive);
	}

	void set_listbox(NOEListBox pcmm_list, C_listbox_t updated_pcmm_list){
		pcmm_list.set_border(updated_pcmm_list.border);
		pcmm_list.set_x(updated_pcmm_list.x);
		pcmm_list.set_w(updated_pcmm_list.w);
		pcmm_list.set_y(updated_pcmm_list.y);
		pcmm_list.set_h(updated_pcmm_list.h);
		pcmm_list.set_mode((byte)updated_pcmm_list.mode);
		pcmm_list.set_grid(updated_pcmm_list.grid);
		pcmm_list.set_visible(updated_pcmm_list.visible);
		pcmm_list.set_realcount((byte)updated_pcmm_list.realcount);
		pcmm_list.set_start((byte)updated_pcmm_list.start);
		pcmm_list.set_showActive(updated_pcmm_list.showactive);
		pcmm_list.set_circular(updated_pcmm_list.circular);
		pcmm_list.set_showEvent(updated_pcmm_list.showevent);
		pcmm_list.set_advanced_mode(updated_pcmm_list.advanced_mode);

		// 255 means no active index was sent; the value is reset after use so that the same
		// structure passed in again does not reapply a stale selection.
		if (updated_pcmm_list.active != 255) {
			pcmm_list.set_active((short)(byte)updated_pcmm_list.active);
			updated_pcmm_list.active = 255;
		}

		// Items are rebuilt from scratch each time, with position i as the index, so the list
		// shows exactly the incoming items in order; null label or value becomes "".
		pcmm_list.clear();
		String label;
		String value;
		for (int i = 0; i < updated_pcmm_list.items.size(); i++) {
			label = IPDSPManager.replaceAlcatelCaracters(updated_pcmm_list.items.get(i).label);
			value = updated_pcmm_list.items.get(i).value;
			if (label == null) {
				label = "";
			}
			if (value == null) {
				value = "";
			}
			pcmm_list.insertItem((byte) i,
					updated_pcmm_list.items.get(i).icon, label,
					value,
					(byte) updated_pcmm_list.items.get(i).ownership);
		}
		// Notify new missed calls and messages from the counters shown in the list.
		String type = System.getenv("PBX_TYPE");
		 // 4132: message center, 4224: call log
		if (("A4200".equals(type)
				&&(4132 == updated_pcmm_list.objectid)
				&& (4 <= updated_pcmm_list.items.size()))
				|| (4224 == updated_pcmm_list.objectid)
				&& (8 <= updated_pcmm_list.items.size())) {
			Log.d("RefreshHandler", "size of items is " + updated_pcmm_list.items.size());
			int missedCall = 0;
			int instantMessage = 0;
			int voiceMessage = 0;
			if (4132 == updated_pcmm_list.objectid) {
				// The last item's label is read as "text:count"; when the count parses to a
				// nonzero number, the first character of that count string is handed to
				// setCharToHoldOXOCall, so "Hold: 7" gives '7'.
				StringTokenizer stringToken = new StringTokenizer(pcmm_list
						.getItem(updated_pcmm_list.items.size() - 1).getLabel(),
						":");
				if (stringToken.countTokens() == 2) {
					String countTokens = stringToken.nextToken();
					int icharToHoldOXOCount = 0;
					try {
						countTokens = stringToken.nextToken().trim();
						icharToHoldOXOCount = Integer.valueOf(countTokens);
					} catch (NumberFormatException e) {
					}
					if (icharToHoldOXOCount != 0) {
						char charToHoldOXOCall = countTokens.charAt(0);
						IPDSPManager.getInstance().setCharToHoldOXOCall(charToHoldOXOCall);
					}
				}
				StringTokenizer countNewMissedCallMessageString = new StringTokenizer(
						pcmm_list.getItem(0).getLabel(), ":");
				// Counters come from labels of exactly one ':', e.g. "Missed:5" gives 5; any other
				// shape, or a non-number after the colon, leaves the count at 0, which can never
				// raise a notification.
				if (countNewMissedCallMessageString.countTokens() == 2) {
					String countNewMissedCallMessage = countNewMissedCallMessageString
							.nextToken();
					countNewMissedCallMessage = countNewMissedCallMessageString
							.nextToken().trim();
					try {
						missedCall = Integer.valueOf(countNewMissedCallMessage);
					} catch (NumberFormatException e) {
					}
				}

				StringTokenizer countNewInstantMessageString = new StringTokenizer(
						pcmm_list.getItem(1).getLabel(), ":");
				if (countNewInstantMessageString.countTokens() == 2) {
					String countNewInstantMessage = countNewInstantMessageString
							.nextToken();
					countNewInstantMessage = countNewInstantMessageString
							.nextToken().trim();
					try {
						instantMessage = Integer
								.valueOf(countNewInstantMessage);
					} catch (NumberFormatException e) {
					}
				}

				StringTokenizer countNewVoiceMessageString = new StringTokenizer(
						pcmm_list.getItem(2).getLabel(), ":");
				if (countNewVoiceMessageString.countTokens() == 2) {
					String countNewVoiceMessage = countNewVoiceMessageString
							.nextToken();
					countNewVoiceMessage = countNewVoiceMessageString
							.nextToken().trim();
					try {
						voiceMessage = Integer.valueOf(countNewVoiceMessage);
					} catch (NumberFormatException e) {
					}
				}
			} else if (4224 == updated_pcmm_list.objectid) {
				StringTokenizer countNewMissedCallMessageString = new StringTokenizer(
						pcmm_list.getItem(0).getLabel(), ":");
				if (countNewMissedCallMessageString.countTokens() == 2) {
					String countNewMissedCallMessage = countNewMissedCallMessageString
							.nextToken();
					countNewMissedCallMessage = countNewMissedCallMessageString
							.nextToken().trim();
					try {
						missedCall = Integer.valueOf(countNewMissedCallMessage);
					} catch (NumberFormatException e) {
					}
				}

				// For the call log the counters sit at items 0, 2 and 4, not 0, 1 and 2 as in the
				// message center.
				StringTokenizer countNewInstantMessageString = new StringTokenizer(
						pcmm_list.getItem(2).getLabel(), ":");
				if (countNewInstantMessageString.countTokens() == 2) {
					String countNewInstantMessage = countNewInstantMessageString
							.nextToken();
					countNewInstantMessage = countNewInstantMessageString
							.nextToken().trim();
					try {
						instantMessage = Integer
								.valueOf(countNewInstantMessage);
					} catch (NumberFormatException e) {
					}
				}

				StringTokenizer countNewVoiceMessageString = new StringTokenizer(
						pcmm_list.getItem(4).getLabel(), ":");
				if (countNewVoiceMessageString.countTokens() == 2) {
					String countNewVoiceMessage = countNewVoiceMessageString
							.nextToken();
					countNewVoiceMessage = countNewVoiceMessageString
							.nextToken().trim();
					try {
						voiceMessage = Integer.valueOf(countNewVoiceMessage);
					} catch (NumberFormatException e) {
					}
				}
			}
			Log.d("RefreshHandler", "old missed call:" + oldMissedCallValue
					+ ", old instant message:" + oldInstantMessageValue
					+ ", old voice message:" + oldVoiceMessageValue);
			Log.d("RefreshHandler", "missed call:" + missedCall
					+ ", instant message:" + instantMessage
					+ ", voice message:" + voiceMessage);
			// only notify the latest voice/instant message/missed call when
			// receive newer messages
			if (oldMissedCallValue == -1 && oldInstantMessageValue == -1
					&& oldVoiceMessageValue == -1) {
				oldMissedCallValue = missedCall;
				oldInstantMessageValue = instantMessage;
				oldVoiceMessageValue = voiceMessage;
			} else {
				// Notifications fire only when a counter rises; a drop, such as after the user
				// reads messages, just lowers the baseline, so the next increase notifies again.
				if (missedCall > oldMissedCallValue) {
					IPDSPManager.notifyMissedCall(missedCall);
				}
				oldMissedCallValue = missedCall;

				if (instantMessage > oldInstantMessageValue) {
					IPDSPManager.notifyNewInstantMessage(
							instantMessage);
				}
				oldInstantMessageValue = instantMessage;
				if (voiceMessage > oldVoiceMessageValue) {
					IPDSPManager
							.notifyNewVoiceMessage(voiceMessage);
				}
				oldVoiceMessageValue = voiceMessage;
			}
		} else if( ("A4400".equals(type))
				&& (4672 == updated_pcmm_list.objectid)
				&& (6 <= updated_pcmm_list.items.size())) {
			int missedCall = 0;
			int message = 0;
			Log.d("RefreshHandler", "label(0):" + pcmm_list.getItem(0).getLabel());
			StringTokenizer countNewMissedCallMessageString = new StringTokenizer(
					pcmm_list.getItem(0).getLabel(), " ");
			// Unlike the other lists, these labels are split on spaces and the count is the first
			// word, e.g. "3 missed" gives 3; a label that does not start with a number leaves the
			// count at 0.
			if (countNewMissedCallMessageString.countTokens() >= 2) {
				String countNewMissedCallMessage = countNewMissedCallMessageString
						.nextToken().trim();
				try {
					// The first item feeds message and the second feeds missedCall here, whatever
					// the local names suggest.
					message = Integer.valueOf(countNewMissedCallMessage);
				} catch (NumberFormatException e) {
				}
			}

			Log.d("RefreshHandler", "label(1):" + pcmm_list.getItem(1).getLabel());
			StringTokenizer countNewVoiceMessageString = new StringTokenizer(
					pcmm_list.getItem(1).getLabel(), " ");
			if (countNewVoiceMessageString.countTokens() >= 2) {
				String countNewVoiceMessage = countNewVoiceMessageString
						.nextToken().trim();
				try {
					missedCall = Integer.valueOf(countNewVoiceMessage);
				} catch (NumberFormatException e) {
				}
			}

			Log.d("RefreshHandler", "old missed call:" + oldMissedCallValue
					+ ", old message:" + oldMessageValue);
			Log.d("RefreshHandler", "missed call:" + missedCall
					+ ", message:" + message );

			// only notify the latest message/missed call when
			// receive newer messages
			if (oldMissedCallValue == -1 && oldMessageValue == -1) {
				oldMissedCallValue = missedCall;
				oldMessageValue = message;

			} else {
				if (missedCall > oldMissedCallValue) {
					IPDSPManager.notifyMissedCall(missedCall);
				}
				oldMissedCallValue = missedCall;

				if (message > oldMessageValue) {
					IPDSPManager.notifyNewMessage(message);

				}
				oldMessageValue = message;

			}
		}
	}
}
