/*
 * Implements a widget that holds child widgets in a Vector whose index 0 is the top of the stack.
 * New children, and children that become visible, are moved to the front. Key, code and mouse
 * events go to visible children from front to back and stop at the first that handles them, before
 * the container's own handling. paint draws from back to front, so the front child ends up on top.
 * Changed and redraw flags cascade to every child whenever the container's own flag flips.
 * spreadPaint overrides the children's x to lay them out side by side.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Canvas;
import android.view.KeyEvent;

import com.lorrero.proserv.ipdsp.NOEView;

import java.util.Vector;

public class NOEContainer extends NOEWidget
{
	public short _vsplit =0;

	public int _lastInputBoxFocused = 0;

	public short vsplit()
	{
		return _vsplit;
	}

	/**
	 * Values outside 0..9 keep the old split, but the container is marked changed in every case.
	 */
	public void set_vsplit(byte value)
	{
		//split between 0, 1, 2, 3,4, 5, 6, 7, 8, 9
		if (value>=0 && value<=9)
		{
			_vsplit=value;
		}

		_hasChanged=true;
	}

	public Object childrenLock ;

	//properties
	public Vector _children = new Vector() ;

	@Override
	public boolean hasChanged()
	{
		return  _hasChanged ;
	}

	@Override
	public void set_hasChanged(boolean value)
	{

		// Children are updated only when the container's own flag flips, so setting the current
		// value again leaves them untouched.
		if (_hasChanged != value)
		{
			_hasChanged = value ;
			for (int i =0; i < _children.size(); i++ ) {
				( (NOEWidget) _children.get(i)).set_hasChanged(value);
			}
		}
	}



	@Override
	public boolean visible() {
		return _visible;
	}

	@Override
	public void set_visible(boolean value) {
		if(_visible != value)
		{
			_visible = value;
			if(_visible){
				this.set_redraw(true);
				// The screen object is skipped; any other container tells its parent, which moves
				// it to the front.
				if(this._objectid != NOEView.SCREEN_OBJECTID)
					this.container().notifyVisibilityEvt(this) ;
			}else
				visibilityDate = 0;
		}
	}

	@Override
	public boolean redraw(){
		return _redraw;
	}

	@Override
	public void set_redraw(boolean value) {
		if (_redraw != value)
		{
			_redraw = value;
			for(int i =0; i < _children.size(); i++)
				( (NOEWidget) _children.get(i)).set_redraw(value);
		}
	}

	//Nb InputBox Widgets in this container
	public int nbInputBoxWidgets()
	{
		int vectorsize = _children.size();
		int result = 0;
		for(int i=0; i < vectorsize; i++)
		{
			if( _children.get(i) instanceof NOEInputBox )
				result ++;
		}
		return result;
	}



	//methods
	public void addChild(NOEWidget w) {
		System.out.println("ADDCHILD START:"+w.get_objectid()+"LEN CHILDREN="+_children.size()+" the container is :"+this.get_objectid());
		// Inserting at index 0 makes the newest child first to get events and last to be painted.
		_children.add(0,  w) ;
		System.out.println("ADDCHILD END:"+w.get_objectid()+"LEN CHILDREN="+_children.size()+" the container is :"+this.get_objectid());

	}

	public void deleteChild(NOEWidget w) {


		_children.remove(w) ;

	}

	//methods
	public void disposeChildren() {



		// The loop keeps disposing index 0, so each child's Dispose must take it out of _children
		// or the loop never ends.
		while(_children.size() > 0)
		{
			( (NOEWidget) _children.get(0)).Dispose() ;
		}
		_children.clear();

	}

	@Override
	public void Dispose() {
		// Children are disposed before the container itself.
		disposeChildren() ;
		super.Dispose();
	}

	/**
	 * Removing before adding keeps a single entry for w, now at the front.
	 */
	public void notifyVisibilityEvt(NOEWidget w) {
		_children.remove(w) ;
		_children.add(0, w) ;
	}

	//events
	@Override
	public boolean propagateKeyEvt(KeyEvent key) {

		int vectorsize = _children.size();

		for(int i=0; i < vectorsize; i++)
		{
			NOEWidget child = (NOEWidget)_children.get(i);
			// Hidden children are skipped, so the event goes on to the next child.
			if(child.visible() == false ) continue ;


			if ( child.propagateKeyEvt(key) == true)
				return true ;
		}

		return super.propagateKeyEvt(key);

	}



	@Override
	public boolean propagateCodeEvt(char key) {
		int vectorsize = _children.size();

		for(int i=0; i < vectorsize; i++)
		{
			NOEWidget child = (NOEWidget)_children.get(i);
			if(child.visible() == false ) continue ;
			if ( child.propagateCodeEvt(key) == true)
				return true ;
		}
		return super.propagateCodeEvt(key);
	}

	@Override
	public boolean propagateMouseEvt(int x, int y, boolean touchdown) {

		int vectorsize = _children.size();

		for(int i=0; i < vectorsize; i++)
		{
			NOEWidget child = (NOEWidget)_children.get(i);
			if(child.visible() == false ) continue ;
			if ( child.propagateMouseEvt(x,y,touchdown) == true)
				return true ;
		}

		return super.propagateMouseEvt(x,y,touchdown);
	}

	@Override
	public void paint(Canvas g) {
		if(this.visible()) {
			try {
				int vectorsize = _children.size();


				// Painting from the back makes index 0 the topmost child.
				for ( int i =0; i < vectorsize; i++ ) {
					( (NOEWidget) _children.get(vectorsize-i-1)).paint(g);
				}
			}
			catch (Exception ex) {
				// A failing child is logged and the container's own paint still runs.
				System.out.println("Exception = "+ex.getMessage());
				ex.printStackTrace();
			}
			super.paint(g);
		}
		else {

			this.hide(g);
		}
	}

	@Override
	public void hide(Canvas g) {
		try {
			for ( int i =0; i < _children.size(); i++ ) {
				( (NOEWidget) _children.get(i)).hide(g);
			}
		}
		catch (Exception ex) {
		}
		super.hide(g);
	}


	/**
	 * Children are placed left to right, from the back of the vector, each at the running x, which
	 * then grows by its width. An icon box after the first is placed at a separate cursor. That
	 * cursor advances only for visible icon boxes with a nonzero icon, so empty ones leave no gap.
	 * With three icon boxes of width 2 where the second has no icon, they land at 0, 2 and 2.
	 */
	public void spreadPaint(Canvas g)
	{
		if(_visible) {
			try {

				//paint each widget taking children width into account
				byte childrenX =0;
				int vectorsize = _children.size();
				byte childrenX_FixedIconicIcons = 0;
				int child=0 ;
				NOEWidget graphicalObjectinList = null ;

				for(int i =0; i < vectorsize; i++)
				{

					graphicalObjectinList = (NOEWidget) _children.get(vectorsize-i-1) ;
					//set last fixed / iconic icon X position to current position (for displaying the next only if there is an icon
					if (graphicalObjectinList instanceof NOEIconBox)
					{
						child++ ;
						if(child == 1) {
							graphicalObjectinList.set_x((short)childrenX);
							childrenX_FixedIconicIcons = childrenX ;

						}else {
							graphicalObjectinList.set_x((short)childrenX_FixedIconicIcons);

						}
						graphicalObjectinList.paint(g);
						if (graphicalObjectinList.visible()==true && graphicalObjectinList.get_icon() != 0){
							childrenX_FixedIconicIcons+=graphicalObjectinList.w() ;
						}

					}
					else {
						graphicalObjectinList.set_x((short)childrenX);
						graphicalObjectinList.paint(g);
					}

					childrenX += graphicalObjectinList.w() ;

					//calc new x for children paint + corresponding max width (childrenX)
				}
			} catch (Exception e) {

			}
			// The flags are cleared even when a child threw, because the exception is swallowed
			// above.
			this.set_hasChanged(false) ;
			this.set_redraw(false);
			this.painted = true ;

		}
		else {
			this.hide(g);

		}

	}

	//class init
	public NOEContainer(int objectid,  int anchorid) {
		//init object reference
		super( objectid,  anchorid);
	}

}
