/*
 * Parses the JSON list of documents passed in the "json" extra and starts one UpdateTask per
 * document. A final task then deletes stored documents whose server ids are missing from the list,
 * dismisses the progress dialog and returns to the caller. The field res is set only when the
 * whole JSON parsed, so it acts as the success flag for both the deletion step and the reported
 * result. The result is always RESULT_OK, and the caller tells success from failure by whether the
 * extra is Updated or Error.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends Activity {

	private ProgressDialog		progress;
	private ArrayList<TorrilinDocument>	docs;
	private String				res;
	private String json;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Update documents");
		setContentView(R.layout.activity_main);
		// Receber json dos documents
		json = getIntent().getStringExtra("json");
		// Parse dos documentos
		docs = parseDocs(json);
		// Progress dialog
		progress = ProgressDialog.show(this, "Updating", "Updating documents...", true);
		// Atualizar dados dos documentos
		for (TorrilinDocument doc : docs) {
			UpdateTask updateTask = new UpdateTask(UpdateActivity.this);
			updateTask.execute(doc);
		}
		// The tasks run one after another, so this one runs once the last update has ended
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Apagar os documentos que ja nao existam no servidor
				// (only from a whole list: a partial one lacks documents the server still has)
				if (res != null) {
					DocumentsDbHelper db = new DocumentsDbHelper(UpdateActivity.this);
					// contains compares the boxed Integers with equals. Example: stored ids [3, 5,
					// 8] and server ids [3, 8] delete only 5.
					ArrayList<Integer> dbList = db.GetAllIds();
					ArrayList<Integer> serverList = getIds(docs);
					for (int i = 0; i < dbList.size(); i++) {
						if (!serverList.contains(dbList.get(i))) {
							// Remover documento da base de dados
							db.deleteDocument(dbList.get(i));
						}
					}
					db.close();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Terminar o progress
				progress.dismiss();
				// Terminar a activity
				terminate();
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private ArrayList<TorrilinDocument> parseDocs(String json) {
		ArrayList<TorrilinDocument> res = new ArrayList<TorrilinDocument>();
		try {
			// Expects an array whose items each wrap their fields in a "document" object.
			JSONArray jdocs = new JSONArray(json);
			for (int i = 0; i < jdocs.length(); i++) {
				JSONObject jdoc = jdocs.getJSONObject(i).getJSONObject("document");
				// Timestamps must match a literal T and Z pattern and are read as UTC; one missing
				// key or badly formed timestamp aborts the whole parse.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date updatedAt = df.parse(jdoc.getString("updated_at"));
				Date pdfUpdatedAt = df.parse(jdoc.getString("pdf_updated_at"));
				Date imageUpdatedAt = df.parse(jdoc.getString("image_updated_at"));
				TorrilinDocument doc = new TorrilinDocument(jdoc.getString("name"), jdoc.getString("edition"), jdoc.getString("imageurl"),
						jdoc.getString("pdfurl"), jdoc.getInt("id"), updatedAt, pdfUpdatedAt, imageUpdatedAt);
				res.add(doc);
			}
			// Every document was read, so the update can succeed
			this.res = json;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns the server ids in the same order as docs.
	 */
	private ArrayList<Integer> getIds(ArrayList<TorrilinDocument> docs) {
		ArrayList<Integer> res = new ArrayList<Integer>();
		for (TorrilinDocument doc : docs) {
			res.add(doc.serverId);
		}
		return res;
	}

	private void terminate() {
		// Mostrar mensagem consoante o resultado da atualização na activity
		// pai
		Intent data = new Intent();
		// res is non-null only when parseDocs read the entire array.
		if (res != null) {
			data.putExtra("Updated",getString(R.string.update_success)); 
		} else {
			data.putExtra("Error", "Can't update documents");
		}
		// Activity terminates and returns the result set above
		setResult(RESULT_OK, data);
		super.finish();
	}
}
