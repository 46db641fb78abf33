/*
 * Stand-in for the support library's FileProvider (served as an AAR only): gives the content URI
 * under which the app's file provider authority shares a file.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

	public static Uri getUriForFile(Context context, String authority, File file) {
		return new Uri.Builder().scheme("content").authority(authority).encodedPath(file.getAbsolutePath()).build();
	}
}
