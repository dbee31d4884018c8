/*
 * Shows the app's preference screen and writes each listed preference's current value into its
 * summary line. A single live instance is kept in a static field from onCreate to onDestroy, so
 * other code can refresh the summaries. The static toRestart flag is cleared on creation; if it is
 * set by the time the screen is destroyed, a thread restarts the phone after a one-second pause.
 */
package com.lorrero.proserv.ipdsp;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.lorrero.proserv.ipdsp.receivers.NetworkReceiver;

public class IPDSPSettings extends PreferenceFragment {
    private static final String TAG = IPDSPSettings.class.getSimpleName();

    /**
     * Keys whose summaries updateSummaries refreshes; a key not found on the screen is skipped.
     */
    private static final String[] listOfKeys = new String[] {
            "PREF_TFTPMAIN",
            "PREF_TFTPBACKUP",
            "PREF_PCS",
            "PREF_MACADDRESS",
            "PREF_DSUMAC",
            "PREF_PROF_TRUNKSEIZE",
            "PREF_INTERNATIONAL",
            "PREF_NATIONAL",
            "PREF_COUNTRY_CODE",
            "PREF_PARKCALL",
            "PREF_GAIN",
            "PREF_MIN_NUM_DIGITS",
            "PREF_EXIT",
            "PREF_WIFI_THRESHOLD",
			"PREF_DISCONNECION_TIMEOUT",
            "PREF_EXCEPTED_PREFIXES",
            "PREF_DEFAULT_EMAIL",
            "PREF_NOTIF",
			"PREF_DISCONNECION_TIMEOUT_TOTAL",
            };

    /**
     * Null before onCreate and after onDestroy, so callers must check getInstance for null.
     */
    private static IPDSPSettings _instance = null;
    public static IPDSPSettings getInstance()
    {
        return _instance;
    }

    public static boolean toRestart = false;
    public static void setToRestart(boolean val)
    {
        toRestart =val;
    }
    public static boolean getToRestart()
    {
        return toRestart;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The flag is cleared here so that a request left from an earlier screen does not trigger
        // a restart.
        _instance = this;
        toRestart = false;
		// The preferences must be loaded first, because findPreference in updateSummaries returns
		// null for anything not yet added.
		addPreferencesFromResource(R.xml.preferences);
		updateSummaries();
	}

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy toRestart="+toRestart);
        // The restart is scheduled on a separate thread, so the fragment finishes being destroyed
        // before restartPhone runs.
        if(toRestart)
        {
            Thread t = new Thread(){
                @Override
                public void run() {
                    try{
                        super.run();
                        sleep(1000);
                    } catch (Exception e){
                    }
                finally {
                        Log.d(TAG,"call restartPhone ...");
                        // This runs from finally, so the restart still happens if the sleep is
                        // interrupted.
                        IPDSPManager.restartPhone();
                    }
                }
            };
            t.start();
        }
        _instance = null;
        super.onDestroy();
    }

    public void closeIPDSPSettings(){
        getActivity().finish();
    }

    public void updateSummaries() {
		for (int i = 0; i < listOfKeys.length; i++) {
			Preference p = findPreference(listOfKeys[i]);
			if (p != null) {
				if (p instanceof EditTextPreference) {
					// The stored value is shown out of four, so "3" displays as "3/4".
					if (listOfKeys[i] == "PREF_WIFI_THRESHOLD") {
						p.setSummary(((EditTextPreference) p).getText() + "/4");
					} else if(listOfKeys[i] == "PREF_DISCONNECION_TIMEOUT") {
                        String summary = p.getSummary().toString();
                        String timeTXT = ((EditTextPreference) p).getText();
                        int sep = 0;
                        // On first display the value is appended after a colon, so label "Timeout"
                        // with text "30" becomes "Timeout: 30s". Later calls keep the text before
                        // the last colon and replace the rest.
                        if(!summary.contains((":"))) {
                            summary += ": " + timeTXT + "s";
                            p.setSummary(summary);
                        }
                        else {
                            sep = summary.lastIndexOf(":");
                            int len = summary.length();
                            summary = summary.substring(0,sep) + " : " + timeTXT +"s";
                            p.setSummary(summary);
                        }
                    }else {
						p.setSummary(((EditTextPreference) p).getText());
					}
				} else if (p instanceof ListPreference) {
					// The summary shows the stored value rather than its display entry.
					p.setSummary(((ListPreference) p).getValue());
				} else if (p instanceof Preference) {
					if (listOfKeys[i] == "PREF_DISCONNECION_TIMEOUT_TOTAL") {
                        long totalsec =  NetworkReceiver.getTotalDisconnectionTime();
                        String timeToStr = getTime(totalsec);
                        // An empty result means under one second of total disconnection, so the
                        // summary keeps its label alone.
                        if((timeToStr != null) && (!timeToStr.isEmpty()) && (timeToStr.compareTo("0") !=0)) {
                            String summary = p.getSummary().toString();
                            if (summary.contains((":"))) {
                                // The first colon marks where the label ends, so the old duration
                                // is replaced rather than appended to.
                                int sep = summary.indexOf(":");
                                summary = summary.substring(0, sep) + ": " + timeToStr;
                                p.setSummary(summary);
                            } else {
                                summary += (" : " + timeToStr);
                                p.setSummary(summary);
                            }
                        }
                        else {
                            // The label is cut at the first colon, removing any old duration.
                            p.setSummary(p.getSummary().toString().split(":")[0].trim());
                        }
					}
                }
            }
		}
	}

    /**
     * Whole seconds are split into hours, minutes and seconds, and zero parts are left out. For
     * example, 3725000 gives 1h2m05s and 60000 gives "1m". Any input under 1000 returns an empty
     * string.
     */
    public String getTime(long millisecs) {
        String timetostr = "";
        int sec = (int) (millisecs / 1000);
        int minutes = sec / 60;
        int hours = minutes / 60;
        int min60 = minutes % 60;
        int sec60 = sec % 60;
        long msec = millisecs % 1000;
        if(hours != 0){
            timetostr = hours +"h";
        }
        if(min60 != 0){
            timetostr += min60 +"m";
        }
        if(sec60 != 0){
            timetostr += String.format("%02d",sec60)+"s";
        }
        return  timetostr;
    }

	public void updateDisconnectionTimeSummaries(String add_time) {
		for (int i = 0; i < listOfKeys.length; i++) {
			Preference p = findPreference(listOfKeys[i]);
			if (p != null) {
				if (p instanceof Preference) {
					if (listOfKeys[i] == "PREF_DISCONNECION_TIMEOUT_TOTAL") {
						// Each call appends another colon and time to the current summary without
						// removing the previous one.
						String valueDisconnectionTotalTime = p.getSummary() + ":" + add_time;
						p.setSummary(valueDisconnectionTotalTime);
					}
				}
			}
		}
	}
}
