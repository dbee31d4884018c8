/*
 * Holds a ringing flag with the ringtone and cadence numbers, all set together by the constructor.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class RingingStruct {
    public boolean ringing;
    public int ringtone;
    public int cadence;

    public RingingStruct(boolean ringing, int ringtone, int cadence) {
        this.ringing = ringing;
        this.ringtone = ringtone;
        this.cadence = cadence;
    }
}
