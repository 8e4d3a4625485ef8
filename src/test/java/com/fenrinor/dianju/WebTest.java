/*
 * Robolectric tests covering the JavaScript bridges of the home tab and the in-app web page, a
 * plain web page with a title bar, and how location starts in the home tab. Each test builds
 * MainActivity or a web page activity with setup(), then reads what the app did through
 * Robolectric shadows: the URL a WebView last loaded, the objects registered as JavaScript
 * interfaces, and the intents that were started. The location tests read the home fragment's
 * private mLocationClient field by reflection and the "dianju" shared preferences file, and they
 * rely on a granted location permission.
 */
package com.fenrinor.dianju;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.fenrinor.dianju.frangment.HomePageFragment;
import com.fenrinor.dianju.ui.DetailsActivity;
import com.fenrinor.dianju.ui.PlayView2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class WebTest extends AppTest {

	/**
	 * Returns the first HomePageFragment among the activity's support fragments. It only finds one
	 * after setup() has attached the tabs, and it throws AssertionError so that a missing tab
	 * fails the test with a message.
	 */
	private static HomePageFragment home(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomePageFragment) {
				return (HomePageFragment) f;
			}
		}
		throw new AssertionError("no home tab");
	}

	@Test
	public void homeBridgeOpensTabTwoAndWebPagesWhoseBridgeOpensArticleAndVideo() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView homeWeb = home(main).getView().findViewById(R.id.webview);
		// The bridge is the object the fragment registered under the name "test". If an object of
		// another type was registered, the cast throws ClassCastException.
		HomePageFragment.AndroidtoJs bridge = (HomePageFragment.AndroidtoJs) shadowOf(homeWeb).getJavascriptInterface("test");
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, homeWeb.getSettings().getMixedContentMode());

		// more() is expected to move the pager to tab index 2. The check is passed to await rather
		// than asserted at once.
		bridge.more("http://www.app-portal.example/more");
		await(() -> ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == 2);

		bridge.tiaozhuan("http://www.app-portal.example/page.html");
		// getNextStartedActivity takes the intent off the recorded queue, so each later call
		// returns the next started activity.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		// This is the WebViewActivity in the app's root package, not the ui one tested below. It
		// is built from the captured intent so it receives the URL that tiaozhuan passed.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
		WebView web = page.findViewById(R.id.webview);
		assertEquals("http://www.app-portal.example/page.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
		WebViewActivity.AndroidtoJs js = (WebViewActivity.AndroidtoJs) shadowOf(web).getJavascriptInterface("test");

		js.toarticle("7");
		Intent article = shadowOf(page).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("7", article.getStringExtra("article_id"));
		// The argument order is (from, vid): ("1", "vid9") must come out as from=1 and vid=vid9.
		js.tovideo("1", "vid9");
		Intent video = shadowOf(page).getNextStartedActivity();
		assertEquals(PlayView2Activity.class.getName(), video.getComponent().getClassName());
		assertEquals("vid9", video.getStringExtra("vid"));
		assertEquals("1", video.getStringExtra("from"));
		js.back("");
		assertTrue(page.isFinishing());
	}

	@Test
	public void plainWebPageLoadsUrlUnderTitleBarAndBackCloses() {
		// The ui WebViewActivity takes its page from the "url" extra. Its WebView id is
		// R.id.webView, with a capital V.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.fenrinor.dianju.ui.WebViewActivity.class)
				.putExtra("url", "http://www.app-portal.example/help.html");
		com.fenrinor.dianju.ui.WebViewActivity page = Robolectric.buildActivity(com.fenrinor.dianju.ui.WebViewActivity.class, intent).setup().get();
		assertEquals("http://www.app-portal.example/help.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(texts(page.getWindow().getDecorView()).contains("网页"));
		page.findViewById(R.id.title_back_img).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void locationStartsWhenTheUserGrantsThePrompt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// On setup, MainActivity asks for permissions. Robolectric records that request as an
		// activity started for result, and the requested names are in its extra.
		ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
		String[] asked = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		// The permissions are granted before the result is delivered, so any permission check made
		// in the callback sees them as granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		main.onRequestPermissionsResult(prompt.requestCode, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		assertNotNull(ReflectionHelpers.getField(home(main), "mLocationClient"));
	}

	@Test
	public void grantedLocationStartsAmapAndStoresTheResult() {
		// The permissions are granted before the activity is built, so location starts without a
		// prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomePageFragment home = home(main);
		assertNotNull(ReflectionHelpers.getField(home, "mLocationClient"));
		// The AMap client is expected to start APSService. resolveService returns null unless the
		// manifest declares that service.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.amap.api.location.APSService", service.getComponent().getClassName());
		assertNotNull(main.getPackageManager().resolveService(service, 0));

		// A fix is fed straight into the listener. Error code 0 is the success case, which is the
		// case that stores coordinates.
		AMapLocation location = new AMapLocation("gps");
		location.setLatitude(31.23);
		location.setLongitude(121.47);
		location.setErrorCode(0);
		home.onLocationChanged(location);
		// The coordinates are stored as strings: 31.23 becomes "31.23".
		assertEquals("31.23", main.getSharedPreferences("dianju", Context.MODE_PRIVATE).getString("latitude", null));
		assertEquals("121.47", main.getSharedPreferences("dianju", Context.MODE_PRIVATE).getString("longitude", null));
	}
}
