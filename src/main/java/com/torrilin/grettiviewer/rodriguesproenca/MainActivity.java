/*
 * Shows the stored documents as a vertical gallery of cover thumbnails and lets the user download
 * a document's PDF, open it in MuPDFActivity, or delete the downloaded file. On create it starts
 * ListActivity for a result, and every result it gets back makes populateList rebuild the gallery
 * from DocumentsDbHelper. The flag backToMain records whether the gallery is in delete mode:
 * setRemoveAction turns it on, populateList turns it off, and the back button and the delete menu
 * item both check it. A download runs in DownloadDocumentPdf, which saves the file under the app's
 * external files directory, stores its path on the document, redraws the gallery and reports the
 * download to the server through RestTask.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends SherlockActivity {

	/**
	 * The last download task started from populateList; addDocumentToList starts its own local
	 * task and does not store it here.
	 */
	private DownloadDocumentPdf	download;
	/**
	 * Side in pixels of every thumbnail cell, set once in onCreate; the cell padding is derived
	 * from it as docSize / 40.
	 */
	private int					docSize;
	private ProgressDialog		pDialog;
	/**
	 * Written by the download task on its background thread and returned from there as the task
	 * result.
	 */
	private String				fileName;
	LinearLayout				docGallery;
	ArrayList<TorrilinDocument>	documents;
	String						jsonRes;
	SQLiteDatabase				mDb;
	Cursor						mCursor;
	SimpleCursorAdapter			mAdapter;
	DocumentsDbHelper			docHelper;
	/**
	 * Shared by every DownloadDocumentPdf: doInBackground sets it, and onPostExecute reads it to
	 * store the path and report the download, so it holds whichever document was taken last.
	 */
	private TorrilinDocument		doc;
	public static final int		progress_bar_type	= 0;
	/**
	 * Request code that onActivityResult uses to recognise the result of ListActivity.
	 */
	private final static int	GETLIST				= 1;
	/**
	 * Kept so that populateList and setRemoveAction can swap the icon of item 1, the delete entry;
	 * both need the options menu to be created before they run.
	 */
	private Menu				myMenu;
	/**
	 * True while the gallery is in delete mode.
	 */
	private Boolean				backToMain			= false;
	/**
	 * Intent action of the broadcast that RestTask sends once the download-record POST has
	 * finished.
	 */
	private static final String	SEND_DATA_ACTION	= "com.torrilin.rest.SEND";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Definir caracteristicas do progress bar do download
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.downloading));
		pDialog.setIndeterminate(false);
		// Matches the whole-number percentages from 0 to 100 that doInBackground publishes.
		pDialog.setMax(100);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Cancelling the dialog, by back or by a touch outside it, fires the listener set in
		// onPreExecute, which stops the running download.
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(true);

		// Carregar layout
		setContentView(R.layout.activity_main);

		// Registar device para notificações
		registerDevice();

		// Calcular o tamanho das imagens a mostrar
		Display disp = getWindowManager().getDefaultDisplay();
		// Display.getSize exists from API 13; older devices use the width and height getters
		// instead. Example: a 1080x1920 screen gives a docSize of min(1920, 1080) / 2 = 540.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			disp.getSize(size);
			docSize = Math.min(size.y, size.x) / 2;
		} else {
			docSize = Math.min(disp.getHeight(), disp.getWidth()) / 2;
		}
		// Manter o ecra ligado
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Atualizar lista de documentos
		listDocuments("loading");
	}

	/**
	 * Runs each time the activity comes back to the front, so notificationAlert removes its extra
	 * to avoid showing the same alert again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Mostrar alerta quando é aberta a app por uma notificação push
		notificationAlert();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * In delete mode, back redraws the normal gallery instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		// No modo de apagar, o botao back volta a lista normal
		if (backToMain) {
			populateList();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Criar opção de refrescar lista de documentos
		MenuItem mi = menu.add(getString(R.string.refresh));
		mi.setAlphabeticShortcut('r');
		mi.setIcon(R.drawable.ic_action_refresh);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Criar opção de apagar os documentos
		MenuItem mid = menu.add(getString(R.string.delete));
		mid.setAlphabeticShortcut('d');
		mid.setIcon(R.drawable.ic_action_trash);
		mid.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Criar opção de informação da app
		Intent info = new Intent(this, InfoActivity.class);
		MenuItem i_mi = menu.add(getString(R.string.info));
		i_mi.setIntent(info);
		i_mi.setIcon(R.drawable.ic_action_info);
		i_mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Criar opção de partilhar a app
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
		share.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_content));
		ShareActionProvider mShareActionProvider = new ShareActionProvider(this);
		mShareActionProvider.setShareIntent(share);
		MenuItem s = menu.add(getString(R.string.share));
		s.setActionProvider(mShareActionProvider);
		s.setIcon(R.drawable.abs__ic_menu_share_holo_dark);
		s.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		this.myMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Controlar o que acontece consoante a opção selecionada no action bar
		switch (item.getAlphabeticShortcut()) {
			case 'r':
				listDocuments();
				break;
			case 'd':
				if (backToMain) {
					populateList();
				} else {
					setRemoveAction();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Mostrar mensagem resultado da activity de listar os documentos
		if (resultCode == RESULT_OK && requestCode == GETLIST) {
			if (data.hasExtra("Updated")) {
				Toast.makeText(MainActivity.this, data.getExtras().getString("Updated"), Toast.LENGTH_SHORT).show();
			} else if (data.hasExtra("NoNet")) {
				Toast.makeText(MainActivity.this, data.getExtras().getString("NoNet"), Toast.LENGTH_SHORT).show();
			} else if (data.hasExtra("Error")) {
				Toast.makeText(MainActivity.this, data.getExtras().getString("Error"), Toast.LENGTH_SHORT).show();
			}
		}
		// Atualizar lista de documentos
		populateList();
	}

	private void notificationAlert() {
		// Mostrar alerta com mensagem recebida pela notificação GCM
		if (getIntent().hasExtra("notification_title")) {
			String title = getIntent().getStringExtra("notification_title");
			String message = getIntent().getStringExtra("notification_message");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message).setTitle(title);
			AlertDialog dialog = builder.create();
			dialog.show();
			// Shown once: a later resume finds no title
			getIntent().removeExtra("notification_title");
		}
	}

	public void onClickRefresh(View view) {
		listDocuments();
	}

	private void listDocuments() {
		listDocuments("noloading");
	}

	/**
	 * The time string is forwarded as the "time" extra, and the result comes back to
	 * onActivityResult under GETLIST.
	 */
	private void listDocuments(String time) {
		Intent getList = new Intent(this, ListActivity.class);
		getList.putExtra("time", time);
		startActivityForResult(getList, GETLIST);
	}

	/**
	 * Checks the device and the manifest first, then registers with the sender_id resource only
	 * when GCMRegistrar has no registration id stored; later launches only log.
	 */
	private void registerDevice() {
		// Executar metodos para registar device para notificações
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, getString(R.string.sender_id));
		} else {
			Log.v("GCM", "Already registered");
		}
	}

	/**
	 * Downloads one document's PDF off the UI thread. Progress is reported as a percentage string,
	 * and the result is the saved file name, or null on failure.
	 */
	class DownloadDocumentPdf extends AsyncTask<TorrilinDocument, String, String> {

		/**
		 * Cleared by the dialog's cancel listener and checked once per chunk in the copy loop.
		 */
		private Boolean	running;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Listener para cancelar download
			pDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					DownloadDocumentPdf.this.cancel(true);
					running = false;
				}
			});
			running = true;
			pDialog.setProgress(0);
			pDialog.show();
		}

		@Override
		protected String doInBackground(TorrilinDocument... docs) {
			int count;
			try {
				// Download do documento
				doc = docs[0];
				// The document's pdfUrl is appended to the base_uri resource.
				URL url = new URL(getString(R.string.base_uri) + doc.pdfUrl);
				// The decoded copy is used only to cut out the file name.
				String surl = URLDecoder.decode(url.toString(), "UTF-8");
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();
				// Takes the text between the last '/' and the last '?'; for example
				// "/docs/Guia%20A.pdf?7" gives "Guia A.pdf". The URL needs a '?' after its last
				// '/', otherwise substring throws and the catch returns null.
				fileName = surl.substring(surl.lastIndexOf('/') + 1, surl.lastIndexOf('?'));
				// url.openStream opens a fresh connection; the connection above is used only to
				// read the content length.
				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				File file = new File(getExternalFilesDir(null) + "/" + fileName);
				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					// On cancel, closes both streams and deletes the partly written file, so no
					// incomplete PDF stays behind.
					if (running == false) {
						output.close();
						input.close();
						file.delete();
						return null;
					}
					total += count;
					// getContentLength is -1 when the server gives no length; then nothing is
					// published and the bar stays at 0. Example: 250000 bytes of 1000000 publishes
					// "25", and total is a long so that total * 100 cannot overflow an int.
					if (lenghtOfFile > 0) {
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					}
					output.write(data, 0, count);
					output.flush();
				}
				output.flush();
				output.close();
				input.close();
				if (running) {
					return fileName;
				}
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				pDialog.dismiss();
			}
			return null;
		}

		/**
		 * Runs on the UI thread and parses the percentage string back into an int.
		 */
		protected void onProgressUpdate(String... progress) {
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String fileName) {
			// Dimiss progress bar dialog
			pDialog.dismiss();

			// Mostrar texto consoante a execução do download passou ou falhou
			if (fileName != null) {
				// Must build the same path as the File in doInBackground; updatePdfPath then
				// stores it, so the redrawn gallery shows the document as downloaded.
				doc.pdfPath = getExternalFilesDir(null) + "/" + fileName;
				doc.updatePdfPath(getBaseContext());
				populateList();
				sendDownloadData(doc.serverId);
			} else {
				Toast.makeText(getBaseContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The stored file path is parsed into a Uri and handed to MuPDFActivity as the ACTION_VIEW
	 * data.
	 */
	private void muOpenPdf(String path) {
		// Abrir o ficheiro PDF com o MuPDF
		Uri uri = Uri.parse(path);
		Intent intent = new Intent(this, MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Rebuilds the whole gallery from the database in delete mode. A document with a PDF gets a
	 * centred delete icon: a tap deletes its file and redraws the normal list, and a long tap also
	 * returns to the normal list. A document without a PDF is drawn at alpha 180 and gets no
	 * listeners. Example: a docSize of 540 gives padding 540 / 40 = 13 pixels by integer division.
	 */
	private void setRemoveAction() {
		backToMain = true;
		// Mudar icon do botão de apagar para indicar que está no estado de
		// remover
		myMenu.getItem(1).setIcon(R.drawable.ic_action_trash_open);
		// Criar um ImageView para todas as miniaturas dos documentos
		int vSize = docSize / 40;
		docGallery = (LinearLayout) findViewById(R.id.docList);
		docHelper = new DocumentsDbHelper(this);
		documents = docHelper.GetAll();
		docHelper.close();
		// Eliminar todos os views existentes
		docGallery.removeAllViews();
		for (final TorrilinDocument doc : documents) {
			// Layout a incluir a imagem e icon do delete
			final RelativeLayout imgLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams idParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(docSize, docSize);
			imgLayout.setLayoutParams(params);
			imgLayout.setPadding(vSize, vSize, vSize, vSize);
			imgLayout.setGravity(Gravity.CENTER);
			// Each cell's view id is the document's server id.
			imgLayout.setId(doc.serverId);
			// Imageview com capa do doc
			ImageView docImage = new ImageView(this);
			ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			docImage.setLayoutParams(imgParams);
			docImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			docImage.setImageBitmap(doc.image);
			if (doc.pdfPath == null) {
				// Documento sem PDF aparece esbatido no modo de apagar
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					docImage.setImageAlpha(180);
				} else {
					docImage.setAlpha(180);
				}
				imgLayout.addView(docImage);

			} else {
				// Add view
				ImageView del = new ImageView(this);
				idParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				del.setLayoutParams(idParams);
				del.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				del.setImageResource(R.drawable.ic_action_delete);
				imgLayout.addView(docImage);
				imgLayout.addView(del);
				// Onclick to delete pdf
				imgLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Apagar o ficheiro pdf do documento
						doc.deletePdfFile(getBaseContext());
						populateList();
					}
				});
				// Long click returns to the normal list
				imgLayout.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						populateList();
						return false;
					}
				});
			}
			// Nome e edição do documento abaixo da imagem
			TextView docName = new TextView(this);
			docName.setText(doc.name + "\n" + doc.edition);
			docName.setTextColor(Color.WHITE);
			docName.setGravity(Gravity.CENTER);
			docName.offsetTopAndBottom(100);
			// Linear layout a incluir a imagem e texto com nome e edição
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			// Adicionar imageview e texto
			linearLayout.addView(imgLayout);
			linearLayout.addView(docName);
			// Por linear layout no scroll com todos o layout dos documentos
			docGallery.addView(linearLayout);
		}
	}

	/**
	 * Leaves delete mode and rebuilds the whole gallery from the database. A document without a
	 * PDF gets a download icon on a green background, and a tap starts a download. A document with
	 * a PDF opens on a tap and enters delete mode on a long tap.
	 */
	private void populateList() {
		backToMain = false;
		myMenu.getItem(1).setIcon(R.drawable.ic_action_trash);
		// Criar um ImageView para todas as miniaturas dos documentos
		int vSize = docSize / 40;
		docGallery = (LinearLayout) findViewById(R.id.docList);
		// Reads every document on the UI thread and closes the helper right after GetAll.
		docHelper = new DocumentsDbHelper(this);
		documents = docHelper.GetAll();
		docHelper.close();
		// Eliminar todos os views existentes
		docGallery.removeAllViews();
		for (final TorrilinDocument doc : documents) {
			// Layout a incluir a imagem e icon de download
			RelativeLayout imgLayout = new RelativeLayout(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(docSize, docSize);
			imgLayout.setLayoutParams(params);
			imgLayout.setPadding(vSize, vSize, vSize, vSize);
			imgLayout.setGravity(Gravity.CENTER);
			imgLayout.setId(doc.serverId);
			// Imageview com capa do doc
			ImageView docImage = new ImageView(this);
			ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			docImage.setLayoutParams(imgParams);
			docImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			docImage.setImageBitmap(doc.image);
			if (doc.pdfPath == null) {
				// Add view
				ImageView down = new ImageView(this);
				RelativeLayout.LayoutParams idParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				idParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				down.setLayoutParams(idParams);
				down.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				down.setImageResource(R.drawable.ic_action_download);
				down.setBackgroundColor(Color.rgb(0, 139, 0));
				imgLayout.addView(docImage);
				imgLayout.addView(down);
				// Onclick to download pdf
				imgLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Creates a new task on every tap, because an AsyncTask instance can be
						// executed only once.
						download = new DownloadDocumentPdf();
						download.execute(doc);
					}
				});
			} else {
				imgLayout.addView(docImage);
				// click to open pdf in muupdf
				imgLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						muOpenPdf(doc.pdfPath);
					}
				});
				// long click to change to delete mode
				imgLayout.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						setRemoveAction();
						return false;
					}
				});
			}
			// Nome e edição do documento abaixo da imagem
			TextView docName = new TextView(this);
			docName.setText(doc.name + "\n" + doc.edition);
			docName.setTextColor(Color.WHITE);
			docName.setGravity(Gravity.CENTER);
			docName.offsetTopAndBottom(100);
			// Linear layout a incluir a imagem e texto com nome e edição
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			// Adicionar imageview e texto
			linearLayout.addView(imgLayout);
			linearLayout.addView(docName);
			// Por linear layout no scroll com todos o layout dos documentos
			docGallery.addView(linearLayout);
		}
	}

	/**
	 * Appends one cell for the stored document with this server id, without clearing the gallery;
	 * the cell is built the same way as in populateList. It expects the id to exist in the
	 * database, and unlike populateList it leaves the delete icon as it is.
	 */
	public void addDocumentToList(final int serverid) {
		backToMain = false;
		// Criar um ImageView para a miniatura do documento
		int vSize = docSize / 40;
		docGallery = (LinearLayout) findViewById(R.id.docList);
		docHelper = new DocumentsDbHelper(this);
		final TorrilinDocument doc = docHelper.GetByServerId(serverid);
		docHelper.close();
		// Layout a incluir a imagem e icon de download
		RelativeLayout imgLayout = new RelativeLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(docSize, docSize);
		imgLayout.setLayoutParams(params);
		imgLayout.setPadding(vSize, vSize, vSize, vSize);
		imgLayout.setGravity(Gravity.CENTER);
		imgLayout.setId(doc.serverId);
		// Imageview com capa do doc
		ImageView docImage = new ImageView(this);
		ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		docImage.setLayoutParams(imgParams);
		docImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		docImage.setImageBitmap(doc.image);
		if (doc.pdfPath == null) {
			// Add view
			ImageView down = new ImageView(this);
			RelativeLayout.LayoutParams idParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			idParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			down.setLayoutParams(idParams);
			down.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			down.setImageResource(R.drawable.ic_action_download);
			down.setBackgroundColor(Color.rgb(0, 139, 0));
			imgLayout.addView(docImage);
			imgLayout.addView(down);
			// Onclick to download pdf
			imgLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A local task that is not stored in the download field.
					DownloadDocumentPdf download = new DownloadDocumentPdf();
					download.execute(doc);
				}
			});
		} else {
			imgLayout.addView(docImage);
			// click to open pdf in muupdf
			imgLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					muOpenPdf(doc.pdfPath);
				}
			});
			// long click to change to delete mode
			imgLayout.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					setRemoveAction();
					return false;
				}
			});
		}
		// Nome e edição do documento abaixo da imagem
		TextView docName = new TextView(this);
		docName.setText(doc.name + "\n" + doc.edition);
		docName.setTextColor(Color.WHITE);
		docName.setGravity(Gravity.CENTER);
		docName.offsetTopAndBottom(100);
		// Linear layout a incluir a imagem e texto com nome e edição
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Adicionar imageview e texto
		linearLayout.addView(imgLayout);
		linearLayout.addView(docName);
		// Por linear layout no scroll com todos o layout dos documentos
		docGallery.addView(linearLayout);
	}
	
	/**
	 * POSTs a form with document_id, the device's country code and "Android " plus the release
	 * string to base_uri followed by down_uri. RestTask sends the request in the background and
	 * broadcasts the reply under SEND_DATA_ACTION. A failure is only printed, and nothing is
	 * retried.
	 */
	private void sendDownloadData(int serverId) {
		// Send rest to save download action
		try {
			// Only the country part of the locale is sent, for example "PT" for pt_PT; this can be
			// empty when the locale has no country.
			String locale = getBaseContext().getResources().getConfiguration().locale.getCountry();
			String deviceVersion = "Android " + android.os.Build.VERSION.RELEASE;
			String url = getString(R.string.base_uri) + getString(R.string.down_uri);
			HttpPost postRequest = new HttpPost(new URI(url));
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("document_id", String.valueOf(serverId)));
			parameters.add(new BasicNameValuePair("location", locale));
			parameters.add(new BasicNameValuePair("device", deviceVersion));
			postRequest.setEntity(new UrlEncodedFormEntity(parameters));
			RestTask rest = new RestTask(this, SEND_DATA_ACTION);
			rest.execute(postRequest);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
