/*
 * Holds the settings for saving one bitmap: target width and height, compression format and
 * quality, destination directory and file name, and a callback. The constructor sets every field
 * and each getter returns its field unchanged.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapSaveOptions
{
	  public int width, height;

	  public Bitmap.CompressFormat format;

	  /**
	   * Stored as given; nothing here checks its range.
	   */
	  public int quality;

	  public String directory, fileName;

	  /**
	   * Kept for whatever code performs the save; nothing in this class invokes it.
	   */
	  public SaveCallback listener;
	  
	  public BitmapSaveOptions(int width, int height, Bitmap.CompressFormat format, int quality,
	      String directory, String fileName, SaveCallback listener)
	  {
	    super();
	    this.width = width;
	    this.height = height;
	    this.format = format;
	    this.quality = quality;
	    this.directory = directory;
	    this.fileName = fileName;
	    this.listener = listener;
	  }

	  public Bitmap.CompressFormat getFormat()
	  {
	    return this.format;
	  }

	  public int getQuality()
	  {
	    return this.quality;
	  }

	  public SaveCallback getListener()
	  {
	    return this.listener;
	  }

	  public String getDirectory()
	  {
	    return this.directory;
	  }

	  public String getFileName()
	  {
	    return this.fileName;
	  }

	  public int getWidth()
	  {
	    return this.width;
	  }

	  public int getHeight()
	  {
	    return this.height;
	  }

}
