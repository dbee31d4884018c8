/*
 * Plain holder pairing a boolean state with an int time. It has no methods, and its fields start
 * as false and 0.
 */
package com.lorrero.proserv.ipdsp;

class portion {
	boolean state;
	int time;
};
