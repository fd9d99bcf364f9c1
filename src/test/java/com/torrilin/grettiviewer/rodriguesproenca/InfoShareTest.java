/*
 * Tests the info screen, opened by action item 2, and the share item at index 3. InfoActivity is
 * built from the intent that was started, and its pager pages are found through the fragment tags
 * of the support FragmentPagerAdapter. The share check reads the send intent from the action bar
 * library's ActivityChooserModel by reflection.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

import static com.torrilin.grettiviewer.rodriguesproenca.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.ActionProviderWrapper;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoShareTest {

	@Rule
	public AppHost.Server server = new AppHost.Server();

	/** The root view of the info screen's page at a position, once the pager shows it. */
	private static ViewGroup page(InfoActivity info, int position) {
		ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
		// A page's fragment is added when the pager shows it; idle lets that fragment transaction
		// run before the lookup.
		pager.setCurrentItem(position);
		idle();
		// The tag follows FragmentPagerAdapter's naming: android:switcher:, the pager's id, then
		// the position.
		return (ViewGroup) info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private static String text(ViewGroup page, int index) {
		// The text views sit inside the page's first child and then that view's first child; a
		// change to that nesting breaks this lookup.
		return ((TextView) ((ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getChildAt(index)).getText().toString();
	}

	@Test
	public void infoItemOpensFourTitledPagesThatUpCloses() throws Exception {
		MainActivity main = launch();
		// Item 2 opens the info screen with a plain start, which runStarted would not pick up.
		tapItem(main, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		PagerAdapter pages = ((ViewPager) info.findViewById(R.id.pager)).getAdapter();
		assertEquals(4, pages.getCount());
		assertEquals("ABOUT US", pages.getPageTitle(0));
		assertEquals("HOW TO USE", pages.getPageTitle(1));
		assertEquals("ABOUT TORRILIN", pages.getPageTitle(2));
		assertEquals("LICENCES", pages.getPageTitle(3));
		// The text sits at index 1 on pages 0 and 2 and at index 0 on page 1.
		assertEquals(info.getString(R.string.company_description), text(page(info, 0), 1));
		assertEquals(info.getString(R.string.menu_button_title), text(page(info, 1), 0));
		assertEquals(info.getString(R.string.torrilin_text), text(page(info, 2), 1));
		WebView licence = (WebView) page(info, 3).getChildAt(0);
		// The licence page is a WebView loading the bundled asset license.html.
		assertEquals("file:///android_asset/license.html", shadowOf(licence).getLastLoadedUrl());
		shadowOf(info).clickMenuItem(android.R.id.home);
		// Home, the up button, finishes the info screen.
		assertTrue(info.isFinishing());
	}

	@Test
	public void shareItemHoldsTheSendIntentAndShowsItsButton() throws Exception {
		// Built without launch, so the refresh it starts is never run and the share item needs no
		// server.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		MenuItem share = menu(main).getItem(3);
		// The platform item's provider wraps the library's ShareActionProvider.
		assertTrue(((ActionProviderWrapper) share.getActionProvider()).unwrap() instanceof ShareActionProvider);
		// A parent shows the share button's view was added to the action bar.
		assertNotNull(share.getActionView().getParent());
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class);
		Method getIntent = model.getMethod("getIntent");
		get.setAccessible(true);
		getIntent.setAccessible(true);
		// The provider keeps its share intent on the model that get returns for its history file,
		// DEFAULT_SHARE_HISTORY_FILE_NAME here, so reading that model gives the intent the app
		// set.
		Intent send = (Intent) getIntent.invoke(get.invoke(null, main, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(main.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
