/*
 * Holds screen and skin layout values as static fields shared across the app; the shown code only
 * declares them, so they keep Java's default zero or false until assigned.
 */
package com.lorrero.proserv.ipdsp;

public class SkinParams {
	public static int  screenHeight;
	public static int screenWidth;
	public static boolean wideSkin;
	public static boolean verticalSkin;
	public static double ratio;
	public static int noeWidth;
	public static int noeHeight;
	public static int mainHeight;
	public static int mainWidth;
	public static float mainRatio;
	public static int verticalMarginHeight;
	public static int statusBarHeight;
	public static boolean wideSkinWithVerticalMargin;
	public static int leftWidth;
	public static int rightWidth;

}
