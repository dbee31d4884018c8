/*
 * Entry held in C_screen_t's items Vector. It has no constructor, so every field starts at 0 or
 * null.
 */
package com.lorrero.proserv.ipdsp.pcmmStructures;

public class screen_items {
    public int code;
    /**
     * data_size and data have package access, so only classes in this package can read or set
     * them.
     */
    long data_size;
    String data;
}
