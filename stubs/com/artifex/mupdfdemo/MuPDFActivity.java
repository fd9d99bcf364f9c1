/*
 * Stand-in for the MuPDF viewer (the native MuPDF renderer is not rebuilt here): opened with
 * ACTION_VIEW and a file's path, it shows that file's name.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText(getIntent().getData().getLastPathSegment());
		setContentView(name);
	}
}
