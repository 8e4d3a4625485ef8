package com.fenrinor.dianju;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrinor.dianju.stub.ApiServer;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the API stand-in runs on 127.0.0.1 and the app's host setting points at it
 * before UrlBank is first loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final ApiServer SERVER = startServer();

	private static ApiServer startServer() {
		try {
			ApiServer server = ApiServer.start();
			System.setProperty("dianju.host", server.url());
			return server;
		} catch (IOException e) {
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

	/** What a user's pull-up does once released: the list's OnRefreshListener2 gets it. */
	@SuppressWarnings("unchecked")
	public static void pullUp(PullToRefreshBase<?> view) throws ReflectiveOperationException {
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<View>) field.get(view)).onPullUpToRefresh((PullToRefreshBase<View>) view);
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
