/*
 * Shows a four-page info screen in a swipeable pager under an action bar whose Up button closes
 * the activity. onCreate sets the layout and gives the pager an adapter whose getItem makes a new
 * fragment for a page and passes it the 1-based page number as an argument. getPageTitle supplies
 * upper-cased tab labels for the same 0-based positions. Each fragment reads that number in
 * onCreateView and builds its views in code inside the inflated RelativeLayout: a logo with a
 * description, a how-to guide, a second logo with text, or a bundled HTML license page. getCount,
 * the title switch and the fragment switch must all agree on four pages.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

public class InfoActivity extends SherlockFragmentActivity {

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Enable actionbar
		setContentView(R.layout.activity_info);
		// getSupportActionBar returns the ActionBarSherlock bar, so setContentView has to run
		// first for the bar to belong to the shown layout.
		ActionBar ab = getSupportActionBar();
		ab.setTitle(getString(R.string.info));
		ab.setDisplayHomeAsUpEnabled(true);
		
		// The adapter is a support-library FragmentPagerAdapter, so it needs the support fragment
		// manager and not the platform one.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items of its own are added; the Up button comes from setDisplayHomeAsUpEnabled
		// and is handled in onOptionsItemSelected.
		return super.onCreateOptionsMenu(menu);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = false;
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	        	finish();
	        	ret = true;
	        	break;
	    default:
	        ret = super.onOptionsItemSelected(item);
	    }
	    return ret;
	}

	/**
	 * FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem runs
	 * only when a page's fragment does not exist yet, not on every swipe.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			Fragment fragment = new DummySectionFragment();
			Bundle args = new Bundle();
			
			// Sections are numbered from 1 while pager positions start at 0: position 0 gives
			// section 1 (company), and position 3 gives section 4 (license).
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
			fragment.setArguments(args);
			
			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed page count; it has to match the cases in getPageTitle and onCreateView.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The default locale is passed to toUpperCase so that case mapping follows the user's
			// language rules.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.about_company).toUpperCase(l);
			case 1:
				return getString(R.string.howto).toUpperCase(l);
			case 2:
				return getString(R.string.about_torrilin).toUpperCase(l);
			case 3:
				return getString(R.string.license)
						.toUpperCase(l);
			}
			// Positions outside 0..3 get no title; with getCount returning 4 the pager never asks
			// for them.
			return null;
		}
	}

	/**
	 * A fragment showing one section of the info screen: company, how-to,
	 * about and license.
	 */
	public static class DummySectionFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Builds the content for the section number given in the arguments.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			// attachToRoot is false because the fragment manager adds the returned view to the
			// pager itself; the cast needs the root of fragment_info_dummy to be a RelativeLayout.
			RelativeLayout rootView = (RelativeLayout) inflater.inflate(
					R.layout.fragment_info_dummy, container, false);
			Bundle args = getArguments();
			// The adapter always sets this argument, so getArguments is non-null when the fragment
			// comes from getItem; a number outside 1..4 matches no case and leaves the inflated
			// layout empty.
			switch (args.getInt(ARG_SECTION_NUMBER)) {
			case 1:

				LinearLayout company = new LinearLayout(getActivity());
				company.setOrientation(LinearLayout.VERTICAL);
				company.setGravity(Gravity.CENTER);

				ImageView imgcompany = new ImageView(getActivity());
				imgcompany.setImageResource(R.drawable.ic_loading2);
				imgcompany.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Padding values here and below are raw pixels, not density-independent units, so
				// the spacing shrinks on denser screens.
				imgcompany.setPadding(0, 20, 0, 30);

				TextView tvcompany = new TextView(getActivity());
				tvcompany.setTextSize(18);
				tvcompany.setText(getString(R.string.company_description));

				company.addView(imgcompany);
				company.addView(tvcompany);
				
				// A ScrollView takes exactly one child, so the image and text are grouped in the
				// vertical LinearLayout first and the long description can then scroll.
				ScrollView sccompany = new ScrollView(getActivity());
				sccompany.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				sccompany.addView(company);

				rootView.addView(sccompany);

				break;
			// The how-to page stacks four titled blocks in one vertical column: menu buttons,
			// deleting a document, navigating a document, and the document view's controls.
			case 2:
				int orientation;
				LinearLayout howTo = new LinearLayout(getActivity());
				howTo.setOrientation(LinearLayout.VERTICAL);

				// The orientation is read once, when the view is built; in landscape the delete
				// and slide blocks place the image beside the text, in portrait above it. A
				// rotation that recreates the view picks the new value.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					orientation = LinearLayout.HORIZONTAL;
				} else {
					orientation = LinearLayout.VERTICAL;
					
				}
				
				LinearLayout menu = new LinearLayout(getActivity());
				menu.setOrientation(LinearLayout.VERTICAL);
				menu.setGravity(Gravity.CENTER);
				menu.setBackgroundResource(R.drawable.info_item_background);
				
				TextView menuTitle = new TextView(getActivity());
				menuTitle.setGravity(Gravity.CENTER);
				menuTitle.setTextSize(20);
				menuTitle.setText(getString(R.string.menu_button_title));
				menuTitle.setPadding(0, 15, 0, 10);
				
				TextView refreshText = new TextView(getActivity());
				refreshText.setTextSize(18);
				refreshText.setText(getString(R.string.menu_button_refresh));
				refreshText.setPadding(5,0,0,30);
				// Each button row is a horizontal pair: the icon, wrapped to its own size on a
				// black background, then the text with 5 px left and 30 px bottom padding, which
				// spaces the rows apart.
				ImageView refreshImage = new ImageView(getActivity());
				refreshImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				refreshImage.setImageResource(R.drawable.ic_action_refresh);
				refreshImage.setBackgroundColor(Color.BLACK);
				LinearLayout refreshItem = new LinearLayout(getActivity());
				refreshItem.setOrientation(LinearLayout.HORIZONTAL);
				refreshItem.addView(refreshImage);
				refreshItem.addView(refreshText);
				
				TextView trashText = new TextView(getActivity());
				trashText.setTextSize(18);
				trashText.setText(getString(R.string.menu_button_trash));
				trashText.setPadding(5,0,0,30);
				ImageView trashImage = new ImageView(getActivity());
				trashImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				trashImage.setImageResource(R.drawable.ic_action_trash);
				trashImage.setBackgroundColor(Color.BLACK);
				LinearLayout trashItem = new LinearLayout(getActivity());
				trashItem.setOrientation(LinearLayout.HORIZONTAL);
				trashItem.addView(trashImage);
				trashItem.addView(trashText);
				
				TextView infoText = new TextView(getActivity());
				infoText.setTextSize(18);
				infoText.setText(getString(R.string.menu_button_info));
				infoText.setPadding(5,0,0,30);
				ImageView infoImage = new ImageView(getActivity());
				infoImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				infoImage.setImageResource(R.drawable.ic_action_info);
				infoImage.setBackgroundColor(Color.BLACK);
				LinearLayout infoItem = new LinearLayout(getActivity());
				infoItem.setOrientation(LinearLayout.HORIZONTAL);
				infoItem.addView(infoImage);
				infoItem.addView(infoText);
				
				TextView shareText = new TextView(getActivity());
				shareText.setTextSize(18);
				shareText.setText(getString(R.string.menu_button_share));
				shareText.setPadding(5, 0, 0, 30);
				ImageView shareImage = new ImageView(getActivity());
				shareImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				shareImage.setImageResource(R.drawable.abs__ic_menu_share_holo_dark);
				shareImage.setBackgroundColor(Color.BLACK);
				LinearLayout shareItem = new LinearLayout(getActivity());
				shareItem.setOrientation(LinearLayout.HORIZONTAL);
				shareItem.addView(shareImage);
				shareItem.addView(shareText);
				
				
				// Rows appear in the order they are added, so this order fixes the order on
				// screen.
				menu.addView(refreshItem);
				menu.addView(trashItem);
				menu.addView(infoItem);
				menu.addView(shareItem);
				
				menu.setPadding(0, 0, 0, 15);
				
				howTo.addView(menuTitle);
				howTo.addView(menu);
				
				// The delete block uses the orientation computed above, unlike the menu and
				// document blocks, which are always vertical.
				LinearLayout del = new LinearLayout(getActivity());
				del.setOrientation(orientation);
				del.setGravity(Gravity.CENTER);
				del.setBackgroundResource(R.drawable.info_item_background);
				
				TextView delTitle = new TextView(getActivity());
				delTitle.setGravity(Gravity.CENTER);
				delTitle.setTextSize(20);
				delTitle.setText(getString(R.string.delete_document_title));
				delTitle.setPadding(0, 15, 0, 10);
				
				TextView delText = new TextView(getActivity());
				delText.setTextSize(18);
				delText.setText(getString(R.string.delete_document));
				
				ImageView delImage = new ImageView(getActivity());
				delImage.setImageResource(R.drawable.delete_info);
				
				del.addView(delImage);
				del.addView(delText);
				del.setPadding(0, 0, 0, 15);
				
				howTo.addView(delTitle);
				howTo.addView(del);
				
				// The slide block follows the same pattern as the delete block: a title added to
				// howTo, then an image and text in a row or column depending on orientation.
				LinearLayout slide = new LinearLayout(getActivity());
				slide.setOrientation(orientation);
				slide.setGravity(Gravity.CENTER);
				slide.setBackgroundResource(R.drawable.info_item_background);

				TextView slideTitle = new TextView(getActivity());
				slideTitle.setGravity(Gravity.CENTER);
				slideTitle.setTextSize(20);
				slideTitle.setText(getString(R.string.document_nav_title));
				slideTitle.setPadding(0, 15, 0, 10);
				
				TextView slideText = new TextView(getActivity());
				slideText.setTextSize(18);
				slideText.setText(getString(R.string.document_nav));
				
				ImageView slideImage = new ImageView(getActivity());
				slideImage.setImageResource(R.drawable.img_slide);
				
				slide.addView(slideImage);
				slide.addView(slideText);
				slide.setPadding(0, 0, 0, 15);
				
				howTo.addView(slideTitle);
				howTo.addView(slide);
				
				// The document-view block lists five icon rows (link, select, outline, reflow,
				// search), built exactly like the menu rows.
				LinearLayout doc = new LinearLayout(getActivity());
				doc.setOrientation(LinearLayout.VERTICAL);
				doc.setGravity(Gravity.CENTER);

				TextView docTitle = new TextView(getActivity());
				docTitle.setGravity(Gravity.CENTER);
				docTitle.setTextSize(20);
				docTitle.setText(getString(R.string.document_display_title));
				docTitle.setPadding(0, 15, 0, 10);
				
				TextView linkText = new TextView(getActivity());
				linkText.setTextSize(18);
				linkText.setText(getString(R.string.document_display_link));
				linkText.setPadding(5,0,0,30);
				ImageView linkImage = new ImageView(getActivity());
				linkImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				linkImage.setImageResource(R.drawable.ic_link);
				linkImage.setBackgroundColor(Color.BLACK);
				LinearLayout linkItem = new LinearLayout(getActivity());
				linkItem.setOrientation(LinearLayout.HORIZONTAL);
				linkItem.addView(linkImage);
				linkItem.addView(linkText);
				
				TextView selText = new TextView(getActivity());
				selText.setTextSize(18);
				selText.setText(getString(R.string.document_display_select));
				selText.setPadding(5,0,0,30);
				ImageView selImage = new ImageView(getActivity());
				selImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				selImage.setImageResource(R.drawable.ic_select);
				selImage.setBackgroundColor(Color.BLACK);
				LinearLayout selItem = new LinearLayout(getActivity());
				selItem.setOrientation(LinearLayout.HORIZONTAL);
				selItem.addView(selImage);
				selItem.addView(selText);
				
				TextView outText = new TextView(getActivity());
				outText.setTextSize(18);
				outText.setText(getString(R.string.document_display_outline));
				outText.setPadding(5,0,0,30);
				ImageView outImage = new ImageView(getActivity());
				outImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				outImage.setImageResource(R.drawable.ic_list);
				outImage.setBackgroundColor(Color.BLACK);
				LinearLayout outItem = new LinearLayout(getActivity());
				outItem.setOrientation(LinearLayout.HORIZONTAL);
				outItem.addView(outImage);
				outItem.addView(outText);
				
				TextView refText = new TextView(getActivity());
				refText.setTextSize(18);
				refText.setText(getString(R.string.document_display_reflow));
				refText.setPadding(5,0,0,30);
				ImageView refImage = new ImageView(getActivity());
				refImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				refImage.setImageResource(R.drawable.ic_reflow);
				refImage.setBackgroundColor(Color.BLACK);
				LinearLayout refItem = new LinearLayout(getActivity());
				refItem.setOrientation(LinearLayout.HORIZONTAL);
				refItem.addView(refImage);
				refItem.addView(refText);
				
				TextView searchText = new TextView(getActivity());
				searchText.setTextSize(18);
				searchText.setText(getString(R.string.document_display_search));
				searchText.setPadding(5,0,0,30);
				ImageView searchImage = new ImageView(getActivity());
				searchImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				searchImage.setImageResource(R.drawable.ic_magnifying_glass);
				searchImage.setBackgroundColor(Color.BLACK);
				LinearLayout searchItem = new LinearLayout(getActivity());
				searchItem.setOrientation(LinearLayout.HORIZONTAL);
				searchItem.addView(searchImage);
				searchItem.addView(searchText);
				
				
				doc.addView(linkItem);
				doc.addView(selItem);
				doc.addView(outItem);
				doc.addView(refItem);
				doc.addView(searchItem);
				doc.setPadding(0, 0, 0, 15);
				
				howTo.addView(docTitle);
				howTo.addView(doc);

				
				// The whole how-to column is far taller than one screen, so it is wrapped in a
				// single ScrollView before being added to the root.
				ScrollView sc = new ScrollView(getActivity());
				sc.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				sc.addView(howTo);

				rootView.addView(sc);

				break;

			case 3:

				// Same structure as section 1, with a different logo and text.
				LinearLayout torrilin = new LinearLayout(getActivity());
				torrilin.setOrientation(LinearLayout.VERTICAL);
				torrilin.setGravity(Gravity.CENTER);

				ImageView imggretti = new ImageView(getActivity());
				imggretti.setImageResource(R.drawable.torrilin_logo);
				imggretti.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imggretti.setPadding(0, 20, 0, 30);

				TextView tvgretti = new TextView(getActivity());
				tvgretti.setTextSize(18);
				tvgretti.setText(getString(R.string.torrilin_text));

				torrilin.addView(imggretti);
				torrilin.addView(tvgretti);

				ScrollView scgretti = new ScrollView(getActivity());
				scgretti.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				scgretti.addView(torrilin);

				rootView.addView(scgretti);

				break;
			case 4:

				WebView webView = new WebView(getActivity());
				// Overview mode together with a wide viewport scales the page out so its full
				// width fits the view on first load.
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);

				webView.loadUrl("file:///android_asset/license.html");

				rootView.addView(webView);

				break;

			}

			// For an unrecognised section number this returns the inflated layout with nothing
			// added.
			return rootView;
		}
	}
}
