/*
 * Holds a ringing cadence as a fixed array of fifteen on/off portions, each with a duration in
 * milliseconds; a time of -1 marks an unused slot. Presets chosen by an enum index fill the
 * leading slots, while setCadenceTime builds a cadence slot by slot and merges neighbouring slots
 * that have the same state. getLengthCadence adds up durations until the first unused slot, and
 * isCadencesTimerSet reports whether any used slot is on.
 */
package com.lorrero.proserv.ipdsp;

public class Cadence {

    public static final int MAX_SEQUENCE = 15;
    public static final boolean SEQ_OFF = false;
    public static final boolean SEQ_ON = true;

    /**
     * initCadence allocates every slot, so no entry is null after construction.
     */
    private portion[] sequence = new portion[MAX_SEQUENCE];

    Cadence()
    {
        initCadence();
    }
    public void initCadence()
    {
        for(int i = 0 ; i < MAX_SEQUENCE ; i++)
        {
            sequence[i] = new portion();
            sequence[i].time = -1;
            sequence[i].state = SEQ_OFF;
        }
    }

    public boolean isCadencesTimerSet() {
        for (int i = 0; i < MAX_SEQUENCE ; i++) {
            if((sequence[i].time != -1 ) && ( sequence[i].state == SEQ_ON)) {
                return true;
            }
        }
        return false;
    }

    public void displayCadences(){
        for (int i = 0; i < MAX_SEQUENCE ; i++)
        {
            System.out.println("Cadences["+i+"]=["+sequence[i].time+" ms,"+sequence[i].state+"]");
        }
    }

    /**
     * A rang of 15 or more is ignored, but a negative rang throws, and slot 0 is always forced on.
     * For example, if slot 0 holds 400 ms on, setting rang 1 to {200 ms, on} leaves slot 0 at 600
     * ms and slot 1 at 0 ms. Using 0 rather than -1 keeps later slots counted by getLengthCadence.
     */
    public void setCadenceTime(int rang, portion x)
    {
        if (rang  < MAX_SEQUENCE) {
            sequence[rang].time = x.time;
            if (rang == 0)
                sequence[rang].state = SEQ_ON;
            else {
                sequence[rang].state = x.state;
            }
            if ((rang > 0) && (sequence[rang-1].state == sequence[rang].state)) {
                sequence[rang-1].time += x.time;
                sequence[rang].time = 0;
                System.out.println("setCadenceTime["+(rang-1)+","+rang+"]=["+sequence[rang-1].time+" ms,"+sequence[rang].time+"]");
            }
        }
    }
    public int getLengthCadence() {
        int time = 0;
        for (int i=0; i<MAX_SEQUENCE;i++) {
            // Counting stops at the first -1, so slots after a gap are not added; DoubleBurst
            // totals 400+200+400+3000 = 4000 ms.
            if (sequence[i].time != -1)
                time += sequence[i].time;
            else
                break;

        }
        return time;
    }

    /**
     * Returns the stored portion object itself, so changing it changes this cadence.
     */
    public portion getPortion(int rang)
    {
        return sequence[rang];
    }

    public enum CADENCE_TYPE { StandardRinging, DoubleBurst,TripleBurst,ContinuousRinging,PriorityAttendantRinging,RegularAttendantRinging,ProgrammableCadenceSetByCS }
    /**
     * type is the enum ordinal, from 0 for StandardRinging to 6 for ProgrammableCadenceSetByCS;
     * any other value throws ArrayIndexOutOfBoundsException.
     */
    public void initCadenceTimes(int  type)
    {
        CADENCE_TYPE typeCadence = CADENCE_TYPE.values()[type];

        switch(typeCadence)
        {
            case StandardRinging:
                initCadence();
                sequence[0].time = 1500; sequence[0].state = SEQ_ON;
                sequence[1].time = 3300; sequence[1].state = SEQ_OFF;
                break;
            case DoubleBurst:
                initCadence();
                sequence[0].time = 400; sequence[0].state = SEQ_ON;
                sequence[1].time = 200; sequence[1].state = SEQ_OFF;
                sequence[2].time = 400; sequence[2].state = SEQ_ON;
                sequence[3].time  = 3000; sequence[3].state = SEQ_OFF;
                break;
            case TripleBurst:
                initCadence();
                sequence[0].time = 300;  sequence[0].state = SEQ_ON;
                sequence[1].time = 100;  sequence[1].state = SEQ_OFF;
                sequence[2].time = 300;  sequence[2].state = SEQ_ON;
                sequence[3].time  = 100; sequence[3].state = SEQ_OFF;
                sequence[4].time = 300;  sequence[4].state = SEQ_ON;
                sequence[5].time  = 2900; sequence[5].state = SEQ_OFF;
                break;
            case PriorityAttendantRinging:
                initCadence();
                sequence[0].time = 350; sequence[0].state = SEQ_ON;
                sequence[1].time = 350; sequence[1].state = SEQ_OFF;
                break;
            case RegularAttendantRinging:
                initCadence();
                sequence[0].time = 500; sequence[0].state = SEQ_ON;
                sequence[1].time = 500; sequence[1].state =SEQ_OFF;
                break;
            // Leaves the slots exactly as they were set earlier through setCadenceTime.
            case ProgrammableCadenceSetByCS:
                break;
            // Continuous ringing clears every slot and tells IPDSPManager not to apply a cadence.
            case ContinuousRinging:
            default:
                initCadence();
                IPDSPManager.getInstance().set_Apply_Cadence( false );
                break;
        }
    }
}
