/*
 * Declares the Java side of the native library ndkmain. A static block loads the library when the
 * class is first initialized, and each native method is bound through JNI to a function in it.
 * Most calls take a long pcmmInstance, the same type pcmmNew returns. Other calls set process-wide
 * values such as the app path, trace level, versions and environment variables.
 */
package com.lorrero.proserv.ipdsp;

import android.util.Log;

public class IPDSPNative {

    // Load the .so
    static {
        // On Android, the name "ndkmain" resolves to libndkmain.so. If the library is missing,
        // this throws UnsatisfiedLinkError during class initialization, and every later use of the
        // class fails with NoClassDefFoundError.
        System.loadLibrary("ndkmain");
    }

    // Functions implemented in the .so
    public static native String getJniString();
    /**
     * Passes the IPDSPManager object itself to native code and returns an int.
     */
    public static native int initPcmm(IPDSPManager manager);
    /**
     * Its long result has the same type as the pcmmInstance argument that the methods below take.
     */
    public static native long pcmmNew();
    public static native void initLog4cxx (String log4cxxFolderPath, String log4cxxConfigFile);
    public static native boolean enablePcmmTracing (boolean enable);
    public static native boolean pcmmIsConnected(long pcmmInstance);
    public static native boolean pcmmDelete(long pcmmInstance);
    public static native boolean pcmmInitNoeParser(long pcmmInstance, long parser);
    /**
     * The byte, short, int and String arguments are positional. Their order and types must match
     * the native signature exactly.
     */
    public static native boolean pcmmNoeSndNotify(long pcmmInstance, byte firstByte, short shortValue, byte secondByte, String ip, int intValue, byte thirdByte);
    public static native boolean pcmmTrace(long pcmmInstance, String fname);
    public static native boolean pcmmSetCustomParam(long pcmmInstance, int paramId, String paramValue);
    public static native int pcmmDtlsGetCertMgrFlags(long pcmmInstance);
    public static native boolean pcmmDtlsManagerCmd(long pcmmInstance, int action, int arg);
    public static native boolean pcmmTestMicrophone(long pcmmInstance, boolean mute, String fname);
    public static native boolean pcmmTestSpeaker(long pcmmInstance, boolean mute, String fdup, String fname);
    public static native boolean pcmmLoadAudioProperties(long pcmmInstance, String fname);
    public static native boolean pcmmStopRtp(long pcmmInstance);
    public static native boolean HandletsLinkChange(long pcmmInstance, boolean state);
    /**
     * Takes eleven arguments in a fixed order; swapping two of the same type, such as the two
     * Strings id and pwd, compiles but passes the wrong values.
     */
    public static native boolean pcmmConnect(long pcmmInstance, String localIp, String host, String id, String pwd, long serviceNumber, long seedCallId, int mediaCaps, boolean fsneEnabled, int dscp, int secureLevel);
    public static native boolean pcmmHangup(long pcmmInstance, boolean takeControl);
    public static native boolean pcmmDisconnect(long pcmmInstance, boolean force) ;
    public static native boolean pcmmSendDigit(long pcmmInstance, long digit);
    public static native boolean pcmmAudioTakeControl(long pcmmInstance, boolean force);
    public static native void pcmmAudioPlayStart(long pcmmInstance, String fname, boolean volumeControl);
    public static native boolean pcmmPlayStop(long pcmmInstance);
    public static native boolean pcmmMuteMicrophone(long pcmmInstance, boolean mute);
    public static native boolean pcmmMuteSpeaker(long pcmmInstance, boolean mute);
    public static native boolean pcmmIsMicrophoneMuted(long pcmmInstance);
    public static native boolean pcmmIsSpeakerMuted(long pcmmInstance);
    public static native boolean pcmmIsUaConnected(long pcmmInstance);
    public static native boolean pcmmIsFsneEnabled(long pcmmInstance);
    public static native boolean pcmmIsHangupAllowed(long pcmmInstance);
    public static native int setAppPath(String path);
    public static native boolean setRealActiveTab (long pcmmInstance, short state);
    public static native boolean setEnvironmentVariable (String variableName, String variableValue);
    public static native boolean setTraceLevel(String tracesLevel);
    public static native void pcmmSetInternals(long pcmmInstance, boolean s1GoodVersion, boolean s1GoodHotline, String egdeIpAddress);
    public static native void pcmmSetDeviceSubType(long pcmmInstance, String instanceModel, byte instanceAccessPort);
    public static native void pcmmSetType(long pcmmInstance, byte deviceType, byte accessMode);
    public static native boolean setAndroidVersion(String androidVer);
    public static native boolean setIpdspVersion(String ipdspVer);
    public static native boolean setPcmmTracePath(long pcmmInstance, String tracesPath);

    /**
     * Only logs. Calling it still forces class initialization, which runs the static block and
     * loads the library.
     */
    public static void initNative() {
        Log.d("IPDSPLibrary", "initNative");
    }
}
