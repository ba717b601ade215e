package hostproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the system's call log ("call_log") and contacts ("com.android.contacts")
 * providers, which the host here lacks. It keeps rows in an in-memory database and answers
 * queries with their projection, selection, arguments and order. A path names its table by its
 * last word (calls, contacts, phones); a trailing number picks one row by _id.
 */
public class HostProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table calls (_id integer primary key autoincrement, number text,"
				+ " date integer, duration integer, type integer, name text)");
		db.execSQL("create table contacts (_id integer primary key autoincrement, display_name text)");
		db.execSQL("create table phones (_id integer primary key autoincrement, contact_id integer,"
				+ " display_name text, data1 text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String last = uri.getLastPathSegment();
		if (last.matches("\\d+")) {
			// A row picked by id ignores the caller's selection, whereas the platform providers
			// add the id to it.
			return db.query(uri.getPathSegments().get(uri.getPathSegments().size() - 2),
					projection, "_id=?", new String[] { last }, null, null, sortOrder);
		}
		return db.query(last, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type, while the real call log provider answers with types such as
		// vnd.android.cursor.dir/calls.
		return null;
	}
}
