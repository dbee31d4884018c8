package com.lorrero.proserv.ipdsp.pcmmStructures;

/**
 * One entry of a C_AOMV_t table, where value is a String and not a long as it is in AOMEL_items.
 */
public class AOMV_items {
		public short type; 	        // 0x00 = always active, 0x01 = reserved for aomel mode, 0x02 = applied when listened table show a j_off event at this index, 0x04 = applied when listened table show a j_on  event at this index, 0xFF = not active ( inactive item )
		public boolean all_icons_off;
		public int icon;
		public String label;
		public String value;
		/**
		 * Both type and ownership are shorts, so their 8-bit codes such as 0xFF hold as 255 and
		 * bit tests on them never hit sign extension.
		 */
		public short ownership;						//bitmask, 1 for yes, 0 for no
													//bit-0 : handset event
													//bit-1 : headset event
													//bit-2 : reserved
													//bit-3 : speaker event
													//bit-4 : reserved
													//bit-5 : reserved
													//bit-6 : reserved
													//bit-7 : reserved
		
		public AOMV_items(short type, boolean all_icons_off, int icon,
				String label, String value, short ownership) {
			super();
			this.type = type;
			this.all_icons_off = all_icons_off;
			this.icon = icon;
			this.label = label;
			this.value = value;
			this.ownership = ownership;
		}

		/**
		 * The toString output prints every field, so a null label or value shows up as the text
		 * null.
		 */
		@Override
		public String toString() {
			return "AOMV_items [type=" + type + ", all_icons_off=" + all_icons_off
					+ ", icon=" + icon + ", label=" + label
					+ ", value=" + value + ", ownership=" + ownership + "]";
		}
	}
