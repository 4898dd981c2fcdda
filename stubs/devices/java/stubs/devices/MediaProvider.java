// Stands in for the device's media store (the provider behind MediaStore.AUTHORITY), which Robolectric
// does not have. For an app that targets an SDK below 30 the platform scans the file:// output the app
// names for the camera into the media store and hands the camera the content Uri instead; a gallery
// answers with such a Uri too; the app (and a camera) turn it back into a path through the DATA
// column. Tests plug it in with Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).
package stubs.devices;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
	/** Scanned files; the id in a content Uri is the index + 1. */
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** "scan_file" (MediaStore.scanFile, the file's path as arg): registers the file, answers its content Uri. */
	@Override
	public Bundle call(String method, String path, Bundle extras) {
		if (!"scan_file".equals(method))
			throw new UnsupportedOperationException(method);
		if (!paths.contains(path))
			paths.add(path);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.indexOf(path) + 1));
		return out;
	}

	/** The DATA column (file path) of a scanned file; no row for an unknown one. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order are ignored, so every cursor has just the DATA
		// column, whereas the platform's media provider gives the requested columns.
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		int i = (int) ContentUris.parseId(uri) - 1;
		if (i >= 0 && i < paths.size())
			c.addRow(new Object[] { paths.get(i) });
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri, even one with an unknown id, gets image/jpeg here, unlike the platform's
		// provider.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("insert");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update");
	}
}
