package com.lorrero.proserv.ipdsp;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.util.LinkedList;
import java.util.List;

public class BmpLoader {
	public static LruCache<String, Bitmap> mMemoryCache; // BMPs stored in memory
	public static List<String> bmpKeys = new LinkedList<String>();
	
	public static void init()
	{
		if(mMemoryCache ==null) {
			// The cache is measured in kilobytes, each BMP by its own size.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			final int cacheSize = maxMemory / 8;  	// Associate a LRU cache to BMPs, capacity (in kilobytes) taken from 1/8th of the
			// available memory value of the application.
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};
		}
	}
	
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		addBitmapToMemoryCache(key, bitmap, false);
	}
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap, boolean temporary) {
		// An existing key is never replaced, and a duplicate temporary key is not added to bmpKeys
		// twice.
		if (getBitmapFromMemCache(key) == null) { 
			mMemoryCache.put(key, bitmap);
			if(temporary) 
				bmpKeys.add(key);
		}
	}	
	public static Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
	public static void clear() {
		// Walks backward so removing by index does not shift the items still to visit; only
		// temporary bitmaps are recycled, and one already evicted is skipped.
		for(int i=bmpKeys.size()-1 ; i>=0 ; i--) {
			String key = bmpKeys.get(i);
			if (mMemoryCache.get(key) != null) mMemoryCache.get(key).recycle();
			mMemoryCache.remove(key);
			bmpKeys.remove(i);
			Log.v("BmpCache", "CLEAR " + key);
		}
	}
}
