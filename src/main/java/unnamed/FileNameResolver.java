/*
 * Derives a file name for a download from a Content-Disposition header, the URL and a MIME type. A
 * filename in the header wins. Otherwise the last path segment of the decoded URL, cut before any
 * query, is used, and "downloadfile" when neither yields a name. The suffix is then either chosen
 * from the MIME type or kept from the name, with a forced .apk for one case.
 */
package unnamed;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载文件名解析器
 *
 */
public class FileNameResolver {

	
	public static FileNameResolver instance;
	
	public static FileNameResolver getInstance() {
		if (instance == null) {
			synchronized (FileNameResolver.class) {
				if (instance == null) {
					instance = new FileNameResolver();
				}
			}
		}
		return instance;
	}
	
	public static final String resolveFileName(String url, String contentDisposition, String mimetype) {
		String filename = contentDisposition == null ? null :
				parseContentDispositionFileName(contentDisposition);
		if (filename != null) {
			// lastIndexOf gives -1 when there is no slash, so i is 0 and the name is kept whole;
			// "dir/a.apk" gives i = 4 and "a.apk".
			int i = filename.lastIndexOf('/') + 1;
			if (i > 0)
				filename = filename.substring(i);
		}
		if (filename == null) {
			String decodedUrl = Uri.decode(url);
			if (decodedUrl != null) {
				int i = decodedUrl.indexOf('?');
				if (i > 0)
					decodedUrl = decodedUrl.substring(0, i);
				// A path ending in a slash has no last segment, so filename stays null and falls
				// back to the default name.
				if (!decodedUrl.endsWith("/")) {
					i = decodedUrl.lastIndexOf('/') + 1;
					if (i > 0)
						filename = decodedUrl.substring(i);
				}
			}
		}
		if (filename == null)
			filename = "downloadfile";
		// The first dot splits the name, so "app.v1.apk" keeps ".v1.apk" as its suffix unless a
		// suffix is chosen below.
		int dotIndex = filename.indexOf('.');
		String suffix = null;
		// With no dot, the suffix comes from the MIME type: its known extension, .html or .txt for
		// text types, and .bin otherwise or when the type is null.
		if (dotIndex < 0) {
			if (mimetype != null)
				suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
			else
				suffix = null;
			if (suffix != null)
				suffix = "." + suffix;
			else if (mimetype != null && mimetype.toLowerCase(Locale.ROOT).startsWith("text/"))
				suffix = mimetype.equalsIgnoreCase("text/html") ?  ".html" : ".txt";
			else
				suffix = ".bin";
		}
		else {
			if (mimetype == null) {
				suffix = null;
			}
			else {
				int idx = filename.lastIndexOf('.');
				String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(idx + 1));
				// When the MIME type maps to the "bin" extension while the name's own extension
				// maps to the Android package type, the suffix becomes .apk.
				if (
						"bin".equals(MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype)) &&
								"application/vnd.android.package-archive".equals(typeFromExt)
						) {
					suffix = ".apk";
				} else if (typeFromExt != null) {
					if (!typeFromExt.equalsIgnoreCase(mimetype)) {
						// the comparison result is not used
					}
				}
			}
			if (suffix == null) {
				suffix = filename.substring(dotIndex);
			}
			// The base name ends at the first dot, so "a.b.apk" with .apk forced becomes "a.apk".
			filename = filename.substring(0, dotIndex);
		}

		return filename + suffix;
	}
	
	/**
	 * Matches "attachment; filename=..." up to the end of the header, ignoring case. The name may
	 * be in quotes, and \1 requires the closing quote to match the opening one. Group 2 holds the
	 * name.
	 */
	public static final Pattern CONTENT_DISPOSITION_PATTERN =
			Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Returns null when the header does not match the pattern.
	 */
	public static String parseContentDispositionFileName(String contentDisposition) {
		try {
			Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
			if (m.find()) {
				return m.group(2);
			}
		} catch (IllegalStateException ex) {
			// This function is defined as returning null when it can't parse the header
		}
		return null;
	}
}
