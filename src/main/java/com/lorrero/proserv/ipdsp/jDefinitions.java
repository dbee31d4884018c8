/*
 * Holds only compile-time int and String constants: screen and margin sizes, style values, object
 * identifiers, NOE message codes built as offsets from WM_USER, event opcodes, status codes in the
 * 0x400 range, PCMM levels, limits and alignment values. It has no state and no methods. Because
 * every field is a static final primitive or string literal, javac inlines the values into the
 * classes that read them, so changing one requires recompiling all of those classes.
 */
package com.lorrero.proserv.ipdsp;

public class jDefinitions {
	//------------------------------------------------------------------------------------------------------------------------------------
	// Define
	static public final int CONTEXT_OBJECTID = 0;
	/**
	 * The two vertical margins differ (4 at the top, 9 at the bottom), so a height that leaves out
	 * both is 165 - 4 - 9 = 152, while one that leaves out X_OFFSET on each side of the width is
	 * 220 - 2 * 5 = 210.
	 */
	static public final int SCREEN_WIDTH = 220;
	static public final int SCREEN_HEIGHT = 165;
	static public final int X_OFFSET = 5;
	static public final int Y_TOP_OFFSET = 4;
	static public final int Y_BOTTOM_OFFSET = 9;
	/**
	 * REGULAR, BOLD and EXTRABOLD run from 0 to 2, while INSET (27) and SMALLFONT (6) stand apart.
	 * These numbers overlap unrelated constants such as TYPE1 and ALIGN_LEFT, which are both 0, so
	 * only the field name tells which set a value belongs to.
	 */
	static public final int REGULAR = 0;
	static public final int INSET = 27;
	static public final int BOLD = 1;
	static public final int EXTRABOLD = 2;
	static public final int SMALLFONT = 6;
	// TYPE define 
	static public final int TYPE1 = 0;
	static public final int TYPE2 = 1;
	// link state labels
	static public final String LINK_CONNETCTING  = "CONNECTING";
	static public final String LINK_RESETTING = "RESETTING";
	static public final String LINK_DISCONNECTED = "CONNECTION LOST";
	
	/**
	 * The small object identifiers in this class are 0, 1, 2, 5, 6, 7, 8, 11 and 12 (CONTEXT,
	 * TERMINAL, KEYBOARD, LEDS, SCREEN, DATE, AOMV, CONNECT_DIALOGBOX, TELEPHONIC_POPUP). They are
	 * scattered through the file and none repeats, so check a new one against the whole list.
	 */
	static public final int AOMV_OBJECTID = 8;

	/**
	 * 0x80 to 0x83 are 128 to 131, above every small identifier. They coincide numerically with
	 * OPCODE_EVT_TABBOX through OPCODE_EVT_LISTBOX_LAST.
	 */
	static public final int CS_KEYBOARD_CONTEXT_OBJECTID = 0x80;
	static public final int PS_KEYBOARD_CONTEXT_OBJECTID = 0x81;
	static public final int CS_OBJECTID = 0x82;
	static public final int PS_OBJECTID = 0x83;

	static public final int PS_ACTIONBOX1250= 0x0d;
	static public final int PS_ACTIONBOX1260= 0x0e;

	static public final int DATE_OBJECTID = 7;
	static public final int KEYBOARD_OBJECTID = 2;
	
	static public final int GAP_WITH_LIFT_CURSOR = 10;
	//---------------------------------------------------------------------------------------------------------------------------------------
	// NOE PROTOCOL FILE RELATED 
	
	static public final int WM_USER = 0x400;
	/**
	 * Each NOE code is WM_USER (0x400 = 1024) plus an offset, e.g. 1024 + 31 = 1055 = 0x41F.
	 * Offsets 31 to 109 are each used once, REFRESH at +82 included, and only 105 to 107 are left
	 * free. The declarations are not in numeric order, so scan the whole block before choosing an
	 * offset.
	 */
	static public final int NOE_MSG_CREATE_ACTIONBOX = (WM_USER + 31);
	static public final int NOE_MSG_CREATE_FRAMEBOX = (WM_USER + 32);
	static public final int NOE_MSG_CREATE_TABBOX = (WM_USER + 33);
	/**
	 * The SET codes for tab, frame and action boxes (+40, +39, +38) run in the reverse order of
	 * their CREATE codes (+33, +32, +31).
	 */
	static public final int NOE_MSG_SET_TABBOX = (WM_USER + 40);
	static public final int NOE_MSG_SET_FRAMEBOX = (WM_USER + 39);
	static public final int NOE_MSG_SET_ACTIONBOX = (WM_USER + 38);
	static public final int NOE_MSG_CREATE_TEXTBOX = (WM_USER + 36);
	static public final int NOE_MSG_CREATE_ACTIONLISTBOX = (WM_USER + 35);
	static public final int NOE_MSG_CREATE_LISTBOX = (WM_USER + 34);
	static public final int NOE_MSG_SET_ACTIONLISTBOX = (WM_USER + 42);
	static public final int NOE_MSG_SET_LISTBOX = (WM_USER + 41);
	static public final int NOE_MSG_SET_TEXTBOX = (WM_USER + 43);
	static public final int NOE_MSG_CREATE_ICONBOX = (WM_USER + 37);
	static public final int NOE_MSG_SET_ICONBOX = (WM_USER + 44);
	static public final int NOE_MSG_CREATE_HEADERBOX = (WM_USER + 45);
	static public final int NOE_MSG_SET_HEADERBOX = (WM_USER + 46);
	static public final int NOE_MSG_CREATE_DIALOGBOX = (WM_USER + 47);
	static public final int NOE_MSG_SET_DIALOGBOX = (WM_USER + 48);
	static public final int NOE_MSG_CREATE_TELEPHONICBOX = (WM_USER + 50);
	static public final int NOE_MSG_SET_TELEPHONICBOX = (WM_USER + 51);
	static public final int NOE_MSG_CREATE_TELEPHONICBOX_ITEM = (WM_USER + 52);
	static public final int NOE_MSG_SET_TELEPHONICBOX_ITEM = (WM_USER + 53);
	/**
	 * The gap between create and delete codes is not fixed: the list box creates at +34 and
	 * deletes at +49, while the input box uses +57, +58 and +59 in a row.
	 */
	static public final int NOE_MSG_DELETE_LISTBOX = (WM_USER + 49);
	static public final int NOE_MSG_CREATE_INPUTBOX = (WM_USER + 57);
	static public final int NOE_MSG_SET_INPUTBOX = (WM_USER + 58);
	static public final int NOE_MSG_DELETE_INPUTBOX = (WM_USER + 59);
	static public final int NOE_MSG_CREATE_CHECKBOX = (WM_USER + 60);
	static public final int NOE_MSG_SET_CHECKBOX = (WM_USER + 61);
	static public final int NOE_MSG_DELETE_CHECKBOX = (WM_USER + 62);
	static public final int NOE_MSG_CREATE_CONTEXT = (WM_USER + 63);
	static public final int NOE_MSG_SET_CONTEXT = (WM_USER + 64);
	static public final int NOE_MSG_DELETE_CONTEXT = (WM_USER + 65);
	static public final int NOE_MSG_CREATE_DATEBOX = (WM_USER + 66);
	static public final int NOE_MSG_SET_DATEBOX = (WM_USER + 67);
	static public final int NOE_MSG_DELETE_DATEBOX = (WM_USER + 68);
	static public final int NOE_MSG_CREATE_DATE = (WM_USER + 69);
	static public final int NOE_MSG_SET_DATE = (WM_USER + 70);
	static public final int NOE_MSG_DELETE_DATE = (WM_USER + 71);
	static public final int NOE_MSG_DELETE_ACTIONLISTBOX = (WM_USER + 72);
	static public final int NOE_MSG_DELETE_ACTIONBOX = (WM_USER + 73);
	static public final int NOE_MSG_DELETE_DIALOGBOX = (WM_USER + 74);
	static public final int NOE_MSG_DELETE_ICONBOX = (WM_USER + 75);
	static public final int NOE_MSG_DELETE_POPUPBOX = (WM_USER + 78);
	static public final int NOE_MSG_DELETE_TABBOX = (WM_USER + 79);
	static public final int NOE_MSG_DELETE_TELEPHONICBOX = (WM_USER + 80);
	static public final int NOE_MSG_DELETE_TELEPHONICBOX_ITEM = (WM_USER + 81);
	static public final int NOE_MSG_CREATE_POPUPBOX = (WM_USER + 76);
	static public final int NOE_MSG_SET_POPUPBOX = (WM_USER + 77);
	static public final int NOE_MSG_DELETE_TEXTBOX = (WM_USER + 54);
	static public final int NOE_MSG_DELETE_HEADERBOX = (WM_USER + 55);
	static public final int NOE_MSG_DELETE_FRAMEBOX = (WM_USER + 56);
	/**
	 * Here the sequence is create, delete, set (+83, +84, +85), and the image box (+86, +87, +88)
	 * and AOM (+101, +102, +103) follow it too. Most other boxes use create, set, delete, so
	 * position alone does not tell a delete from a set.
	 */
	static public final int NOE_MSG_CREATE_AOMVBOX = (WM_USER + 83);
	static public final int NOE_MSG_SET_AOMVBOX = (WM_USER + 85);
	static public final int NOE_MSG_DELETE_AOMVBOX = (WM_USER + 84);
	static public final int NOE_MSG_CREATE_IMAGEBOX = (WM_USER + 86);
	static public final int NOE_MSG_SET_IMAGEBOX = (WM_USER + 88);
	static public final int NOE_MSG_DELETE_IMAGEBOX = (WM_USER + 87);
	static public final int NOE_MSG_CREATE_TIMERBOX = (WM_USER + 91);
	static public final int NOE_MSG_SET_TIMERBOX = (WM_USER + 92);
	static public final int NOE_MSG_DELETE_TIMERBOX = (WM_USER + 93);
	static public final int NOE_MSG_SET_AOMV = (WM_USER + 90);
	static public final int NOE_MSG_SET_LED = (WM_USER + 89);
	/**
	 * REFRESH is 1024 + 82 = 0x452. It sits inside the NOE run without the NOE_MSG_ prefix, so a
	 * search by prefix misses it.
	 */
	static public final int REFRESH = (WM_USER + 82);
	static public final int NOE_MSG_CREATE_SLIDERBAR = (WM_USER + 94);
	static public final int NOE_MSG_SET_SLIDERBAR = (WM_USER + 95);
	static public final int NOE_MSG_DELETE_SLIDERBAR = (WM_USER + 96);
	static public final int NOE_MSG_DELETE_AOMEL = (WM_USER + 100);
	static public final int NOE_MSG_SET_AOMEL = (WM_USER + 99);
	static public final int NOE_MSG_CREATE_AOMEL = (WM_USER + 98);
	static public final int NOE_MSG_SET_KEYBOARD_CONTEXT = (WM_USER + 97);
	static public final int NOE_MSG_CREATE_AOM = (WM_USER + 101);
	static public final int NOE_MSG_SET_AOM = (WM_USER + 103);
	static public final int NOE_MSG_DELETE_AOM = (WM_USER + 102);
	static public final int NOE_MSG_SET_SCREEN = (WM_USER + 104);
	static public final int NOE_MSG_GET_PROPERTY= (WM_USER + 108);
	static public final int NOE_MSG_SET_TERMINAL = (WM_USER + 109);
	// notification and message window messages
	static public final int MSG_NOTIFICATION_WND = (WM_USER + 150);
	/**
	 * The window messages take +150 to +153 (0x496 to 0x499), above the highest NOE code at +109,
	 * so the two sets share no value.
	 */
	static public final int MSG_CLOSE_NOTIFICATION_WND = (WM_USER + 151);
	static public final int MSG_MESSAGE_WND = (WM_USER + 152);
	static public final int MSG_CLOSE_MESSAGE_WND = (WM_USER + 153);
	
	/**
	 * Values are not in numeric order here. 24 to 28, 32, 33, 153 to 155 and 162 to 164 sit among
	 * the object events, so testing for 128 or more does not select that group. 29 and 30 are
	 * declared below, and 156 to 161 are unassigned. No value repeats across this list and the two
	 * warnings.
	 */
	static public final int OPCODE_EVT_CONTEXT_SWITCH = 0,
							  OPCODE_EVT_RESET = 1,
							  OPCODE_EVT_KEY_PRESS = 2,
							  OPCODE_EVT_KEY_RELEASE = 3,
							  OPCODE_EVT_KEY_SHORTPRESS = 4,
							  OPCODE_EVT_KEY_LONGPRESS = 5,
							  OPCODE_EVT_ONHOOK = 6,
							  OPCODE_EVT_OFFHOOK = 7,
							  OPCODE_EVT_HELP = 8,
							  OPCODE_EVT_WIDGETS_GC = 9,
	
							// Events generated by the protocol handler.
							  OPCODE_EVT_ERROR_PROTOCOL = 10,
							  OPCODE_EVT_ERROR_CREATE = 11,
							  OPCODE_EVT_ERROR_DELETE = 12,
							  OPCODE_EVT_ERROR_SET_PROPERTY = 13,
							  OPCODE_EVT_ERROR_GET_PROPERTY = 14,
							  OPCODE_EVT_SUCCESS_CREATE = 15,
							  OPCODE_EVT_SUCCESS_DELETE = 16,
							  OPCODE_EVT_SUCCESS_SET_PROPERTY = 17,
							  OPCODE_EVT_ERROR_INSERT_ITEM = 18,
							  OPCODE_EVT_ERROR_DELETE_ITEM = 19,
							  OPCODE_EVT_SUCCESS_INSERT_ITEM = 20,
							  OPCODE_EVT_DEVICE_PRESENCE = 21,
							  OPCODE_EVT_KEY_LINE = 22,
							  OPCODE_EVT_SUCCESS_DELETE_ITEM = 23,
							  OPCODE_EVT_ARP_SPOOFING = 31,
	// Events relative to object.
							   OPCODE_EVT_TABBOX = 128,
							   OPCODE_EVT_LISTBOX = 129,
							   OPCODE_EVT_LISTBOX_FIRST = 130,
							   OPCODE_EVT_LISTBOX_LAST = 131,
							   OPCODE_EVT_ACTIONLISTBOX = 132,
							   OPCODE_EVT_ACTIONBOX = 133,
							   OPCODE_EVT_INPUTBOX = 134,
							   OPCODE_EVT_INPUTBOX_FOCUS_LOST = 135,
							   OPCODE_EVT_CHECKBOX = 136,
							   OPCODE_EVT_TIMERBOX = 137,
							   OPCODE_EVT_POPUPBOX_TIMEOUT = 138,
							   OPCODE_EVT_DIALOGBOX = 139,
							   OPCODE_EVT_SLIDERBAR = 140,
							  OPCODE_EVT_PROGRESSBAR = 141,
							  OPCODE_EVT_AOMVBOX = 142,
							  OPCODE_EVT_TELEPHONICBOX_FOCUS = 143,
							  OPCODE_EVT_AOM_INSERTED = 144,
							  OPCODE_EVT_AOM_REMOVED = 145,
							  OPCODE_EVT_AOM_KEY_PRESS = 146,
							  OPCODE_EVT_IDLETIMER= 147,
							  OPCODE_EVT_GET_PROPERTY_RESULT = 148,
							  OPCODE_EVT_AOM_KEY_RELEASE= 149,
							  OPCODE_EVT_POPUPBOX_DISMISSED = 150,
							  OPCODE_EVT_DIALOGBOX_TIMEOUT = 151,
							  OPCODE_EVT_DIALOGBOX_DISMISSED= 152,
							  OPCODE_EVT_BT_BONDING_RESULT = 24,
							  OPCODE_EVT_BT_KEY_SHORTPRESS = 25,
							  OPCODE_EVT_BT_KEY_LONGPRESS = 26,
							  OPCODE_EVT_BT_KEY_VERYLONGPRESS = 27,
							  OPCODE_EVT_LOCAL_APPLICATION = 28,
							  OPCODE_EVT_CHAR_NOT_FOUND = 32,
							  OPCODE_EVT_CHAR_BAD_LENGTH = 33,
							  OPCODE_EVT_BT_BONDED_DEVICE = 153,
							  OPCODE_EVT_BT_INQUIRY_RESULT = 154,
							  OPCODE_EVT_BT_NAME_DISCOVERY = 155,
							  OPCODE_EVT_TELEPHONICBOX_EVENT = 162,
							  OPCODE_EVT_ACTLISTBOX_TIMEOUT = 163,
							  OPCODE_EVT_ACTLISTBOX_DISMISSED = 164;
	
	/**
	 * 29 and 30 fill the gap between OPCODE_EVT_LOCAL_APPLICATION (28) and OPCODE_EVT_ARP_SPOOFING
	 * (31).
	 */
	static public final int OPCODE_EVT_WARNING_CREATE = 29;
	static public final int OPCODE_EVT_WARNING_SET_PROPERTY = 30;
	/**
	 * Every value from 0x0400 to 0x041e (1024 to 1054) is used exactly once by the status codes
	 * below. The range ends just under the lowest NOE code, 0x41F, so these and the NOE messages
	 * never collide. SOCKET_FAILURE also equals WM_USER.
	 */
	static public final int MEMORY_FAILURE = 0x0401;
	static public final int SOCKET_FAILURE = 0x0400;
	// error messages from UA
	static public final int RTP_FAILURE = 0x0405;		// RTP socket failure
	static public final int RTP_JITTER_ALARM = 0x0404; // RTP jitter alarm
	static public final int RTP_RESET = 0x0406;		// Reset RTP channel
	static public final int RTP_NACK = 0x0407; 		// No ack after UA refresh
	static public final int TFTP_FAILURE = 0x0402;
	static public final int TFTP_OK = 0x0403;
	static public final int UPD_SOFT_STEP = 0x0411;
	static public final int STARTNOEIP_STEP = 0x0412;
	static public final int INIT_STEP_DONE = 0x0413;
	static public final int INIT_APP_HOME_PAGE = 0x0416;
	static public final int START_RTP = 0x0414;
	static public final int STOP_RTP = 0x0415;
	/**
	 * UA_LINK_DOWN (0x409) is listed before UA_LINK_UP (0x408), and UA_PROTOCOL_ERROR (0x40a)
	 * after UA_HANGUP (0x40b), so go by the values, not the order.
	 */
	static public final int UA_LINK_DOWN = 0x0409,
						UA_LINK_UP = 0x0408,
						UA_HANGUP = 0x040b,
						UA_PROTOCOL_ERROR = 0x040a,
						UA_NO_CONNECT = 0x040c,
						UA_RESET = 0x040d;
	/**
	 * These continue after UA_RESET (0x040d): MAC_ADDR_STEP 0x040e, IP_PARAMS_STEP 0x040f and
	 * CONFIG_STEP 0x0410 come first numerically although they are declared late.
	 */
	static public final int IP_PARAMS_STEP = 0x040f;
	static public final int FLASHAGECODE_STEP = 0x0417;
	static public final int FLASHAGEDATA_STEP = 0x0418;
	static public final int BIN_STEP = 0x0419;
	static public final int CONFIG_STEP	= 0x0410;
	static public final int DATA_STEP = 0x041a;
	static public final int VERSION_REFRESH = 0x041c;
	static public final int MAC_ADDR_STEP = 0x040e;
	static public final int RINGING_ON = 0x041d;
	static public final int RINGING_OFF = 0x041e;
	static public final int RESET_POSTE = 0x041b;
	// PCMM levels
	static public final int PCMM_MEMORY_FAILURE = 1;
	/**
	 * For PCMM levels 0 to 13, the status code of the same name above equals 0x400 plus the level,
	 * e.g. RTP_NACK 0x0407 = 0x400 + 7 and UA_RESET 0x040d = 0x400 + 13. From 14 on there is no
	 * such match: START_RTP is 0x0414 = 0x400 + 20, while PCMM_UA_START_RTP is 46.
	 */
	static public final int PCMM_SOCKET_FAILURE = 0;
	static public final int PCMM_TFTP_FAILURE = 2;
	static public final int PCMM_TFTP_OK = 3;
	static public final int PCMM_RTP_JITTER_ALARM = 4;
	static public final int PCMM_RTP_FAILURE = 5;
	static public final int PCMM_RTP_RESET = 6;
	static public final int PCMM_RTP_NACK = 7;
	static public final int PCMM_UA_LINK_UP = 8;
	static public final int PCMM_UA_LINK_DOWN = 9;
	static public final int PCMM_UA_PROTOCOL_ERROR = 10;
	static public final int PCMM_UA_HANGUP = 11;
	static public final int PCMM_UA_NO_CONNECT = 12;
	static public final int PCMM_UA_RESET	 = 13;			// 0x0D
	static public final int PCMM_UA_DATA_LCD_L1 = 14;
	static public final int PCMM_UA_DATA_LCD_L2	= 15 ;
	static public final int PCMM_UA_RINGING_MODE = 16;
	static public final int PCMM_UA_REGISTERING_MODE = 17;
	static public final int PCMM_UA_ENABLE_TONE_SIGNALLING = 18;
	static public final int PCMM_UA_DISABLE_TONE_SIGNALLING = 19;
	static public final int PCMM_UA_OTHER = 20; 			// 0x14
	static public final int PCMM_INTERNAL_FAILURE = 21;
	static public final int PCMM_RTP_CODEC_PCMA	= 22 ;
	static public final int PCMM_RTP_CODEC_PCMU	= 23 ;
	static public final int PCMM_RTP_CODEC_G723_5_3 =	24; // 0x18
	static public final int PCMM_RTP_CODEC_G723_6_3 =	25; // 0x19
	static public final int PCMM_RTP_CODEC_G729A = 26;
	static public final int PCMM_RTP_VAD_ON = 27; 		// 0x1B
	static public final int PCMM_RTP_VAD_OFF = 28; 		// 0x1C
	static public final int PCMM_CRYPTO_FAILURE	= 29 ;
	static public final int PCMM_CRYPTO_SRTP_FAILURE = 30;
	static public final int PCMM_CRYPTO_START_ESP =	31 ;
	static public final int PCMM_CRYPTO_STOP_ESP = 32;
	static public final int PCMM_CRYPTO_START_SRTP = 33;
	static public final int PCMM_CRYPTO_STOP_SRTP =	34;
	static public final int PCMM_VLAN_VOICE_INTERFACE_UP =	35; // 0x23
	static public final int PCMM_VLAN_VOICE_INTERFACE_DOWN = 36;
	static public final int PCMM_VLAN_RTP_FRAME_DROP = 37;
	static public final int PCMM_UA_AUDIO_IDLE = 38;
	static public final int PCMM_UA_MUTE_ON_OFF = 39;
	static public final int PCMM_UA_RING_ON_OFF = 40;
	static public final int PCMM_UA_SET_PCS_ADDR = 41;
	static public final int PCMM_UA_NOE_CONNECTED =	42 ;
	static public final int PCMM_UA_REDIRECT = 43;
	static public final int PCMM_UA_REDIRECT_MAIN_PORT = 44;
	static public final int PCMM_UA_REDIRECT_REDUNDANT_ADDRESS = 45;
	static public final int PCMM_UA_START_RTP =	46 ;		// 0x2E
	static public final int PCMM_UA_STOP_RTP = 47;			// 0x2F
	static public final int PCMM_UA_START_TONE =	48 ;	// 0x30
	static public final int PCMM_UA_STOP_TONE =	49	;		// 0x31
	static public final int PCMM_UA_FREE_SEATING = 	50;		// 0x32
	/**
	 * Levels cover 0 to 50 without a gap, then 92, 79, 80 and 78 out of order, leaving 51 to 77
	 * and 81 to 91 unassigned here.
	 */
	static public final int PCMM_UA_SET_RING_CADENCE = 92;
	static public final int PCMM_DTLS_NEW_SERVER_CERTIFICATE	   = 79;
	static public final int PCMM_DTLS_MANAGER_NOTIFY               = 80;
	static public final int PCMM_UA_FSNE_ENABLE               = 78;
	
	static public final int TERMINAL_OBJECTID = 1;

	static public final int SCREEN_OBJECTID = 6;
	
	static public final int TELEPHONIC_POPUP_OBJECTID = 12;
	
	static public final int CONNECT_DIALOGBOX_OBJECTID = 11;

	static public final int MAX_SCREEN_CHAR = 20;
	static public final int MAX_TABS = 16;
	static public final int MAX_LISTBOX_ITEMS = 32;
	static public final int MAX_ACTIONLIST_ITEMS = 16;
	static public final int MAX_DIALOGBOX_ITEMS = 4;
	static public final int LEDS_OBJECTID	= 5;
	static public final int MAX_LEDS = 9;
	static public final int MAX_AOMV_KEYS = 72;
	static public final int MAX_AOMEL_KEYS = 14;
	// alignment object type
	static public final int ALIGN_LEFT = 0;
	/**
	 * Horizontal and vertical alignment share numbers: ALIGN_LEFT and ALIGN_UP are both 0,
	 * ALIGN_RIGHT and ALIGN_DOWN are both 2, and ALIGN_CENTER (1) fits either axis. A value alone
	 * does not tell which axis it is for.
	 */
	static public final int ALIGN_RIGHT = 2;
	static public final int ALIGN_CENTER = 1;
	static public final int ALIGN_UP = 0;
	static public final int ALIGN_DOWN = 2;

	/**
	 * AOMEL, AOM10 and AOM40 are 147, 148 and 149, the same numbers as OPCODE_EVT_IDLETIMER
	 * through OPCODE_EVT_AOM_KEY_RELEASE. A switch that mixed both sets would have duplicate case
	 * labels.
	 */
	static public final int AOM10 = 0x94;
	static public final int AOM40 = 0x95;
	static public final int AOMEL = 0x93;
	static public final int MAX_KEYS = 78;
	static public final int PIXEL_B = 0;
	static public final int PIXEL_D = 1;
}
