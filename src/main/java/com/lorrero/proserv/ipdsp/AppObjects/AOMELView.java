/*
 * Builds and lays out the on-screen rows of one add-on keyboard, a text label and an image per
 * item, all placed in the fragment's aomView FrameLayout. The constructor creates one empty bitmap
 * list and one ImageView per item, wires a shared click listener to the layout's aomButtonN views,
 * the labels and the images, and places them. If the keyboard is registered, it then asks
 * AOMELKeyboard.refreshView to fill them. A click reads the row index from the view's tag and
 * sends a key-press notification, plus a release when the keyboard's event mode is 1. Each row is
 * one fourteenth of the layout height; labels take the left three quarters of the width and
 * pictures the right quarter.
 */
package com.lorrero.proserv.ipdsp.AppObjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrero.proserv.ipdsp.AomFragment;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.NOEView;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAOMEL;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEContext;
import com.lorrero.proserv.ipdsp.R;
import com.lorrero.proserv.ipdsp.SkinParams;

import java.util.Vector;

public class AOMELView {

	/**
	 * Row-indexed: index i holds the widget for item i of the keyboard.
	 */
	public Vector<TextView> label_items;
	public Vector<ImageView> Picture_items;
	/**
	 * Per-row list of icon bitmaps; AOMELKeyboard.refreshView replaces each entry with the item's
	 * icons, and the timer tick reads them.
	 */
	public Vector<Vector> bmp_list;
	/**
	 * aomScreenHeight and aomScreenWidth are read from the layout in configureAOMELKeyboard and
	 * reused by set_picture_show to place pictures.
	 */
	int xFirstItem, yFirstItem, leftMargin, yLastItem, aomScreenHeight, aomScreenWidth;
	int keybId = 0;
	
	
	public AOMELView(AomFragment aomFragment, int keybId, byte cmpt_items) {
		label_items = new Vector<TextView>();
		Picture_items = new Vector<ImageView>();
		bmp_list = new Vector<Vector>();
		this.keybId = keybId;
		View.OnClickListener listener;
		
		Context activity = aomFragment.getActivity();
		// Without an activity the view keeps empty vectors and no widgets.
		if (activity == null) {
			return;
		}
		
		for (byte i = 0; i < cmpt_items; i++) {
			bmp_list.add(i,  new Vector ());
			ImageView imageView = new ImageView(activity);
			// The tag holds the row index that the click listener reads back.
			imageView.setTag(Integer.valueOf(i));
			Picture_items.add(i, imageView);
		}
		listener = new View.OnClickListener() {
		           public void onClick(View v) {
		        	   NOEAOMEL keyb = (NOEAOMEL) AOMELKeyboard.aom_keyboards.get(AOMELView.this.keybId);
		   			if (keyb == null) {
		   				return;
		   			}
		   			if (v != null) {
		   				// The tag is an Integer row index; an item value of 0 falls back to that
		   				// index as the key code, so row 3 with value 0 sends key 3.
		   				byte index = (byte) (int)v.getTag();
		   				long key = ((NOEAOMEL.AomelItem) keyb.items.get(index)).value();
		   				if (key == 0) {
		   					key = index;
		   				}
		   				// Sent with the CS routing code and the keyboard's object id.
		   				IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_AOM_KEY_PRESS, (short) keyb.get_objectid(), (byte)0, null, (int)key, (byte) NOEContext.NOE_DEVICE_ROUTING_CODE_CS);
		   				if (keyb.eventmode() == 1) {// react on rising and falling edge
		   					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_AOM_KEY_RELEASE, (short) keyb.get_objectid(), (byte)0, null, (int)key, (byte) NOEContext.NOE_DEVICE_ROUTING_CODE_CS);
		   				}
		   			}
		           }
		       };
		for (int i = 0; i < cmpt_items; i++){
			try {
				// Layout buttons are looked up by the names aomButton1, aomButton2 and so on; if
				// one is missing, findViewById returns null and the resulting exception is caught,
				// so the label and picture are still built.
				int id = activity.getResources().getIdentifier("aomButton" + (i+1), "id", activity.getPackageName());
				View btn = aomFragment.view.findViewById(id);
				btn.setTag(Integer.valueOf(i));
				btn.setOnClickListener(listener);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			TextView label = new TextView(activity);

			label.setTextColor(Color.BLACK);
			label.setTypeface(Typeface.create(NOEView.fontBold.getFamily(), NOEView.fontBold.getStyle()));
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, NOEView.fontBold.getSize());
			label.setText("......");
			label.setTag(Integer.valueOf(i));
			label.setOnClickListener(listener);
			label_items.add(label);

			Picture_items.elementAt(i).setOnClickListener(listener);
		}
		
		if (aomFragment != null) {
			configureAOMELKeyboard(aomFragment);
		}
		// The keyboard may not be registered yet; in that case the widgets keep their placeholder
		// text until the next refresh.
		NOEAOMEL keyb = (NOEAOMEL) AOMELKeyboard.aom_keyboards.get(this.keybId);
		if (keyb == null) {
			return;
		}
		AOMELKeyboard.refreshView(this, keyb);
	}
	private  void configureAOMELKeyboard(AomFragment aomFragment) {
		if (aomFragment.view == null) {
			return;
		}
		float item_height;
		int i = 0;
		FrameLayout layout = (FrameLayout) ((RelativeLayout) aomFragment.view.findViewById(R.id.aomLayout)).findViewById(R.id.aomView);
		// Width and height are read as laid out at this moment; before the first layout pass they
		// are 0, which makes every row height and position 0.
		aomScreenHeight = layout.getHeight();
		aomScreenWidth = layout.getWidth();
		
		int xLabel = (int) (10 * SkinParams.mainRatio);
		// For example, a 700 px layout gives 50 px rows, so row 2 sits at y 100, and a 400 px
		// width gives 300 px labels.
		item_height = ((float) (aomScreenHeight) / 14);

		int labelWidth = aomScreenWidth * 3 / 4;
		for (i = 0; i < label_items.size(); i++) {
			// Labels are added before configureLabel so that addView has given them layout params
			// to edit.
			layout.addView(label_items.get(i));
			configureLabel(i, xLabel, (int) ( i * item_height), labelWidth, (int) item_height);
		}
		for (int j = 0; j < Picture_items.size(); j++)
		{
			// Pictures are added without placement; set_picture_show positions each one when it is
			// shown.
			layout.addView(Picture_items.get(j));
		}
	}
	private  void configureLabel(int row, int x, int y, int width, int height) {
		ViewGroup.LayoutParams viewGroupParams;

		viewGroupParams = label_items.get(row).getLayoutParams();
		
		label_items.get(row).setX(x);
    	label_items.get(row).setY(y);
    	viewGroupParams.width = width;
        viewGroupParams.height = height;
		label_items.get(row).setLayoutParams(viewGroupParams);
	}
	private  void configurePicture(int row, int x, int y, int width, int height) { 
		ViewGroup.LayoutParams viewGroupParams;
		
		viewGroupParams = Picture_items.get(row).getLayoutParams();
		
		// Guard for a picture that was never added to a layout and so has no layout params.
		if (viewGroupParams == null) {
			Log.d("AOMELView", "configurePicture layoutParams null!");
			return;
		}
		Picture_items.get(row).setX(x);
    	Picture_items.get(row).setY(y);
		viewGroupParams.width = width;
		viewGroupParams.height = height;
		Picture_items.get(row).setLayoutParams(viewGroupParams);
	}	

	public void set_label_parameters(int row_nb, String text, boolean all_labels_off)
	{
		int size = label_items.size();
		// Out-of-range rows are ignored; the text is set even when the label is hidden.
		if ((size != 0) && (row_nb < size) && (label_items.get(row_nb) != null)) {
			label_items.get(row_nb).setText(text);
			if (all_labels_off) {
				label_items.get(row_nb).setVisibility(View.INVISIBLE);
			} else {
				label_items.get(row_nb).setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void clear_picture(int row_nb) {
		// INVISIBLE keeps the picture's space in the layout.
		Picture_items.get(row_nb).setVisibility(View.INVISIBLE);
	}
	
	public void clear_picture_all(byte cmpt_items) {
		for (byte i = 0; i < cmpt_items; i++) {
			clear_picture(i);
		}
	}
	
	public void set_picture_show(int row_nb, Bitmap item_bmp) {
		ImageView imgView = Picture_items.get(row_nb);
		imgView.setVisibility(View.VISIBLE);
		imgView.setImageBitmap(item_bmp); 
		float item_height = ((float) (aomScreenHeight) / 14);
		// Places the picture in the right quarter at the row's y; for example, width 400 and row
		// height 50 give x 300 and width 100, with y growing by 50 per row from yFirstItem.
		configurePicture(row_nb, aomScreenWidth * 3 / 4, yFirstItem + (int) (row_nb * item_height), aomScreenWidth / 4, (int) item_height);
	}
}
