/*
 * Stores a local catalogue of documents in one SQLite table, looked up by the server's id, with
 * each cover image kept as PNG bytes and the path of any downloaded PDF. Every public method opens
 * the database, does one insert, update, delete or query, and closes it again, so no connection is
 * held between calls. Timestamps are written as GMT text in "yyyy-MM-dd HH:mm:ss" form and parsed
 * back the same way in cursorToDoc, which turns a row into a TorrilinDocument.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class DocumentsDbHelper extends SQLiteOpenHelper {

	public static final String COL_NAME = "name";
	public static final String COL_EDITION = "edition";
	public static final String COL_IMAGE = "image";
	public static final String COL_PDFURL = "pdf_url";
	public static final String COL_PDFPATH = "pdf_path";
	public static final String COL_UPDATED = "updated_at";
	public static final String COL_SERVERID = "server_id";
	public static final String COL_PDFUPDATED = "pdf_updated_at";
	public static final String COL_IMAGEUPDATED = "image_updated_at";

	public static final String TABLE_NAME = "documents";
	/**
	 * Query projection order; cursorToDoc reads columns by these positions, for example index 2 is
	 * image, 6 is server_id and 7 is pdf_updated_at, so reordering this array breaks that mapping.
	 */
	public static final String[] COLUMNS = { COL_NAME, COL_EDITION, COL_IMAGE,
			COL_PDFURL, COL_PDFPATH, COL_UPDATED, COL_SERVERID, COL_PDFUPDATED, COL_IMAGEUPDATED };

	private static final String DB_NAME = "torrilinDB.db";
	private static final int DB_VERSION = 1;

	/**
	 * pdf_path and pdf_updated_at are the only nullable data columns; they stay null until a PDF
	 * is recorded through updatePdfPath.
	 */
	private static final String STRING_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COL_NAME + " TEXT not null, " + COL_EDITION
			+ " TEXT not null, " + COL_IMAGE + " BLOB not null, "
			+ COL_PDFURL + " TEXT not null, " + COL_PDFPATH
			+ " TEXT, " + COL_UPDATED + " DATE not null, "
			+ COL_SERVERID + " INTEGER not null, " + COL_PDFUPDATED + " DATE, "
			+ COL_IMAGEUPDATED + " DATE not null );";

	/**
	 * Hold only the handles of the method currently running; each method reassigns them and closes
	 * them before returning.
	 */
	Cursor mCursor;
	SQLiteDatabase mDb;

	public DocumentsDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(STRING_CREATE);
	}

	/**
	 * Drops every stored row, cover images included, and recreates an empty table; this runs only
	 * when DB_VERSION is raised above the installed version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Writes seven values and leaves pdf_path and pdf_updated_at null; updated_at and
	 * image_updated_at both get the current GMT time. doc.image must be non-null because it is
	 * compressed here.
	 */
	public void insertDocument(TorrilinDocument doc) {
		mDb = this.getWritableDatabase();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		doc.image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		ContentValues cv = new ContentValues(7);
		cv.put(COL_NAME, doc.name);
		cv.put(COL_EDITION, doc.edition);
		cv.put(COL_IMAGE, b);
		cv.put(COL_PDFURL, doc.pdfUrl);
		cv.put(COL_SERVERID, doc.serverId);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		cv.put(COL_UPDATED, dateFormat.format(new java.util.Date()));
		cv.put(COL_IMAGEUPDATED, dateFormat.format(new java.util.Date()));
		mDb.insert(TABLE_NAME, null, cv);
		mDb.close();
	}
	
	/**
	 * Removes the downloaded PDF file first, then every row whose server_id matches; a missing
	 * file or row is not treated as an error.
	 */
	public void deleteDocument(TorrilinDocument doc){
		if(doc.pdfPath != null) {
			File file = new File(doc.pdfPath);
			file.delete();
		}
		
		mDb = this.getWritableDatabase();
		mDb.delete(TABLE_NAME, COL_SERVERID + "=" + doc.serverId, null);
		mDb.close();
	}
	
	/**
	 * The lookup is needed only to find the PDF path, and it opens and closes the database itself
	 * before the delete reopens it.
	 */
	public void deleteDocument(Integer id){
		TorrilinDocument doc = this.GetByServerId(id);
		if(doc != null && doc.pdfPath != null) {
			File file = new File(doc.pdfPath);
			file.delete();
		}
		
		mDb = this.getWritableDatabase();
		mDb.delete(TABLE_NAME, COL_SERVERID + "=" + id, null);
		mDb.close();
	}

	/**
	 * Only name, edition and pdf_url change, and updated_at is restamped; the image, the PDF path
	 * and their timestamps are left untouched.
	 */
	public void updateSimpleFields(TorrilinDocument doc) {
		mDb = this.getWritableDatabase();
		ContentValues cv = new ContentValues(4);
		cv.put(COL_EDITION, doc.edition);
		cv.put(COL_NAME, doc.name);
		cv.put(COL_PDFURL, doc.pdfUrl);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		cv.put(COL_UPDATED, dateFormat.format(new java.util.Date()));
		mDb.update(TABLE_NAME, cv, COL_SERVERID + "=" + doc.serverId, null);
		mDb.close();
	}

	public void updatePdfPath(TorrilinDocument doc) {
		mDb = this.getWritableDatabase();
		ContentValues cv = new ContentValues(2);
		cv.put(COL_PDFPATH, doc.pdfPath);
		// A null path means the PDF was removed, so its timestamp is cleared as well; otherwise
		// the current time is stored.
		if(doc.pdfPath == null)
			cv.putNull(COL_PDFUPDATED);
		else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			cv.put(COL_PDFUPDATED, dateFormat.format(new java.util.Date()));
		}
		mDb.update(TABLE_NAME, cv, COL_SERVERID + "=" + doc.serverId, null);
		mDb.close();
	}

	public void updateImage(TorrilinDocument doc) {
		mDb = this.getWritableDatabase();
		ContentValues cv = new ContentValues(2);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		doc.image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		cv.put(COL_IMAGE, b);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		cv.put(COL_IMAGEUPDATED, dateFormat.format(new java.util.Date()));
		mDb.update(TABLE_NAME, cv, COL_SERVERID + "=" + doc.serverId, null);
		mDb.close();
	}

	/**
	 * The query is limited to one row, so the loop runs at most once; null is returned when no row
	 * has this server id.
	 */
	public TorrilinDocument GetByServerId(int serverid) {
		mDb = this.getReadableDatabase();
		TorrilinDocument doc = null;
		mCursor = mDb.query(TABLE_NAME, COLUMNS, COL_SERVERID + " = "
				+ serverid, null, null, null, null, "1");

		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			doc = cursorToDoc(mCursor);
			mCursor.moveToNext();
		}
		mCursor.close();
		mDb.close();
		return doc;
	}

	/**
	 * Returns an empty list when the table has no rows.
	 */
	public ArrayList<Integer> GetAllIds() {
		mDb = this.getReadableDatabase();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		mCursor = mDb.query(TABLE_NAME, new String[] { COL_SERVERID }, null,
				null, null, null, null, null);
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			ids.add(mCursor.getInt(0));
			mCursor.moveToNext();
		}
		mCursor.close();
		mDb.close();
		return ids;
	}

	public ArrayList<TorrilinDocument> GetAll() {
		mDb = this.getReadableDatabase();
		ArrayList<TorrilinDocument> docs = new ArrayList<TorrilinDocument>();
		mCursor = mDb.query(TABLE_NAME, COLUMNS, null, null, null, null, null,
				null);
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			TorrilinDocument doc = cursorToDoc(mCursor);
			docs.add(doc);
			mCursor.moveToNext();
		}
		mCursor.close();
		mDb.close();
		return docs;
	}

	private TorrilinDocument cursorToDoc(Cursor cursor) {
		// These default to the current time and keep it if parsing fails; because both parses
		// share one try block, a bad updated_at also leaves image_updated_at unparsed.
		Date updated = new Date(); 
		Date imageUpdated = new Date(); 
		Date pdfUpdated = null;
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			updated = df.parse(cursor.getString(5));
			imageUpdated = df.parse(cursor.getString(8));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// pdf_updated_at is nullable, so it is parsed only when present and otherwise passed on as
		// null.
		if(cursor.getString(7) != null) {
			try {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				df.setTimeZone(TimeZone.getTimeZone("GMT"));
				pdfUpdated = df.parse(cursor.getString(7));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		byte[] bytearray = cursor.getBlob(2);
		Bitmap bmimage = BitmapFactory.decodeByteArray(bytearray, 0,
				bytearray.length);
		// Argument order follows the device-side constructor: name, edition, image, pdf_url,
		// pdf_path, the three dates, then server_id.
		TorrilinDocument doc = new TorrilinDocument(cursor.getString(0),
				cursor.getString(1), bmimage, cursor.getString(3),
				cursor.getString(4), updated, pdfUpdated, imageUpdated, cursor.getInt(6));
		return doc;
	}
}
