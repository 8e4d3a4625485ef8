package com.fenrinor.dianju;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.UserAccount;
import com.fenrinor.dianju.stub.ApiServer;
import com.fenrinor.dianju.stub.OpenApiServer;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the API stand-in runs on 127.0.0.1 and the app's host setting points at it
 * before UrlBank is first loaded; WeChat's and Weibo's open API stand-in runs on 127.0.0.1:443.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final ApiServer SERVER = startServer();

	private static ApiServer startServer() {
		try {
			ApiServer server = ApiServer.start();
			System.setProperty("dianju.host", server.url());
			// port 443 is bound once a run, though each sandbox loads this class anew
			if (System.getProperties().putIfAbsent("dianju.openapi", "127.0.0.1:443") == null) {
				OpenApiServer.start();
			}
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A loading dialog left by a screen belongs to this test's windows: closed before they go. */
	@After
	public void closeProgress() {
		util.dismissProgress();
	}

	/** Idles the main looper until the replies that done waits for have arrived. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no reply in time");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The user's pull-up: at the end of the content, dragged up past the footer and let go. */
	public static void pullUp(PullToRefreshBase<?> pull) {
		View inner = pull.getRefreshableView();
		if (inner instanceof ListView)
			((ListView) inner).setSelection(((ListView) inner).getCount() - ((ListView) inner).getFooterViewsCount() - 1);
		else
			inner.scrollTo(0, Integer.MAX_VALUE >> 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		int y = pull.getHeight() - 10;
		int[] ys = {y, y - 20, y - 22, y - 300};
		for (int i = 0; i < ys.length; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y - 300, 0));
	}

	/** A pull-up whose page 2 the server fails; returns once the list has the failure. */
	public static void failedPullUp(PullToRefreshBase<?> pull) {
		SERVER.failNext("2");
		pullUp(pull);
		await(() -> !pull.isRefreshing());
	}

	/** Threads started since before that run code of the class named name. */
	public static List<Thread> threadsIn(java.util.Set<Thread> before, String name) {
		List<Thread> out = new ArrayList<>();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : e.getValue())
				if (!before.contains(e.getKey()) && f.getClassName().startsWith(name) && !out.contains(e.getKey()))
					out.add(e.getKey());
		return out;
	}

	/** As after a login: the session holds the server's account of user. */
	public static ApiServer.User logIn(ApiServer.User user) {
		UserAccount account = new UserAccount();
		account.user_id = user.user_id;
		account.mobile = user.mobile;
		account.nickname = user.nickname;
		LoginManager.getInstance().setAccount(account);
		return user;
	}

	/** The texts of the text views shown under view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (!view.isShown()) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
