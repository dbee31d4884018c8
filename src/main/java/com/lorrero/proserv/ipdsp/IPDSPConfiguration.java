/*
 * Reads and writes the app's settings in the default SharedPreferences of
 * MainActivity.mainApplicationContext, with one static getter or setter per key, so all callers
 * share one store. Nothing is cached: each call fetches the preferences again, so the next getter
 * sees what a setter wrote. Most methods first check that the context is set; without it, getters
 * return their fallback (often null) and setters do nothing. Setters use commit(), which writes
 * synchronously. getUseCadence, getIncomingCallPopup, getAutomaticUnlock, isReportCrashEnabled,
 * isReportCrashEnabledViaEmail and pcmmTracesEnabled have no such check and need the context set
 * before they are called.
 */
package com.lorrero.proserv.ipdsp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class IPDSPConfiguration {
    /**
     * Used only by the debug log in getDefaultCrashEmailAdress.
     */
    private static final String TAG = IPDSPConfiguration.class.getSimpleName();


    /**
     * Returns null both when the context is missing and when PREF_TFTPMAIN was never stored, so
     * callers cannot tell the two cases apart.
     */
    public static String getTftpAddress() {
        String tftpAddr = null;

        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            tftpAddr = settings.getString("PREF_TFTPMAIN", null);
        }
        return tftpAddr;
    }

    /**
     * Reads PREF_TFTPBACKUP, the key setBackupTftpAddress writes; null when unset or when there is
     * no context.
     */
    public static String getBackupTftpAddress() {
        String tftpAddrBackup = null;

        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            tftpAddrBackup = settings.getString("PREF_TFTPBACKUP", null);
        }
        return tftpAddrBackup;
    }
    /**
     * Reads PREF_PCS, the same key setPCS writes, so it returns the last value passed to setPCS.
     */
    public static String getBackupTftpAddress2() {
        String tftpAddrBackup2 = null;

        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            tftpAddrBackup2 = settings.getString("PREF_PCS", null);
        }
        return tftpAddrBackup2;
    }

    public static void setTftpAddress(String tftpAddr)
    {
        // A null address is ignored rather than stored, so this setter cannot clear a saved value;
        // the previous address stays in place.
        if ((MainActivity.mainApplicationContext != null) && (tftpAddr != null))
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("PREF_TFTPMAIN", tftpAddr);
            // commit() blocks until the value is written, so a getter called right after returning
            // sees the new address.
            editor.commit();
        }
    }

    public static void setBackupTftpAddress(String tftpAddrBackup)
    {
        if ((MainActivity.mainApplicationContext != null) && (tftpAddrBackup != null))
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("PREF_TFTPBACKUP", tftpAddrBackup);
            editor.commit();
        }
    }


    /**
     * Writes the key that getBackupTftpAddress2 reads back.
     */
    public static void setPCS(String pcs)
    {
        if ((MainActivity.mainApplicationContext != null) && (pcs != null))
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("PREF_PCS", pcs);
            editor.commit();
        }
    }


    public static void setMacAddress(String newMacAddress) {
        // As with the other string setters, a null MAC address leaves the stored value untouched.
        if ((MainActivity.mainApplicationContext != null) && (newMacAddress != null))
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("PREF_MACADDRESS", newMacAddress);
            editor.commit();
        }
    }

    public static void setDSUMacAddress(String newDSUMacAddress) {

        if ((MainActivity.mainApplicationContext != null) && (newDSUMacAddress != null))
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("PREF_DSUMAC", newDSUMacAddress);
            editor.commit();
        }
    }
    /**
     * Has two distinct fallbacks: null when there is no context, and
     * IPDSPManager.DSU_MAC_EMPTY_VALUE when the context exists but PREF_DSUMAC was never written.
     * Callers must handle both.
     */
    public static String getDSUMacAddress() {
        String dsuMacAddress = null;

        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            dsuMacAddress = settings.getString("PREF_DSUMAC", IPDSPManager.DSU_MAC_EMPTY_VALUE);
        }
        return dsuMacAddress;
    }

    /**
     * Boolean setters check only the context, since a primitive cannot be null.
     */
    public static void setUseCadence(boolean newUseCadence)
    {
        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("PREF_CADENCE", newUseCadence);
            editor.commit();
        }
    }
    public static boolean getUseCadence()
    {

        // There is no context check here, so this must run only after
        // MainActivity.mainApplicationContext has been set. An unset key reads as false.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
        return settings.getBoolean("PREF_CADENCE", false);
    }
    public static void setIncomingCallPopup(boolean newIncomingCallPopup)
    {
        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("PREF_INCOMING_CALL_POPUP", newIncomingCallPopup);
            editor.commit();
        }
    }
    public static boolean getIncomingCallPopup()
    {

        // Same precondition as getUseCadence; the popup is off until it is stored as true.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
        return settings.getBoolean("PREF_INCOMING_CALL_POPUP", false);
    }
    public static void setAutomaticUnlock(boolean newUnlock)
    {
        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("PREF_UNLOCK", newUnlock);
            editor.commit();
        }
    }
    public static boolean getAutomaticUnlock()
    {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
        // Defaults to true, so automatic unlock is on until PREF_UNLOCK is explicitly stored as
        // false.
        return settings.getBoolean("PREF_UNLOCK", true);
    }

    /**
     * Returns false both without a context and when PREF_EXIT is unset.
     */
    public static boolean getDisableExit() {
        boolean disableExit = false;

        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            disableExit = settings.getBoolean("PREF_EXIT", false);
        }
        return disableExit;
    }

    /**
     * The fallback depends on the context. With no context the result is false; with a context but
     * no stored PREF_NOTIF it is true.
     */
    public static boolean getEnableWifiNotification() {
        boolean enableNotif = false;

        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            enableNotif = settings.getBoolean("PREF_NOTIF", true);
        }
        return enableNotif;
    }

    /**
     * The threshold is kept as a string, and callers parse it. It yields "1" both without a
     * context and when unset.
     */
    public static String getWifiThresholdAlert() {
        String threshold = "1";

        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            threshold = settings.getString("PREF_WIFI_THRESHOLD", "1");
        }
        return threshold;
    }

    /**
     * Returns the string "5" when unset or without a context. The key must be spelled exactly as
     * stored, or a saved value is never found.
     */
    public static String getDisconnectionTimeout() {
        String disconnectionTimeout = "5";

        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            disconnectionTimeout = settings.getString("PREF_DISCONNECION_TIMEOUT", "5");
        }
        return disconnectionTimeout;
    }

    /**
     * Yields an empty string in both fallback cases, so callers must handle "" before parsing it
     * as a number.
     */
    public static String getDisconnectionTimeoutTotal() {
        String disconnectionTimeoutTotal = "";

        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            disconnectionTimeoutTotal = settings.getString("PREF_DISCONNECION_TIMEOUT_TOTAL", "");
        }
        return disconnectionTimeoutTotal;
    }

    /**
     * No context check: the context must be set first. Reporting is off unless PREF_REPORT_CRASH
     * is true.
     */
    public static boolean isReportCrashEnabled() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
        return settings.getBoolean("PREF_REPORT_CRASH", false);
    }

    /**
     * Reads a separate flag from isReportCrashEnabled, and both default to false.
     */
    public static boolean isReportCrashEnabledViaEmail() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
        return settings.getBoolean("PREF_REPORT_EMAIL_CRASH", false);
    }

    /**
     * Get the default email adress of the user to send mail with crash file.
     *
     * @return the email
     */

    public static String getDefaultCrashEmailAdress()
    {
        // Stays null when there is no context; the key is read twice, once for the log line and
        // once for the returned value.
        String defaultCrashEmailAdress = null;
        if (MainActivity.mainApplicationContext != null)
        {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            Log.d(TAG, "getDefaultCrashEmailAdress  = "+  settings.getString("PREF_DEFAULT_EMAIL", null));
            defaultCrashEmailAdress = settings.getString("PREF_DEFAULT_EMAIL", null);
        }

        return defaultCrashEmailAdress;
    }

    /**
     * Defaults to true, so traces are on until setActivateTraces(false) stores the shared
     * PREF_PCMM_TRACE key.
     */
    public static boolean pcmmTracesEnabled() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
        return settings.getBoolean("PREF_PCMM_TRACE", true);
    }

    /**
     * The dialing-code getters below follow one pattern: null without a context, and null again
     * when the key is unset.
     */
    public static String getProfTrunkSeize(){
        String ind_profTrunkSeize = null;
        if (MainActivity.mainApplicationContext != null)
        {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            ind_profTrunkSeize = settings.getString("PREF_PROF_TRUNKSEIZE", null);
        }
        return ind_profTrunkSeize;
    }

    public static String getInternationalCode(){
        String ind_international = null;
        if (MainActivity.mainApplicationContext != null )
        {


            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);

            ind_international = settings.getString("PREF_INTERNATIONAL", null);
        }
        return ind_international;
    }

    public static String getNationalCode(){
        String ind_national = null;
        if (MainActivity.mainApplicationContext != null )
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            ind_national = settings.getString("PREF_NATIONAL", null);
        }
        return ind_national;

    }

    public static String getParkCallCode(){
        String ind_ParkCallCode = null;
        if (MainActivity.mainApplicationContext != null )
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            ind_ParkCallCode = settings.getString("PREF_PARKCALL", null);
        }
        return ind_ParkCallCode;
    }

    public static String getCountryCode(){
        String ind_CountryCode = null;
        if (MainActivity.mainApplicationContext != null )
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            ind_CountryCode = settings.getString("PREF_COUNTRY_CODE", null);
        }
        return ind_CountryCode;
    }

    /**
     * Without a context the result is null; with a context but no stored PREF_GAIN it is "1".
     * Callers may therefore see either value when nothing is configured.
     */
    public static String getMicGain(){
        String micGain = null;
        if (MainActivity.mainApplicationContext != null )
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            micGain = settings.getString("PREF_GAIN", "1");
        }
        return micGain;
    }

    /**
     * Returns "9" when the context exists but PREF_MIN_NUM_DIGITS is unset, and null without a
     * context.
     */
    public static String getMinNumDigits(){
        String ind_MinNumDigits = null;
        if (MainActivity.mainApplicationContext != null )
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            ind_MinNumDigits = settings.getString("PREF_MIN_NUM_DIGITS", "9");
        }
        return ind_MinNumDigits;
    }
    /**
     * Without a context this returns null, and with one it returns "" when PREF_EXCEPTED_PREFIXES
     * is unset, so both must be handled.
     */
    public static String getExceptedNumbers(){
        String ind_ExceptedNumbers = null;
        if (MainActivity.mainApplicationContext != null )
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            ind_ExceptedNumbers = settings.getString("PREF_EXCEPTED_PREFIXES", "");
        }
        return ind_ExceptedNumbers;
    }

    /**
     * Unlike most string getters, this gives the same "1" whether the context is missing or the
     * key is unset.
     */
    public static String getTraceLevel(){
        String pl_TraceLevel = "1";
        if (MainActivity.mainApplicationContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            pl_TraceLevel = settings.getString("TRACE_LEVEL", "1");
        }
        return pl_TraceLevel;
    }

    /**
     * The value is not null-checked. SharedPreferences.Editor treats putString(key, null) as
     * remove(key), so passing null clears TRACE_LEVEL, and getTraceLevel then returns "1".
     */
    public static void setTraceLevel(String newTraceLevel) {

        if ((MainActivity.mainApplicationContext != null))
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("TRACE_LEVEL", newTraceLevel);
            editor.commit();
        }
    }

    /**
     * Writes PREF_PCMM_TRACE, the same key pcmmTracesEnabled reads with a default of true.
     */
    public static void setActivateTraces(boolean newactivate) {

        if ((MainActivity.mainApplicationContext != null))
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainApplicationContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("PREF_PCMM_TRACE", newactivate);
            editor.commit();
        }
    }
}
