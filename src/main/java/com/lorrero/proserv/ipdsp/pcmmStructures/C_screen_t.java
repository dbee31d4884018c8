/*
 * Mutable record describing one screen: its position and size, display settings such as contrast,
 * backlight and screensaver timeouts, and an ordered list of screen_items. Callers read and write
 * its public fields directly.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

import java.util.Vector;

public class C_screen_t {
    public int objectid;
    public int anchorid;
    public short x;
    public short y;
    public short w;
    public short h;
    public short grid;
    public short type;
    public short bpp;
    public boolean visible;
    public short contrast;
    public long backlight_timeout;
    public long screensaver_timeout;
    /**
     * The capacity of 20 only presizes the Vector. It grows past 20 entries and starts empty,
     * never null.
     */
    public Vector<screen_items> items = new Vector<screen_items>(20);
    public boolean clearscreen;
    public int cycling_time;

    /**
     * Only objectid and clearscreen are set here. Every other number stays 0 and every other
     * boolean stays false until a caller assigns it.
     */
    public C_screen_t(int id, boolean clearscreen) {

        this.clearscreen = clearscreen;
        this.objectid = id;
    }

    @Override
    public String toString() {
        // Prints clearscreen alone, so log lines cannot tell two screens apart by id.
        return "C_screen_t [clearscreen=" + clearscreen + "]";
    }
}
