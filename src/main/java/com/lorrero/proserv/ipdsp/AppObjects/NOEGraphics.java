/*
 * Loads drawable resources by short name, scales them to the current screen, caches them, and
 * draws bitmaps onto a Canvas. The public getters delegate to getNewImage, getNewSkin or
 * getNewIcon, which check the memory cache keyed by the name, resolve the name to a resource id
 * through getResourceId, then decode, scale and store the result. The static ctx must be set
 * before any load, since resolving and decoding use it. Integer icon ids are turned into
 * zero-padded names before taking the same path.
 */
package com.lorrero.proserv.ipdsp.AppObjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.lorrero.proserv.ipdsp.BmpLoader;
import com.lorrero.proserv.ipdsp.NOEView;
import com.lorrero.proserv.ipdsp.R;
import com.lorrero.proserv.ipdsp.SkinParams;

public class NOEGraphics
{
	/**
	 * Used for resource lookup and decoding; nothing in this class assigns it.
	 */
	static public Context ctx;
    /**
     * Only the two fixed names are matched ignoring case; the prefix tests are case-sensitive. For
     * example "sbar_top" becomes "skin_new_sbar_top" and "042" becomes "icon_d_042". getIdentifier
     * returns 0 when no such drawable exists.
     */
    static int getResourceId(String img)
    {
        if (img.compareToIgnoreCase("homebar") == 0) {
            return R.drawable.img_d_homebar;
        }
        if (img.compareToIgnoreCase("border1") == 0) {
            return R.drawable.skin_new_border1;
        }
        
        // skin_new_ is for skin
        if (img.startsWith("sbar_") || img.startsWith("cct_"))
        {
        	img = "skin_new_" + img;
        	return ctx.getResources().getIdentifier(img, "drawable", ctx.getPackageName());
        }
        // icon_d_ is for icons
        else
        {
        	img = "icon_d_" + img;
        	return ctx.getResources().getIdentifier(img, "drawable", ctx.getPackageName());
        }
    }
    
    public static Bitmap getNewImage(String img)
    {
    	Bitmap bt;
    	
    	// Search in the cache first.
    	bt = BmpLoader.getBitmapFromMemCache(img);
    	
    	if (bt == null)
    	{
    		int id = getResourceId(img);
	
	    	BitmapFactory.Options options = new BitmapFactory.Options();
	        // Disables density scaling, so the only scaling applied is by scaleX_320 and
	        // scaleY_240.
	        options.inScaled = false;
	        bt = BitmapFactory.decodeResource(ctx.getResources(), id, options);
	        // A failed decode, such as for id 0, yields a 100x100 placeholder, which is then
	        // scaled and cached under the same name, so later calls return it without decoding
	        // again.
	        if (bt == null) {
	            bt = Bitmap.createBitmap(100, 100, Bitmap.Config.ALPHA_8);
	        }
	        // For example, a 40-pixel-wide bitmap with scaleX_320 of 1.5 becomes 60 wide; the cast
	        // truncates fractions.
	        bt = Bitmap.createScaledBitmap(bt, (int) (bt.getWidth() * NOEView.scaleX_320), (int) (bt.getHeight() * NOEView.scaleY_240), true);
	        
	        // Add it to cache memory
	        BmpLoader.addBitmapToMemoryCache(img, bt, true);
    	}
    	
    	return bt;
    }
    
    /**
     * Follows the same steps as getNewImage and uses the same cache, so one name gives the same
     * cached bitmap through either method.
     */
    public static Bitmap getNewSkin(String img)
    {
        // Search in the cache first.
    	Bitmap bt;
    	bt = BmpLoader.getBitmapFromMemCache(img);
    	
    	if (bt == null)
    	{
    		int id = getResourceId(img);
    		
	    	BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inScaled = false;
	    	bt = BitmapFactory.decodeResource(ctx.getResources(), id, options);
	    	if (bt == null) {
	            bt = Bitmap.createBitmap(100, 100, Bitmap.Config.ALPHA_8);
	        }
	        bt = Bitmap.createScaledBitmap(bt, (int) (bt.getWidth() * NOEView.scaleX_320), (int) (bt.getHeight() * NOEView.scaleY_240), true);
	        
	        BmpLoader.addBitmapToMemoryCache(img, bt, true);
    	}
    	
    	return bt;
    }
    
    public static Bitmap getNewIcon(String icon)
   	{
    	// Search in the cache first.
    	Bitmap bt = BmpLoader.getBitmapFromMemCache(icon);
   		if (bt == null)
   		{
   			int id = getResourceId(icon);
   			// This density-scaled decode supplies the pixels that are later resized.
   			bt = BitmapFactory.decodeResource(ctx.getResources(), id); // Default decode, density-scaled.
	   		if (bt == null)
	   		{
	   			bt = Bitmap.createBitmap(100, 100, Bitmap.Config.ALPHA_8);
	   		}
	   		else
	   		{
		   		BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inScaled = false; // getting unscaled version of the image
		        // The unscaled decode is used only for its width and height.
		        Bitmap unscaled = BitmapFactory.decodeResource(ctx.getResources(), id, options); // used for its dimensions
		        
		        Log.v("getIcon", "getNewIcon " + "icon_d_" + icon);
		        // Target size is the unscaled size times the screen size, the icon ratio and 1.3;
		        // for example 32 × 0.5 × 1.3 = 20.8 gives 20. If either side truncates to zero or
		        // less, a placeholder is cached instead.
		        if ((int) (unscaled.getWidth() * (SkinParams.noeWidth * NOEView.iconRatioWidth) * 1.3) <= 0
		        		|| (int) (unscaled.getHeight() * (SkinParams.noeHeight * NOEView.iconRatioHeight) * 1.3) <= 0)
		        {
		        	Log.v("getIcon", "getNewIcon avoid exception(width and height must be > 0) for " + "icon_d_" + icon);
		        	bt = Bitmap.createBitmap(100, 100, Bitmap.Config.ALPHA_8);
		        }
		        else
		        {
			        // Now, we scale the image.
			        bt = Bitmap.createScaledBitmap(bt,
			            (int)(unscaled.getWidth() * (SkinParams.noeWidth * NOEView.iconRatioWidth) * 1.3),
			            (int)(unscaled.getHeight() * (SkinParams.noeHeight * NOEView.iconRatioHeight) * 1.3), true);
		        }
	   		}
	   		
	   		Log.v("getIcon", "end of getNewIcon");
	   		
	   		BmpLoader.addBitmapToMemoryCache(icon, bt, true);
   		}
   		
   		return bt;
     }
    
    public static Bitmap getImage(String img)
    {
        return getNewImage(img);
    }
    
    public static Bitmap getSkin(String skin)
    {
        return getNewSkin(skin);
    }
    
    public static Bitmap getIcon(String icon)
    {
        return getNewIcon(icon);
    }
    
    public static Bitmap getIcon_Aom(int id)
    {
        // Pads to three digits: 7 becomes "007", 42 becomes "042", and 123 stays unchanged.
        String number = new Integer(id).toString();
        if ( number.length() == 1 )
        {
            number = "00" + number;
        }
        else if ( number.length() == 2 )
        {
            number = "0" + number;
        }
        
        return getIcon(number);
    }
    
    public static Bitmap getIcon(int id)
    {
    	// Ids from 32768 up are offsets. An offset of 505 gives "505_506", and an offset of 3
    	// gives "003". This branch does no availability check.
    	if ( id >= 32768)
        {
            int offset = id - 32768;
            String number = new Integer(offset).toString();
            String nextNumber = new Integer(offset + 1).toString();
            if ( number.length() == 1 )
            {
                number = "00" + number;
            }
            else if ( number.length() == 2 )
            {
                number = "0" + number;
            }
            
            if ((offset) >= 500)
            {
            	number = number + "_" + nextNumber;
            }
            return getIcon(number);
        }
        else
        {
            String number = new Integer(id).toString();
            
            if ( number.length() == 1 )
            {
                number = "00" + number;
            }
            else if ( number.length() == 2 )
            {
                number = "0" + number;
            }
            // Below 32768, an icon with no drawable falls back to "500_501".
            if (isIconAvailable(number)){
            	return getIcon(number);
            }
            else
            {
            	return getIcon("500_501");
            }
            
        }
    }
    
    /**
     * returns true if icon is available
     */
    public static Boolean isIconAvailable(String icon)
    {
    	// A nonzero id means a drawable was found. The two fixed names always resolve.
    	int id = getResourceId(icon);
    	
    	if (id != 0)
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    /**
	 * Draw the picture in parameters into the rectangle (x, y, nW, nH).
	 * if transp = true, the target area is cleared before the picture is drawn.
	 * */
    public static void drawImage( Canvas g, Bitmap img, int x, int y, int nW, int nH, boolean transp ) {
        Bitmap origBmp = Bitmap.createBitmap(img);
        // The draws use a mutable ARGB_8888 copy rather than the passed bitmap.
        Bitmap aTempBmp = origBmp.copy(Bitmap.Config.ARGB_8888, true);   
        if(transp)
        {
        	Paint paintTransparent = new Paint();
        	// CLEAR erases the destination pixels under the target rectangle. The second draw then
        	// paints the bitmap over the cleared area, so earlier content does not show through
        	// its transparent parts.
        	paintTransparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        	g.drawBitmap(aTempBmp, 
            		 new Rect(0,0,aTempBmp.getWidth(), aTempBmp.getHeight()), 
            		 new Rect(x,y, nW + x, nH + y), 
            		 paintTransparent);

        	g.drawBitmap(aTempBmp, 
            		 new Rect(0,0,aTempBmp.getWidth(), aTempBmp.getHeight()), 
            		 new Rect(x,y, nW + x, nH + y), 
            		 null);
        }
        else
        {
        	 // A null source rectangle takes the whole bitmap, which is stretched to nW by nH.
        	 g.drawBitmap(aTempBmp, null, new Rect(x,y, nW + x, nH + y), null);
        }

    }
    
    public static void drawImage( Canvas g, Bitmap img, int x, int y, boolean transp ) {
    	// Draws at the bitmap's own size.
    	NOEGraphics.drawImage(g,img,x,y, img.getWidth(),img.getHeight(), transp);
    }
    
	public static void drawRetinaBackground(Canvas g, int x, int y, int w, int h, boolean optimized)
	{
		  if (w > 0 && h > 0)
		  {
			  Paint paintTransparent = new Paint();
			  paintTransparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			  
			  // Sets the rectangle to fully transparent; the guard skips empty or negative sizes.
			  g.drawRect(new Rect(x,y, w + x, h + y), paintTransparent);
		  }
	}
}
