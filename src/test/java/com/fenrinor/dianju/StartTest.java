/*
 * Starts whatever activity the manifest names as the launcher and waits for the tab row and the
 * home article list to fill. It then prints every text on screen and draws the whole window into
 * target/start.png. The test runs in native graphics mode so the drawn picture has real pixels.
 */
package com.fenrinor.dianju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the launcher activity from the manifest through its whole start-up, its screen's
 * texts printed and its picture saved as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void launcherShowsFourTabsAndTheHomeFeed() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.fenrinor.dianju");
		// The class is resolved from the launch Intent, so the test follows the manifest; only
		// afterwards is it checked to be MainActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals(MainActivity.class, launcher);
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		final LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tab_container);
		final ListView articles = (ListView) activity.findViewById(R.id.zixun_list);
		// Both the tab row and a non-null, non-empty article adapter are needed before the screen
		// is captured.
		await(() -> tabs.getChildCount() > 0 && articles.getAdapter() != null && articles.getAdapter().getCount() > 0);

		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen of " + launcher.getSimpleName() + ":");
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// FileOutputStream needs the target directory to exist under the working directory, or it
		// throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(texts(screen).contains("首页"));
	}
}
