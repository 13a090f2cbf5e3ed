/*
 * Mutable, cloneable set of export settings with defaults: buffer size 8, limit and maxLength -1,
 * caching on, progress shown, verbose off, and the default time zone read at construction. Most
 * setters store values as given; only the output directory is normalized, and the String password
 * is converted to a char array.
 */
package unnamed;

import java.util.TimeZone;

public class ExportConfig implements Cloneable
{
	public String outputDir;

	/**
	 * Kept as a char array; the String setter converts to one.
	 */
	public char[] password;

	public int bufferSize = 8;

	public boolean compressed;

	public int retryCount;

	public TimeZone timeZone;

	public boolean verbose = false;

	public boolean showProgress;

	public boolean cacheEnabled = true;

	public String encoding;

	public int width;

	public int limit = -1;

	public String fileName;

	public int maxLength = -1;

	public ExportConfig()
	{
		super();
		showProgress = true;
		// Read once, when the object is built.
		timeZone = TimeZone.getDefault();
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public boolean isCacheEnabled()
	{
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean cacheEnabled)
	{
		this.cacheEnabled = cacheEnabled;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public char[] getPassword()
	{
		return password;
	}

	public void setPassword(char[] password)
	{
		this.password = password;
	}

	public int getBufferSize()
	{
		return bufferSize;
	}

	public void setBufferSize(int bufferSize)
	{
		this.bufferSize = bufferSize;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone)
	{
		this.timeZone = timeZone;
	}

	public boolean isVerbose()
	{
		return verbose;
	}

	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}

	public boolean isShowProgress()
	{
		return showProgress;
	}

	public void setShowProgress(boolean showProgress)
	{
		this.showProgress = showProgress;
	}

	public String getOutputDir()
	{
		return outputDir;
	}

	public void setOutputDir(String outputDir)
	{
		// When StringUtil.isNotEmpty accepts the path and it ends in neither slash,
		// FileUtil.FILE_SEPARATOR is appended. Then the regex \\\\, which matches one literal
		// backslash, turns every backslash into /, so a\b becomes a/b followed by the separator,
		// itself turned to / if it was a backslash. Any other input is stored unchanged.
		if (StringUtil.isNotEmpty(outputDir))
		{
			if (!outputDir.endsWith("\\") && !outputDir.endsWith("/")) outputDir += FileUtil.FILE_SEPARATOR;
			outputDir = outputDir.replaceAll("\\\\", "/");
		}
		this.outputDir = outputDir;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	public void setPassword(String password)
	{
		// A null String is ignored and any password already set is kept, whereas the char[] setter
		// would store null.
		if (password == null) return;
		setPassword(password.toCharArray());
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone makes a shallow copy, so the clone shares the password array and the
		// TimeZone object with the original.
		return super.clone();
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public boolean isCompressed()
	{
		return compressed;
	}
	
	public void setCompressed(boolean compressed)
	{
		this.compressed = compressed;
	}
}
