/*
 * Checks a server-side document against the local copy with the same server id, downloads and
 * decodes its image in the background when needed, then stores the result on the main thread. The
 * imageOnly field carries the choice made in doInBackground over to onPostExecute. A null result
 * means there is nothing to store.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class UpdateTask extends AsyncTask<TorrilinDocument, Void, TorrilinDocument> {
	private Context mContext;
	private TorrilinDocument doc;
	private TorrilinDocument actual;
	private Boolean imageOnly = false;
	private DocumentsDbHelper docDb;
	
	public UpdateTask(final Context context) {
		mContext = context;
	}

	@Override
	protected TorrilinDocument doInBackground(TorrilinDocument... docArray) {
		try {
			doc = docArray[0];
			docDb = new DocumentsDbHelper(mContext);
			actual = docDb.GetByServerId(doc.serverId);
			docDb.close();
			if (actual != null) {
				// If the server's PDF is newer, the local record is deleted so the document is
				// handled like a new one and later saved in full.
				if (actual.pdfDeviceUpdate != null && actual.pdfDeviceUpdate.before(doc.pdfServerUpdate)) {
					docDb.deleteDocument(actual);
				} else if (actual.imageDeviceUpdate.before(doc.imageServerUpdate)) {
					docDb.updateSimpleFields(doc);
					imageOnly = true;
				} else {
					// Image is current: only refresh the simple fields, no download needed
					if (actual.deviceUpdate.before(doc.serverUpdate)) {
						 docDb.updateSimpleFields(doc);
					}
					return null;
				}				
			}
			// Reached for unknown documents and for stale ones. The image path is appended to the
			// base URI resource.
			URL imageUrl = new URL(mContext.getString(R.string.base_uri) + doc.imageUrl);
            URLConnection ucon = imageUrl.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            // Reads one byte at a time until end of stream (-1). The buffer grows past its initial
            // 50 bytes.
            while ((current = bis.read()) != -1) {
                baf.append(current);
            }
            bis.close();
            byte[] imageData = baf.toByteArray();
            doc.image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            return doc;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("a fail");
		}
		return null;
	}

	@Override
	protected void onPostExecute(TorrilinDocument doc) {
		if (doc != null) {
			// Only the image is written back, because the simple fields were already updated in
			// the background.
			if (imageOnly) {
				doc.updateImage(mContext);
			} else {
				doc.Save(mContext);
			}

		}

	}
}
