/*
 * Holds one document's metadata, with one set of timestamps from the server and another from the
 * local database, and hands persistence to DocumentsDbHelper. Each save or update opens a fresh
 * helper, makes one call and closes it.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;

public class TorrilinDocument{
	public String name;
	public String edition;
	public Bitmap image;
	public String imageUrl;
	public String pdfUrl;
	public int serverId;
	public String pdfPath;
	public Date deviceUpdate;
	public Date serverUpdate;
	public Date pdfDeviceUpdate;
	public Date pdfServerUpdate;
	public Date imageDeviceUpdate;
	public Date imageServerUpdate;
	private DocumentsDbHelper docDB;
	
	/**
	 * Builds a document from server data. The cover is only a URL here, so image stays null until
	 * it is set, and pdfPath and the device-side dates stay null.
	 */
	public TorrilinDocument(String name, String edition, String imageUrl,
			String pdfUrl, int serverId, Date serverUpdate, Date pdfServerUpdate, Date imageServerUpdate){
		this.name = name;
		this.edition = edition;
		this.imageUrl = imageUrl;
		this.pdfUrl = pdfUrl;
		this.serverId = serverId;
		this.serverUpdate = serverUpdate;
		this.pdfServerUpdate = pdfServerUpdate;
		this.imageServerUpdate = imageServerUpdate;
	}
	
	/**
	 * Builds a document from a stored row; imageUrl and the server-side dates stay null.
	 */
	public TorrilinDocument(String name, String edition, Bitmap image,
			String pdfUrl, String pdfPath, Date deviceUpdate, Date pdfDeviceUpdate, Date imageDeviceUpdate, int serverId){
		this.name = name;
		this.edition = edition;
		this.image = image;
		this.pdfUrl = pdfUrl;
		this.pdfPath = pdfPath;
		this.serverId = serverId;
		this.deviceUpdate = deviceUpdate;
		this.pdfDeviceUpdate = pdfDeviceUpdate;
		this.imageDeviceUpdate = imageDeviceUpdate;
	}
	
	/**
	 * image must be set first, because insertDocument compresses it.
	 */
	public void Save(Context context){
		docDB = new DocumentsDbHelper(context);
		docDB.insertDocument(this);
		docDB.close();
	}
	
	public void updatePdfPath(Context context){
		docDB = new DocumentsDbHelper(context);
		docDB.updatePdfPath(this);
		docDB.close();
	}
	
	/**
	 * pdfPath is cleared before updatePdfPath runs, so the row's pdf_path and pdf_updated_at both
	 * become null, even when no file existed.
	 */
	public void deletePdfFile(Context context){
		if(pdfPath != null) {
			File file = new File(this.pdfPath);
			file.delete();
		}
		pdfPath = null;
		updatePdfPath(context);
	}
	
	public void updateImage(Context context){
		docDB = new DocumentsDbHelper(context);
		docDB.updateImage(this);
		docDB.close();
	}
}
