/*
 * Base for NOE objects, holding the object id given at construction.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

public abstract  class	NOEObject
{

    protected	int	_objectid;
    
    
	public	int	get_objectid()
    {
        return _objectid;
    }



	public	NOEObject(int objectid)
        {
    		_objectid = objectid;
        }
}
