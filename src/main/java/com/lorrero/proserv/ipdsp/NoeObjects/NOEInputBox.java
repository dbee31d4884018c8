/*
 * Shows an editable text field as a native Android view laid over the canvas-drawn widget, and
 * turns key and code events into text edits and notifications sent through
 * IPDSPNative.pcmmNoeSndNotify. Setters store the widget's properties, and most of them mark it
 * changed. While the view is not already shown, paint draws the icon and label on the canvas, then
 * re-attaches, positions and sizes inputBox in the noeTabsView layout. The mask caps the text
 * length, and the mask "AA:AA" turns on appointment mode with the "__:__" hint. Dispose releases
 * the view, so methods that touch inputBox must not be called after it.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorrero.proserv.ipdsp.AppObjects.CustomTextWatcher;
import com.lorrero.proserv.ipdsp.AppObjects.InputBoxTextView;
import com.lorrero.proserv.ipdsp.AppObjects.MyPASSWORDTransformationMethod;
import com.lorrero.proserv.ipdsp.AppObjects.NOEFont;
import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.IPDSPManager;
import com.lorrero.proserv.ipdsp.IPDSPNative;
import com.lorrero.proserv.ipdsp.MainActivity;
import com.lorrero.proserv.ipdsp.NOEView;
import com.lorrero.proserv.ipdsp.R;

public class NOEInputBox extends NOEWidget
{
		
/**
 * Default length limit installed by the constructor. set_count and set_mask each replace the whole
 * filter array, so this limit stops applying once either of them installs its own.
 */
public		final int MAX_INPUT_BOX 		= 250;						//limite texte champ de saisie a 250 car 
/**
 * Hint shown in appointment mode. set_value turns this exact string into an empty field. A
 * validation code on an empty appointment field sends this string as the value.
 */
public		final String APPOINTMENT_HINT 	= "__:__";	

	/**
	 * Character limit set by set_count. Zero leaves the current length filter in place.
	 */
	private short _count;
   
    protected byte _halign;															// halign  0 -> left (default), 1 -> center, 2 -> right
    private byte _size;															// size    0..100, default = 0
    /**
     * Its length caps the text and drives the underscore padding in value(). Only "AA:AA" (in any
     * case) has a further meaning, through isAnAppointment.
     */
    private String _mask;
    private boolean _enable;
    private boolean _inputborder;
    protected boolean _focus;
   
    protected String _label;
    protected String _value;
    protected boolean _password;

    
    
    /**
     * Bound to this widget. It is detached during set_value so the programmatic setText does not
     * reach it, and Dispose detaches it for good.
     */
    private CustomTextWatcher textChangeListener; 
	/**
	 * Moved into the noeTabsView layout by paint. It is null after Dispose.
	 */
	public InputBoxTextView inputBox;

	
	
/**
 * 	  Constructor
 */		
	
	public 	NOEInputBox(int objectid, int anchorid) 
	{		
		super(objectid, anchorid);
		set_fontid(EXTRABOLD);
		_password=false;	
		
		_grid = 0;
		_w = 0;
		_h = 1;
		_x = 0;
		_y = 3;
		_size = 0;
		_mask = "";
		_cycling_time = 10;
		_label = "";
		_value = "";
		_inputborder = true;
		
		  // The view is created on the main activity with a back reference to this widget. Its
		  // typeface is built from the font current at this point, before _font is switched to
		  // NOEView.fontSmall below. paint later sets the field's text size from fontSmall.
		  inputBox = new InputBoxTextView(MainActivity.mainActivity,this);		 
		  inputBox.setText("");
		  
		  textChangeListener = new CustomTextWatcher(this);
		  inputBox.addTextChangedListener(textChangeListener);
		  Typeface textFont = Typeface.create(_font.getFamily(), _font.getStyle());
		  inputBox.setTypeface(textFont);
		  inputBox.setTextColor(Color.BLACK);
		  
		  _focus = false;
		  inputBox.setFilters( new InputFilter[] { new InputFilter.LengthFilter(MAX_INPUT_BOX) } );
		  _forceTopPosition = false;
		  _font=NOEView.fontSmall;
	}
	
	public String getChaine_complete() {
		return  chaine_complete;
	}

	public void setChaine_complete(String chaine_complete) {
			this.chaine_complete=chaine_complete;
	}
	
	

	
	/**
	 * The view is hidden and its watcher detached, then it is taken out of its parent before the
	 * reference is dropped, so no layout keeps showing a field whose widget is gone. The base
	 * class is disposed last.
	 */
	@Override
	public	void Dispose()
	{	
		inputBox.setVisibility(View.INVISIBLE);
		inputBox.removeTextChangedListener(textChangeListener);
		textChangeListener = null;
	
		if(inputBox.getParent()!= null)
		    ((ViewGroup)inputBox.getParent()).removeView(inputBox);
		inputBox=null;
		
			
		
		super.Dispose();
	}

	@Override
    public	boolean	visible()
    {
        return	_visible;
    }

    /**
     * The view's visibility follows the requested value, then the current text is saved into
     * chaine_complete. The last check hides the view again if the base class left _visible false
     * even though true was asked.
     */
    @Override
	public	void	set_visible(boolean	value)
	{
		super.set_visible(value);
		
		if(value)
		{
			  inputBox.setVisibility(View.VISIBLE);
		
		}
		else
			{
			inputBox.setVisibility(View.INVISIBLE);
			
			}
		
		
		chaine_complete = inputBox.getText().toString();
		if(!_visible)
		{
			inputBox.setVisibility(View.INVISIBLE);		
		}
	}


     public	boolean	focus()
    {
        return _focus;
    }


	/**
	 * Acts only on a real change. Losing focus sends the focus-lost event with the padded value,
	 * newlines turned into spaces, before the flag is cleared. Gaining focus asks Android to focus
	 * the native field. In both cases the widget is marked changed.
	 */
	public	void set_focus(boolean	value)
	{
		if (_focus != value) {
			if (_focus)
				IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_INPUTBOX_FOCUS_LOST, (short) get_objectid(), (byte) 0, value().replace("\n", " "), 0, NOEView.context.getRoutingCode());

			_focus = value;

			if (_focus)
				inputBox.requestFocus();

			set_hasChanged(true);
		}
	}

    

    @Override
    public	byte halign()
    {
        return _halign;
    }

    
    /**
     * Values other than the three alignment constants are ignored and the previous alignment is
     * kept. setAlignment applies the stored value at the next paint.
     */
    @Override
	public	void set_halign(byte value)
    {
    	if (value == ALIGN_LEFT || value == ALIGN_CENTER || value == ALIGN_RIGHT)		
        	_halign = value;    	
    }

    
    public	String label()
    {
        return _label;
    }


    /**
     * The special-font lookup runs on the raw label, before replaceFontCharacters rewrites it. A
     * label that names a font switches _font for both the label and the field; any other label
     * keeps the current font.
     */
    public	void set_label(String value)
    {
    	_label = value;
		set_hasChanged(true);

		NOEFont specialFont = NOEView.getLabelFont(_label);

        if(specialFont != null)
        	this._font=specialFont;
        
        _label=NOEView.replaceFontCharacters(_label);
    }
    
    /**
     * Returns _value with one underscore added for each mask position the field text has not
     * filled. Example: mask "AA:AA" (5 characters) with text "12" gives _value plus "___". With no
     * mask, or once the text reaches the mask length, _value is returned as it is.
     */
    public	String value()
    {    	
    	String padded = _value;
    	if (_mask.length()>0 && inputBox.getText().length() < _mask.length() ){
    		for ( int i=0; i < _mask.length() - inputBox.getText().length(); i++){padded +="_";}
    	}
        return padded;
    }
    
    public void set_valueWithoutChangingTextView(String value)
    {
    	_value = value;
    	_value=value.trim();	
    }


    /**
     * The watcher is detached first and reattached on both exit paths, so setText does not trigger
     * it. The hint "__:__" empties the field while _value keeps the hint. Any other value is
     * trimmed and its underscores are stripped, so " 12:3_ " shows as "12:3".
     */
    public	void set_value(String value)
    {
    	_value = value;
    	
    	inputBox.removeTextChangedListener(textChangeListener);
    	
    	if (_value.equals(APPOINTMENT_HINT))
    	{
    		inputBox.setText("");
    		inputBox.addTextChangedListener(textChangeListener);
    		return;
    	}
    	_value = _value.trim();
    	_value = _value.replace("_", "");
    	inputBox.setText(_value);
    	inputBox.addTextChangedListener(textChangeListener); 	  
    	  
    }
    
    
    public	boolean password()
    {
        return _password;
    }
    

    /**
     * The mask applies at once. paint installs a fresh instance again whenever it re-attaches the
     * view while password() is true.
     */
    public	void set_password(boolean	value)
    {
    	if (value)    	{
                inputBox.setTransformationMethod(new MyPASSWORDTransformationMethod());
    	}
    	else		{
 			inputBox.setTransformationMethod(null);
    	}
        _password	=	value;
    }
    
    
    public	byte size()
    {
        return _size;
    }

    
	/**
	 * Out-of-range values are dropped, but the widget is marked changed in every case.
	 */
	public	void set_size(byte	value)
    {
		 if ((value >= 0) && (value <= 100)) 			_size = value;
		 
		 //  TODO Ajuster la taille de la boite de saisie
		 set_hasChanged(true); 
    }
	
	public	boolean inputborder()
    {
        return _inputborder;
    }

	
    public	void set_inputborder(boolean value)
    {
    	_inputborder = value;
    	
    	if (value){
    			inputBox.setBackgroundResource	(R.drawable.back);
    		}
    	else	{
  				inputBox.setBackground(null);
    		}
    	    	
    	set_hasChanged(true);
    }
	
	public	short count()
    {
        return _count;
        
    }

	
    /**
     * The count becomes a length filter only when it is non-zero and no mask is set; with a mask,
     * the mask length rules. The new filter replaces any previous one, including the 250-character
     * default.
     */
    public	void set_count(short value)
    {
    	_count = value;
    	
    	if (count() != 0 && mask().isEmpty()){ 	inputBox.setFilters( new InputFilter[] { new InputFilter.LengthFilter(count()) } );    	}
    }
    
    
    public	String mask()
    {
        return _mask;
    }

    
    /**
     * A non-empty mask replaces the filter with one of its own length, for example 5 for "AA:AA".
     * An empty mask keeps the previous filter. Appointment mode also shows the hint and requests
     * numeric raw input.
     */
    public	void set_mask(String value)
    {
    	_mask = value;
    	
    	if ( value.length()>0) 	{inputBox.setFilters(new InputFilter[]{ new InputFilter.LengthFilter (value.length()) });    	}
    	
    	if (isAnAppointment())
    	{    		inputBox.setHint(APPOINTMENT_HINT);
    		inputBox.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    	}
        
    }


	public	boolean	enable()
    {
        return _enable;
    }


    public	void set_enable(boolean	value)
    {
        _enable = value;
        inputBox.setEnabled(_enable);
        
    }
    
  
    
    
    /**
     * The native view is hidden only if the widget has been painted. The base hide runs in every
     * case.
     */
    @Override	   
    public void hide(Canvas canvas)
    {
    	  
    	 if (painted ){    	
    	  inputBox.setVisibility(View.INVISIBLE);
    	  
    	  }
    	 super.hide(canvas);
    }   
    

    /**
     * Text snapshot taken on each set_visible call, readable through getChaine_complete.
     */
    private String  chaine_complete="";
    /**
     * Field text captured at the start of the latest paint call.
     */
    private String text_before_eventkey = "";
    
	/**
	 * Layout runs only when the widget is visible, marked changed or to be redrawn, and the native
	 * view is not already shown; otherwise only the base paint runs. X positions build up from the
	 * left: a margin, then the icon, then the label, then the field.
	 */
	@Override
    public void paint(Canvas	canvas)
    {	
    	text_before_eventkey = inputBox.getText().toString();
		
		if (visible())
		{
			if ((_hasChanged || _redraw) && !inputBox.isShown())
		    {
			    int draw_x = 0;
				int draw_y = 0;
			
			    
			    // Example: absoluteX 100 with scaleX 2 starts the label at 108. A 30-pixel icon
			    // moves it to 138, and a 60-pixel label then puts the field at 198.
			    draw_x = absoluteX() + (int)(4*NOEView.scaleX);
 			    draw_y = absoluteY();
			    // draw icon				    
			    if (_icon != 0)
			    {
	    			NOEGraphics.drawImage(canvas, iconBitmap(),absoluteX(),absoluteY(), true);
	    			draw_x = draw_x + iconBitmap().getWidth();
	    		}
			    
			    // draw the label
			    Rect labelBounds = new Rect();
			    Paint textPaint = new Paint();
			    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			    textPaint.setTextSize(_font.getSize() );
			    textPaint.setTypeface(Typeface.create(_font.getFamily(), _font.getStyle()));
			    
			    textPaint.getTextBounds(_label, 0, _label.length(), labelBounds);
			    // Centres the label vertically in the widget; drawText uses the frame bottom as its
			    // baseline.
			    RectF textFrame = new RectF(draw_x, absoluteY() + absoluteHeight()/2 - labelBounds.height() /2 , draw_x+ labelBounds.width() +(int)(1*NOEView.scaleX) , absoluteY() + absoluteHeight()/2 - labelBounds.height() /2 +labelBounds.height());
				canvas.drawText(_label, textFrame.left, textFrame.bottom , textPaint);	
			    draw_x = draw_x +  labelBounds.width();
			    
			    // Field height is the widget height minus the bottom offset, raised to at least 20
			    // pixels.
			    int h_field = absoluteHeight() - Y_BOTTOM_OFFSET;	
				
			    if(h_field < 20){
			    	h_field=20;
			    }
	
				inputBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,_font.getSize());							
					
						
					FrameLayout layoutTab = (FrameLayout)MainActivity.mainActivity.findViewById(R.id.noeTabsView) ;

					
				// A view can have only one parent, so it is removed from its current parent before
				// being added to noeTabsView. This keeps repeated layout passes from failing on
				// the add.
				if(inputBox.getParent()!=null)
							   ((ViewGroup)inputBox.getParent()).removeView(inputBox); //TODO controler si suffisant
				
				if(password())
				{
					inputBox.setTransformationMethod(new MyPASSWORDTransformationMethod());
				}
					   layoutTab.addView(inputBox);
		        
			        
		        // Password fields are shifted right by 14*scaleX unless IPDSPManager reports
		        // isOXOContext(). The width below is computed from draw_x without that shift.
		        if (password() && !IPDSPManager.getInstance().isOXOContext())
		        	  inputBox.setX(draw_x +  (int)(14*NOEView.scaleX));
		        else 
		        	inputBox.setX(draw_x);
		        
		       
				inputBox.setY(draw_y);
								
		        ViewGroup.LayoutParams par = inputBox.getLayoutParams();
		        // Width runs from the field start to the widget's right edge minus X_OFFSET. In
		        // the example above, with absoluteWidth 400 the width is 500 - 198 - X_OFFSET.
		        par.width = absoluteX()+absoluteWidth()-draw_x - X_OFFSET;
			    par.height = h_field;
			    
				
			   
			  setAlignment();

			  
			  if(focus())inputBox.requestFocus();

		      inputBox.setVisibility(View.VISIBLE);
		    }
		   					  
		 }		 
	    
	    super.paint(canvas);
    }
  
	
	    
    @Override
    public	boolean propagateCodeEvt(char key)
	{
		if (focus())
	    {
	    	 clearCodeList();
	    	 
	    	 if (key < 0xE100)	// alpha num
		      {
		    	 addCode2List(key);
		      }
	    	 else
			 {

			  if (key == '\ue110')
			  {
			    addCode2List(key);
			  }
			  // multi-line box: keep the navigation keys
			  if(h()>1)
			  {
				  switch(key) {
					  case '\ue111':
					  case '\ue112':
					  case '\ue113':
					  case '\ue114':
				    	addCode2List(key);
			    		break;
				  }
			  }
			 }
	    	 
		  	return super.propagateCodeEvt(key);
		  }
	    return false;
	 }

		 
	 
	 
	 /**
	  * Appends the event's Unicode character while the text is shorter than the mask, or always
	  * when there is no mask. With mask "AA:AA" and text "12:3", one more character is accepted.
	  * _value then follows the field text.
	  */
	 @Override
	 public void onKeyEvent(KeyEvent key)
	 { 
		 if ( (mask().length() > 0 && mask().length() > inputBox.getText().length()) || mask().length() == 0)
		 {		
			inputBox.setText(inputBox.getText().toString() + (char) key.getUnicodeChar ( ));		
			_value=inputBox.getText().toString();
			set_hasChanged( true  );
			inputBox.invalidate();
		 }
	 }
	
	 
	 
	 
	 
	 @Override
	 public void onCodeEvent(char key) { 
		 
		 if (key < 0xE100)	// Alphanum 
		 {	
			 if(isAnAppointment() && inputBox.getText().toString().equals(APPOINTMENT_HINT)) inputBox.setText("");
			 if (key == '\r' || key == '\b')
			 {				 
				 // '\r' is a Validation event
				 if (key == '\r')
				 {					 
					 if (inputBox.getText().length() > 0)
					    IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_INPUTBOX, (short)get_objectid(), (byte)0, value().replace("\n", " "), 0, NOEView.context.getRoutingCode());
				 }
					
				 // '\b' removes the last character
				 else if (key == '\b')
				 {
					 if (inputBox.getText().length() > 0)
				     {
						String text = inputBox.getText().toString();
					    inputBox.setText(text.substring(0,text.length()-1));					    
					    _value=inputBox.getText().toString();
					    set_hasChanged( true  );
						inputBox.invalidate();
					 }
				 }
			 }
			 else if ( (mask().length() > 0 && mask().length() > inputBox.getText().length()) || mask().length() == 0)
			 {  			    		 			  			    	
				  	// _value is read back from the field after the append, so it holds what the
				  	// view accepted under its length filter.
				  	String	text= inputBox.getText().toString() + key;
				  	
				  	inputBox.setText("");
				  	inputBox.append(text);
				  	_value=inputBox.getText().toString();
					set_hasChanged( true  );
					inputBox.invalidate();
			 }
		}
		else
		{	
			// '\ue110' is a Validation event
			if (key == '\ue110')
			{
				if (inputBox.getText().length() > 0)
					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_INPUTBOX, (short)get_objectid(), (byte)0, value().replace("\n", " "), 0, NOEView.context.getRoutingCode());	
				else if (isAnAppointment())
					IPDSPNative.pcmmNoeSndNotify(IPDSPManager.getInstance().myPcmm, NOEView.OPCODE_EVT_INPUTBOX, (short)get_objectid(), (byte)0, APPOINTMENT_HINT, 0, NOEView.context.getRoutingCode());
			}
		}					 
	 }
	 
	 
	 
	/**
	 * True only for the mask "AA:AA" compared ignoring case, so "aa:aa" counts too.
	 */
	public  	boolean isAnAppointment()
	{
		if (_mask.equalsIgnoreCase("AA:AA"))	{ return true;}
		return false;
	}
    

    
	/**
	 * Unknown _halign values fall through to left gravity. paint calls this on every layout pass.
	 */
	public	void setAlignment()
	{
		switch (_halign)
      		{
      			case ALIGN_CENTER : inputBox.setGravity (Gravity.CENTER);    		    
      			break;
      			
      			case ALIGN_RIGHT : inputBox.setGravity (Gravity.RIGHT);
      			break;

      			default :	inputBox.setGravity (Gravity.LEFT);
      			break;
      		}
	}    	
	
	
	/**
	 * The height is stored and marked changed only when it differs, but single-line mode is
	 * recomputed on every call. For grids 0 and 1, dy is the row pitch taken from _rowMapType1.
	 */
	@Override	   
    public	void set_h(short	value)
	{
		   if ((_h != value))
		   {
			   _h = value;
			   set_hasChanged( true);
		   }
		   
		   int h_field = absoluteHeight() - Y_BOTTOM_OFFSET;		   
		   int dy=0;		
			
		 	switch (grid())
		    {	
		    	case 0:
		    		dy= _rowMapType1[3] - _rowMapType1[2];
				    break;
		    	case 1:
		    		dy= _rowMapType1[3] - _rowMapType1[2];
			    break;
		    }
		  
		    // Integer division: a 30-pixel field with a 25-pixel pitch gives 1, so the field stays
		    // single-line when _h is at most 1. A 50-pixel field gives 2 and allows several lines.
		    if((_h <= 1) && (h_field/dy <= 1))
				{
		    		inputBox.setSingleLine(true);			  
				}
			else{
					inputBox.setSingleLine(false);
				}
	
		
	}

}
