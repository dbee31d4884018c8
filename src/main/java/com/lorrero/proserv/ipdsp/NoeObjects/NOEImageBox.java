/*
 * Shows a picture in a box, taken either from inline data or from a file path held as the URI,
 * scaled from a 320 by 240 layout to the view size, centred and clipped to the box. When size is
 * above zero, paint writes the data to a cache file named by object id and format, decodes it and,
 * if that works, draws it and deletes the file. Otherwise paint starts a background task on the
 * URI path; when it finishes it stores the bitmap, marks the box changed and refreshes the screen,
 * so a later paint draws the stored image. Each drawn rectangle is kept in imageArea for hide.
 */
package com.lorrero.proserv.ipdsp.NoeObjects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.lorrero.proserv.ipdsp.AppObjects.NOEGraphics;
import com.lorrero.proserv.ipdsp.NOEView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class NOEImageBox extends NOEWidget
{
	public final byte PNG = 0;
	public final byte JPEG = 1;
	public final byte NGG = 2;
	
	protected byte _format;
	public byte format() { return _format; }
	/**
	 * Codes other than PNG, JPEG and NGG leave the format unchanged.
	 */
	public void set_format(byte format) { 
		if(format == PNG || format == JPEG || format == NGG){
			_format = format;
		}
	}
	
	public long _size;
	public long size() { return _size; }
	public void set_size(long size) { _size = size; }
	
	public String _data;
	public String data() { return _data; }
	public void set_data(String data) { _data = data; }
	
	public String _append;
	public String append() { return _append; }
	public void set_append(String append) { _append = append; }
	
	public String _uri;
	public String uri() { return _uri; }
	/**
	 * The argument must be non-null since equals is called on it; setting the same URI again keeps
	 * the loaded picture and task.
	 */
	public void set_uri(String uri) {
		// A new URI loads its picture again, with a new task since a task runs once.
		if (!uri.equals(_uri)) {
			image = null;
			task = new LoadImageTask();
			task.setImageBox(this);
		}
		_uri = uri;
	}
	
	/**
	 * Decodes a picture file off the UI thread; if several paths are given, only the last one's
	 * result is returned.
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		NOEImageBox imageBox = null;

		@Override
		protected Bitmap doInBackground(String... urls) {

			Bitmap result = null;
		
			for (String url : urls) {

				// load the image
				
				result = downloadImage(url);

			}

			return result;

		}

		// store the loaded image and refresh the screen
		
		@Override
		protected void onPostExecute(Bitmap result) {
			
			// Runs on the UI thread after the decode; a null result leaves image null, so the next
			// paint with that URI starts loading again.
			image = result;
			imageBox.set_hasChanged(true);
			NOEView.screen.Refresh();

		}

		public void setImageBox(NOEImageBox imageBox){
			
			this.imageBox = imageBox;
		}
		
		// read the image file
		
		private Bitmap downloadImage(String urlimage) {

			 // A missing or unreadable file is caught here and yields null.
			 Bitmap result = null;

			try {

				FileInputStream is = new FileInputStream(urlimage);
				
				BufferedInputStream buff = new BufferedInputStream(is);
				
				result = BitmapFactory.decodeStream(buff);
				
				is.close();
				
				buff.close();
			}
			
			catch (Exception e) {				
			
			}
			
			return result;

		}
	}
	
	/**
	 * Rectangle of the last drawn picture, read by hide; it stays empty until a picture is drawn.
	 */
	protected Rect imageArea = new Rect(0,0,0,0);
	
	
	public NOEImageBox(int objectid, int anchorid) {

		super(objectid, anchorid);
 	
		_cycling_time= 10;
		
		image = null;
		
		_format = PNG;
		_size = 0;
		_uri = "";
		
		task = new LoadImageTask();// AsyncTask is one shot / recall the task needs to be created
		task.setImageBox(this);
		
    }


    @Override public void hide(Canvas g) {
		
		if(painted) {
			
			container().drawBackground(g, imageArea);
			
			super.hide(g);
		}
	}

    LoadImageTask task = null; 
	public Bitmap image = null ;

    @Override public void paint(Canvas g) {
			
		if(_visible) {
			
			if(_hasChanged || _redraw) {
								
				if(size() > 0) {
					
					// The temporary file is written in the app's cache folder and keyed by object
					// id, so boxes with different ids do not overwrite each other's files.
					String filename =new File(NOEGraphics.ctx.getCacheDir(), "temp"+new Integer(get_objectid()).toString()).getPath();
					String file = null;
					
					// The extension follows the format, and any unlisted code falls back to .png.
					switch(format()) { 
					
						case JPEG:
							file = filename+".jpg";
						break;
						
						case NGG:
							file = filename+".ngg";
						break;
						
						case PNG: // PNG
						default:
							file = filename+".png";     
						break;
					}
					
					 try {
						 
						 	FileOutputStream file_data = new FileOutputStream(file);
						 	
						 	byte[] data = new byte[(int)size()];
						 	
							// Writes the first size bytes of the data string's encoded bytes; if
							// size exceeds that length the write throws and the catch below skips
							// drawing.
							file_data.write(data().getBytes(),0,(int)size());
							file_data.close();
							
							image = BitmapFactory.decodeFile(file);
							
							if(image != null){
								
			    				// The picture is scaled by VIEW_WIDE/320; if half its scaled width
			    				// fits in half the box it is centred, else it starts at the box's
			    				// left. E.g. box x 0, width 640, VIEW_WIDE 640 and a 100-wide
			    				// image scale to 200, so left is 320 - 100 = 220.
			    				imageArea.left = (absoluteWidth() / 2 > ((image.getWidth()* NOEView.VIEW_WIDE / 320) / 2)? (absoluteX() + absoluteWidth() / 2) - ((image.getWidth()* NOEView.VIEW_WIDE / 320) / 2) : (absoluteX()));	    				
								// Vertically it is centred in the box height less 6 and moved down
								// 1, or else placed 1 pixel below the top.
								imageArea.top = ((absoluteHeight() - 6) / 2) + 1 > ((image.getHeight() * NOEView.VIEW_HEIGHT / 240) / 2 ) ? absoluteY() + 1 + (absoluteHeight() - 6) / 2 - ((image.getHeight() * NOEView.VIEW_HEIGHT / 240) / 2) : absoluteY() + 1 ;				
								// right and bottom are the edges: left or top plus the scaled size,
								// clipped to the box.
								imageArea.right = imageArea.left + ((image.getWidth() * NOEView.VIEW_WIDE / 320 <= absoluteWidth()) ? image.getWidth() * NOEView.VIEW_WIDE / 320 : absoluteWidth());
								imageArea.bottom = imageArea.top + ((image.getHeight() * NOEView.VIEW_HEIGHT / 240 <= absoluteHeight()) ? image.getHeight() * NOEView.VIEW_HEIGHT / 240 : absoluteHeight());
								
								NOEGraphics.drawImage(g, image, imageArea.left, imageArea.top, imageArea.width(), imageArea.height(), false);
							 	
							 	// The file is deleted only after a successful decode.
							 	File old_file = new File(file);
							 	old_file.delete();
							}
							
						}
								 	
					 	catch (Exception e) { }
					
				}else if (uri() != "") {
					
					
					if(image == null){
						
						try {
							
							// execute returns at once, so image is normally still null here; the
							// picture appears after onPostExecute marks the box changed and
							// refreshes the screen.
							task.execute(uri());
							
							if(image != null){

								imageArea.left = (absoluteWidth() / 2 > ((image.getWidth()* NOEView.VIEW_WIDE / 320) / 2)? (absoluteX() + absoluteWidth() / 2) - ((image.getWidth()* NOEView.VIEW_WIDE / 320) / 2) : (absoluteX()));	    				
								imageArea.top = ((absoluteHeight() - 6) / 2) + 1 > ((image.getHeight() * NOEView.VIEW_HEIGHT / 240) / 2 ) ? absoluteY() + 1 + (absoluteHeight() - 6) / 2 - ((image.getHeight() * NOEView.VIEW_HEIGHT / 240) / 2) : absoluteY() + 1 ;				
								imageArea.right = imageArea.left + ((image.getWidth() * NOEView.VIEW_WIDE / 320 <= absoluteWidth()) ? image.getWidth() * NOEView.VIEW_WIDE / 320 : absoluteWidth());
								imageArea.bottom = imageArea.top + ((image.getHeight() * NOEView.VIEW_HEIGHT / 240 <= absoluteHeight()) ? image.getHeight() * NOEView.VIEW_HEIGHT / 240 : absoluteHeight());

								NOEGraphics.drawImage(g, image, imageArea.left, imageArea.top, imageArea.width(), imageArea.height(), false);
							}
							
						}catch (Exception e) { }
						
					} else{
						// Set the area for hiding later with the manager.
						imageArea.left = (absoluteWidth() / 2 > ((image.getWidth()* NOEView.VIEW_WIDE / 320) / 2)? (absoluteX() + absoluteWidth() / 2) - ((image.getWidth()* NOEView.VIEW_WIDE / 320) / 2) : (absoluteX()));	    				
						imageArea.top = ((absoluteHeight() - 6) / 2) + 1 > ((image.getHeight() * NOEView.VIEW_HEIGHT / 240) / 2 ) ? absoluteY() + 1 + (absoluteHeight() - 6) / 2 - ((image.getHeight() * NOEView.VIEW_HEIGHT / 240) / 2) : absoluteY() + 1 ;				
						imageArea.right = imageArea.left + ((image.getWidth() * NOEView.VIEW_WIDE / 320 <= absoluteWidth()) ? image.getWidth() * NOEView.VIEW_WIDE / 320 : absoluteWidth());
						imageArea.bottom = imageArea.top + ((image.getHeight() * NOEView.VIEW_HEIGHT / 240 <= absoluteHeight()) ? image.getHeight() * NOEView.VIEW_HEIGHT / 240 : absoluteHeight());
						
						NOEGraphics.drawImage(g, image, imageArea.left, imageArea.top, imageArea.width(), imageArea.height(), false);
					}
					
				}
				
			}
			
		}
		
	// The base paint runs on every call, whatever the visibility or change state.
	super.paint(g);	
	}
    
	
    @Override public void Dispose() {
		
    	image = null;
		// cancel(false) lets a running decode finish but stops onPostExecute from being called.
		task.cancel(false);
		super.Dispose();
		
    }
}
