/*
 * Renders a multi-line text widget whose label is split into rows and drawn from a scroll
 * position. set_label stores the label, picks a font from it and replaces font characters. On each
 * redrawing paint, getLines cuts the label at newlines and adaptLinesWidth wraps rows wider than
 * the widget, then paint draws the rows from _firstLineToDraw and, in VERTICAL mode, a scroll bar
 * through drawCursor. Key and code events move that position one row and mark the widget and its
 * container changed so the next paint redraws. Taps on a label holding arrow characters send
 * key-press notifications through the native layer, one code per half of the widget.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;

import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Vector;

public class NOETextBox extends NOEWidget {

	/**
	 * Index into lines of the first row painted; the scroll handlers keep it between 0 and
	 * lines.size() - 1.
	 */
	protected int _firstLineToDraw;

	/**
	 * Mode values accepted by set_mode; in this class only VERTICAL changes behaviour, adding the
	 * scroll bar and the two scroll codes.
	 */
	public final byte DISABLED = 0;
	public final byte LEFT_TO_RIGHT = 1;
	public final byte RIGHT_TO_LEFT = 2;
	public final byte BOUNCE = 3;
	public final byte VERTICAL = 4;

	protected String _label = "";
	protected byte _mode;
	private String _append;
	/**
	 * Rows of the label after newline splitting and width wrapping; rebuilt on each redrawing
	 * paint and read by drawCursor and the scroll handlers as the row count.
	 */
	private Vector<String> lines;

	public NOETextBox(int objectid, int anchorid) {
		
		super(objectid, anchorid);
		
		this._cycling_time = 10;
		this.set_fontid(REGULAR);
		lines = new Vector<String>();
        this._firstLineToDraw = 0;
	}

	public String label() {
		return this._label;
	}

	/**
	 * A null value keeps the current label, but the container is still marked changed and font
	 * selection and character replacement run again.
	 */
	public void set_label(String value) {
		if (value != null) {
			this._label = value;
		}

		this.container().set_hasChanged(true);

		NOEFont font;
		// The label may select its own font; when getLabelFont returns null the current font
		// stays.
		font = NOEView.getLabelFont(_label);
		if (font != null) {
			this._font = font;
		}
		// Replacement runs after the font lookup, so the lookup sees the label before its font
		// characters are replaced.
		this._label = NOEView.replaceFontCharacters(this._label);

	}

	public String append() {
		return this._append;
	}

	public void set_append(String value) {
		this._append = value;
	}

	public byte mode() {
		return this._mode;
	}

	/**
	 * Values other than the five mode constants are ignored and the previous mode stays.
	 */
	public void set_mode(byte value) {
		switch (value) {
		case DISABLED:
		case LEFT_TO_RIGHT:
		case RIGHT_TO_LEFT:
		case BOUNCE:
		case VERTICAL:
			this._mode = value;
			break;
		}

	}

	protected void drawCursor(Canvas g) {
		int posX;
		int liftHeight;
		int yToDraw;
		double lineHeight;

		// The bar is centred on a vertical line GAP_WITH_LIFT_CURSOR in from the widget's right
		// edge; each skin piece is shifted left by half its own width.
		posX = absoluteX() + absoluteWidth() - GAP_WITH_LIFT_CURSOR;

		// Each row gets an equal share of the widget height, e.g. a 200-pixel box with 8 rows
		// gives 25.0 per row, so with _firstLineToDraw at 2 the lift starts 50 pixels down.
		lineHeight = absoluteHeight() * 1.0 / lines.size();

		yToDraw = (int) Math.round(_firstLineToDraw * lineHeight);

		liftHeight = (int) Math.round(h() * lineHeight);

		// draw bar
		NOEGraphics.drawImage(g,
				NOEGraphics.getSkin("sbar_small_lift_top"), posX
						- NOEGraphics.getSkin("sbar_small_lift_top").getWidth()
						/ 2, absoluteY() + yToDraw, true);

		// The middle piece is stretched to the lift length minus twice the top piece height,
		// leaving room for the top and bottom caps.
		NOEGraphics.drawImage(g,
				NOEGraphics.getSkin("sbar_small_lift_middle"),
				posX
						- NOEGraphics.getSkin("sbar_small_lift_middle")
								.getWidth() / 2, absoluteY() + yToDraw
						+ NOEGraphics.getSkin("sbar_small_lift_top").getHeight(),
				NOEGraphics.getSkin("sbar_small_lift_middle").getWidth(),
				liftHeight - NOEGraphics.getSkin("sbar_small_lift_top").getHeight()
						* 2, false);

		// draw the bottom of the lift
		g.drawBitmap(
				NOEGraphics.getSkin("sbar_small_lift_bottom"),
				new Rect(0, 0, NOEGraphics.getSkin("sbar_small_lift_bottom")
						.getWidth(), NOEGraphics.getSkin("sbar_small_lift_bottom")
						.getHeight()),
				new Rect(
						posX
								- NOEGraphics.getSkin("sbar_small_lift_bottom")
										.getWidth() / 2,
						absoluteY()
								+ liftHeight
								+ yToDraw
								- NOEGraphics.getSkin("sbar_small_lift_top")
										.getHeight(),
						NOEGraphics.getSkin("sbar_small_lift_bottom").getWidth(),
						NOEGraphics.getSkin("sbar_small_lift_bottom").getHeight()),
				null);

		// Track below the lift is drawn only when the lift ends above the usable height (widget
		// height minus Y_TOP_OFFSET); its bottom cap is anchored to that limit, not to the lift.
		if (liftHeight + yToDraw < absoluteHeight() - Y_TOP_OFFSET) {
			// draw the background below the lift
			NOEGraphics.drawImage(g,
					NOEGraphics.getSkin("sbar_small_bg_top"),
					posX
							- NOEGraphics.getSkin("sbar_small_bg_top").getWidth() / 2,
					absoluteY() + liftHeight + yToDraw, true);
			NOEGraphics.drawImage(g,
					NOEGraphics.getSkin("sbar_small_bg_middle"),
					posX
							- NOEGraphics.getSkin("sbar_small_bg_middle")
									.getWidth() / 2,
					absoluteY()
							+ liftHeight
							+ yToDraw
							+ NOEGraphics.getSkin("sbar_small_bg_top").getHeight(),
					NOEGraphics.getSkin("sbar_small_bg_middle").getWidth(),
					absoluteHeight()
							- yToDraw
							- liftHeight
							- Y_TOP_OFFSET
							- NOEGraphics.getSkin("sbar_small_bg_top").getHeight() * 2,
					true);
			NOEGraphics.drawImage(g,
					NOEGraphics.getSkin("sbar_small_bg_bottom"),
					posX
							- NOEGraphics.getSkin("sbar_small_bg_bottom")
									.getWidth() / 2, absoluteY()
							+ absoluteHeight() - Y_TOP_OFFSET
							- NOEGraphics.getSkin("sbar_small_bg_bottom").getHeight(),
					true);
		}

		// Track above the lift appears only once scrolled past the first row; its bottom cap ends
		// exactly at the lift's top.
		if (yToDraw > 0) {
			// draw the background above the lift
			NOEGraphics.drawImage(g,
					NOEGraphics.getSkin("sbar_small_bg_top"),
					posX
							- NOEGraphics.getSkin("sbar_small_bg_top").getWidth() / 2,
					absoluteY(), true);
			NOEGraphics.drawImage(g,
					NOEGraphics.getSkin("sbar_small_bg_middle"),
					posX
							- NOEGraphics.getSkin("sbar_small_bg_middle")
									.getWidth() / 2, absoluteY()
							+ NOEGraphics.getSkin("sbar_small_bg_top").getHeight(),
					NOEGraphics.getSkin("sbar_small_bg_middle").getWidth(),
					yToDraw - NOEGraphics.getSkin("sbar_small_bg_top").getHeight() * 2,
					true);
			NOEGraphics.drawImage(g,
					NOEGraphics.getSkin("sbar_small_bg_bottom"),
					posX
							- NOEGraphics.getSkin("sbar_small_bg_bottom")
									.getWidth() / 2, absoluteY()
							+ yToDraw
							- NOEGraphics.getSkin("sbar_small_bg_bottom").getHeight(),
					true);
		}
	}

	/**
	 * Cuts the label at each newline: empty segments between newlines stay as empty rows, but a
	 * trailing empty segment is dropped, e.g. "a\n\nb\n" gives "a", "", "b"; the rows are then
	 * wrapped to the width.
	 */
	protected void getLines(Canvas g) {
		String labelStrTmp;
		lines.clear();

		labelStrTmp = this.label();
		if (labelStrTmp == null) {
			return;
		}

		int newLineIndx = 0;
		while (newLineIndx >= 0) {
			newLineIndx = labelStrTmp.indexOf('\n');
			if (newLineIndx >= 0) {
				lines.add(labelStrTmp.substring(0, newLineIndx));
				labelStrTmp = labelStrTmp.substring(newLineIndx + 1,
						labelStrTmp.length());
			} else {
				if (labelStrTmp.length() > 0) {
					lines.add(labelStrTmp);
				}
				break;
			}
		}
		adaptLinesWidth(g);
	}
	
	
	/**
	 * Splits each row wider than the widget width minus GAP_WITH_LIFT_CURSOR minus 3 into a
	 * fitting prefix and a remainder inserted right after it; the remainder is measured again and
	 * split until it fits, with k counting the pieces added from the original row.
	 */
	void adaptLinesWidth(Canvas g) {
		int k;

		for (int i = 0; i < lines.size();) {            
			// if the line is wider than block width, we split this line cutting
			// words in 2 pieces
			// we add a new line beyond
            
			String strTmp = lines.get(i);
			
			Rect lineBounds = new Rect();
            // A fresh Paint per row measures with the font's size and style applied to the default
            // typeface.
            Paint p = new Paint();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(_font.getSize());
            p.setTypeface(Typeface.create(p.getTypeface(), _font.getStyle()));
            p.getTextBounds(strTmp, 0, strTmp.length(),lineBounds);
		
		    k = 0;
			while (lineBounds.width() > absoluteWidth() - GAP_WITH_LIFT_CURSOR - 3) {
				String lineToAdd = "";
				Rect prefixBounds = new Rect();
				
				// Measuring empty text starts the prefix width at zero, so the character loop
				// below runs at least once.
				p.getTextBounds("", 0, 0,prefixBounds);
				
				int popCharPos, lastSpacePos = 0;		
		        
				// Characters are added one at a time while the prefix is narrower than the width
				// minus GAP_WITH_LIFT_CURSOR minus 3 scaled pixels, a limit that can differ from
				// the 3 raw pixels in the outer while.
				for (popCharPos = 0; prefixBounds.width() < absoluteWidth() - GAP_WITH_LIFT_CURSOR - (int) (NOEView.scaleX*3) && popCharPos < strTmp.length(); popCharPos++) {
					
					if (strTmp.charAt(popCharPos) == ' ')
						lastSpacePos = popCharPos;
					
					lineToAdd += strTmp.charAt(popCharPos);
					p.getTextBounds(lineToAdd, 0, lineToAdd.length(),prefixBounds);

					if (prefixBounds.width() >= absoluteWidth() - GAP_WITH_LIFT_CURSOR - (int) (NOEView.scaleX*3)){
						// The last space seen is the preferred cut: it is dropped and the
						// remainder starts after it, e.g. "hello world foo" overflowing at 'f'
						// (index 12) gives "hello world" and "foo". A space at index 0 never
						// serves as a cut.
						if (lastSpacePos > 0) {
							popCharPos = lastSpacePos +1;
							lineToAdd = lineToAdd.substring(0, lastSpacePos);
						} else {
							// No space to cut at: the word is cut before the character that
							// overflowed, keeping at least one character on the row.
							popCharPos = Math.max(popCharPos, 1);
							lineToAdd = lineToAdd.substring(0, popCharPos);
						}
						break;
					}
				}
				// The current piece at i+k becomes the fitted prefix and the remainder is inserted
				// after it. If the whole row fitted under the inner limit, that remainder is
				// empty, and an empty row is added.
				lines.remove(i+k);
				lines.add(i+k, lineToAdd);
				strTmp = strTmp.substring(popCharPos, strTmp.length());
				
				lines.add(i+k+1,strTmp);
                
				p.getTextBounds(strTmp, 0, strTmp.length(), lineBounds);
		        k++;
			}
			// Skip the original row and all k pieces split from it, which already fit.
			i = i+k+1;
		}
	}

	@Override
	public void paint(Canvas g) { // scaleY used to draw vertical padding
		if (_objectid == 36939) {
			Log.v("NOETextBox", "paint textbox 36939");
		}

		// use the container's width when none is set
		if (_w == 0) {
			_w = this.container().w();
		}
		// always redraw inside a visible popup
		if (this.container() instanceof NOEPopupBox
				&& ((NOEPopupBox) container()).visible()) {
			this._redraw = true;
		}

		if (_visible) {
			// Text is laid out and drawn only when something changed or a redraw is forced;
			// super.paint runs either way.
			if ((_hasChanged || this._redraw)) {

				if (_icon != 0) {
					Bitmap bmp = iconBitmap();
					NOEGraphics.drawImage(g, bmp, absoluteX()
							+ (absoluteWidth() / 2),
							absoluteY() + absoluteHeight() / 2
									- bmp.getHeight() / 2, false);
				}

				// Rows are rebuilt from the label on every redrawing paint, so wrapping follows
				// the current width and font.
				getLines(g);

				Rect bounds = new Rect();
				Paint p = new Paint();
				p.setFlags(Paint.ANTI_ALIAS_FLAG);
				p.setTextSize(_font.getSize());
				p.setTypeface(Typeface.create(_font.getFamily(),
						_font.getStyle()));
				String c = "Test";
				// The height of "Test" sets the line spacing of every row; bounds is measured again per
				// line for its width.
				p.getTextBounds(c, 0, c.length(), bounds);
				int lineHeight = bounds.height();

				int baseY = bounds.height() / 2 + absoluteY();

				// The starting flags are saved so each row resets the underline flag a previous
				// row may have set.
				int flags = p.getFlags();

				// Rows from _firstLineToDraw onward are drawn, with i as the on-screen row index
				// that sets each baseline.
				for (int i = 0; i < lines.size() - _firstLineToDraw; i++) {
					c = lines.get(_firstLineToDraw + i);
					p.getTextBounds(c, 0, lines.get(_firstLineToDraw + i)
							.length(), bounds);

					p.setFlags(flags);
					if (this._anchorid == 4112) {
						p.setColor(NOEView.whiteBrush);
					}

					// Only a single row is aligned horizontally; the multi-row branch draws every
					// row at the widget's left edge.
					if (lines.size() == 1) {
						int posX = absoluteX();
						// A widget at x 0 gets a 3-pixel scaled inset, which center or right
						// alignment then overrides.
						if(posX == 0){
							posX = absoluteX()+(int)(NOEView.scaleX*3);
						}
						if (halign() == ALIGN_CENTER) {
							posX = absoluteX() + absoluteWidth() / 2
									- bounds.width() / 2;
						} else if (halign() == ALIGN_RIGHT) {
							// Right alignment is measured from the view's full width, not from the
							// widget's right edge.
							posX = NOEView.VIEW_WIDE - bounds.width() - (int)(NOEView.scaleX*3);
						}

						if (lines.get(_firstLineToDraw + i).contains("\u25c0")
								&& lines.get(_firstLineToDraw + i).contains(
										"\u25b6")) {
							g.drawText(
									lines.get(_firstLineToDraw + i),
									NOEView.VIEW_WIDE / 2 - bounds.width() / 2 + (int)(NOEView.scaleX * 2),
									absoluteY() + bounds.height() + bounds.height()* i + (int) (NOEView.scaleY * 10), p);

						} else {
							g.drawText(
									lines.get(_firstLineToDraw + i),
									posX,
									absoluteY() + bounds.height() + bounds.height()*i + (int) (NOEView.scaleY * 10), p);
						}

					} else if (lineHeight * i <= absoluteHeight()) {

						// Reached only while lineHeight * i is within the widget height, so rows
						// beyond it are not drawn; empty rows draw nothing but still take their
						// slot.
						String strTmp = lines.get(_firstLineToDraw + i);
						if (strTmp.length() > 0) {
							// A literal backslash-U marker is removed and the row drawn
							// underlined; setFlags replaces all flags, so anti-aliasing is off for
							// that row until the next row restores the saved flags.
							if (strTmp.contains("\\U")) {
								strTmp =  strTmp.replace("\\U", "");
								p.setFlags(Paint.UNDERLINE_TEXT_FLAG);															
								g.drawText(strTmp, absoluteX(), absoluteY() + lineHeight*(i+1) + (int) (NOEView.scaleY * 10), p);
							}else{
								g.drawText(lines.get(_firstLineToDraw + i), absoluteX(), absoluteY() + lineHeight*(i+1) + (int) (NOEView.scaleY * 10), p);
							}
						}
					}
				}

				// The scroll bar is drawn after the text so it sits on top of it.
				if (mode() == VERTICAL) {
					drawCursor(g);
				}
			}
		}
		super.paint(g);
	}

	@Override
	public boolean propagateCodeEvt(char key) {

		// The code list is rebuilt on each call; only in VERTICAL mode does it hold the two scroll
		// codes handled by onCodeEvent, before the event is passed to the base class.
		clearCodeList();

		if (mode() == VERTICAL) {
			addCode2List('\ue114');
			addCode2List('\ue113');
		}

		return super.propagateCodeEvt(key);
	}

	public void onKeyEvent(KeyEvent key) {
		// After the byte cast only key codes 0 and 1 act, each moving one row exactly as
		// onCodeEvent does.
		byte code = (byte) key.getKeyCode();
		
		switch (code) {
		case 1: // scroll up
			if (_firstLineToDraw != 0) {
				_firstLineToDraw--;
				this._hasChanged = true;
				this.container().set_hasChanged(true);
			}
			break;

		case 0: // scroll down
		{
			// Scrolling down stops when the last row is at the top, so _firstLineToDraw never
			// exceeds lines.size() - 1; with no rows nothing moves.
			if (_firstLineToDraw < lines.size() - 1) {
				_firstLineToDraw++;
				this._hasChanged = true;
				this.container().set_hasChanged(true);

			}
		}
			break;
		}
	}

	public void onCodeEvent(char key) {
		switch (key) {

		case '\ue114': // scroll up
			if (_firstLineToDraw != 0) {
				_firstLineToDraw--;
				this._hasChanged = true;
				this.container().set_hasChanged(true);
			}
			break;
		case '\ue113': // scroll down
			if (_firstLineToDraw < lines.size() - 1) {
				_firstLineToDraw++;
				this._hasChanged = true;
				this.container().set_hasChanged(true);
			}

			break;
		}

	}
	
	/**
	 * Taps act only when the label holds either arrow character; the routing code is the PS one
	 * when the context ownership is PS and the CS one otherwise.
	 */
	public void onMouseEvent(int x, int y){
		if (label().contains("\u25c0")||label().contains("\u25b6")){
			int ownership;
			if(NOEView.context.ownership() == NOEContext.PS){
				ownership = NOEContext.NOE_DEVICE_ROUTING_CODE_PS;
			}else{
				ownership = NOEContext.NOE_DEVICE_ROUTING_CODE_CS;
			}
			if(x<absoluteX()+absoluteWidth()/2){
				IPDSPNative.pcmmNoeSndNotify(IPDSPManager
					.getInstance().myPcmm,
					NOEView.OPCODE_EVT_KEY_PRESS,
					(short) this.get_objectid(),
					(byte)0,
					String.valueOf('\ue111'
							), 0, (byte) ownership);
			}else{
				IPDSPNative.pcmmNoeSndNotify(IPDSPManager
						.getInstance().myPcmm,
						NOEView.OPCODE_EVT_KEY_PRESS,
						(short) this.get_objectid(),
						(byte)0,
						String.valueOf('\ue112'
								), 0, (byte) ownership);
			}
		}
	}
	
	
	public void Dispose(){
		super.Dispose();
		
	}
	
	
}
