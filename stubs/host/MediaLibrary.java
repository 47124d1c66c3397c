/*
 * Stand-in for the phone's media library, the `media` provider: each MediaStore.Audio.Media query
 * answers a row per file of the music folder (system property music.dir, by default stubs/music),
 * by name, with the columns asked for: _id, title (the name less its extension), _data. It keeps
 * the cursors it hands out, so that a run can tell how many are left open.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaLibrary extends ContentProvider {
	private static final List<Cursor> sCursors = new ArrayList<Cursor>();

	private static File sFolder;

	public static File folder() {
		return sFolder != null ? sFolder : new File(System.getProperty("music.dir", "stubs/music"));
	}

	/** Points the library at another folder until the next library is created. */
	public static void use(File folder) {
		sFolder = folder;
	}

	/** How many of the cursors handed out are not closed. */
	public static int openCursors() {
		int open = 0;
		for (Cursor cursor : sCursors) {
			open += cursor.isClosed() ? 0 : 1;
		}
		return open;
	}

	@Override
	public boolean onCreate() {
		sCursors.clear();
		sFolder = null;
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		sCursors.add(cursor);
		File[] files = folder().listFiles(File::isFile);
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			MatrixCursor.RowBuilder row = cursor.newRow();
			for (String column : projection) {
				switch (column) {
				case MediaStore.Audio.Media._ID:
					row.add(i + 1);
					break;
				case MediaStore.Audio.Media.TITLE:
					row.add(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
					break;
				case MediaStore.Audio.Media.DATA:
					row.add(files[i].getAbsolutePath());
					break;
				default:
					row.add(null);
				}
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
