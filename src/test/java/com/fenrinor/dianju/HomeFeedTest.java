/*
 * Runs MainActivity's home tab and the Core client against the SERVER stub. The first test follows
 * brand tabs, pull-up paging and a broadcast category switch through the lists' adapters. Another
 * checks which pager tab the ishome extra selects, before and after recreate. Another watches the
 * home fragment's background thread through threadsIn. The last two call Core directly with a
 * Reply handler to see the Message a screen would get: what, obj and the data bundle.
 */
package com.fenrinor.dianju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.dianju.frangment.HomePageFragment;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.model.CommentModel;
import com.fenrinor.dianju.utils.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The home feed, and the replies Core hands to the screens. */
public class HomeFeedTest extends AppTest {

	/** Keeps the last reply a handler got. */
	static class Reply extends Handler {
		Message msg;

		Reply() {
			// Bound to the main looper, so replies arrive only while await idles it.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message m) {
			// The looper recycles m after handleMessage returns, so a copy is kept.
			msg = Message.obtain(m);
		}
	}

	@Test
	public void brandsBecomeTabsAndArticlesPageOnPullUp() throws Exception {
		// MainActivity fills modelList with the fixed brands, so it is emptied first for the count
		// of 2 to hold.
		Constant.modelList.clear();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tab_container);
		final ListView list = (ListView) activity.findViewById(R.id.zixun_list);
		// the first tab's page replaces the unfiltered one that onResume asked for
		await(() -> tabs.getChildCount() > 0 && list.getAdapter().getCount() == 10 && allOfBrand3(list));

		List<String> tabNames = texts(tabs);
		assertEquals(5, tabNames.size());
		assertEquals("推荐", tabNames.get(0));
		// the fixed brands go to tab 2 instead of the tab bar
		assertEquals(2, Constant.modelList.size());
		assertEquals("团购", ((TextView) activity.findViewById(R.id.main_groupbuy_tv)).getText().toString());

		PullToRefreshScrollView scroll = (PullToRefreshScrollView) activity.findViewById(R.id.zixun_myScroll);
		pullUp(scroll);
		await(() -> list.getAdapter().getCount() > 10);
		// A second page of only 2 items brings the list from 10 to 12.
		assertEquals(12, list.getAdapter().getCount());
		ArtModel last = (ArtModel) list.getAdapter().getItem(11);
		assertEquals("3", last.brands.get(0).brand_id);
		// a short page ends the paging
		assertEquals(PullToRefreshBase.Mode.DISABLED, scroll.getMode());
		// a category without articles empties the list and says so
		activity.sendBroadcast(new Intent("zhujiemian").putExtra("zhujiemian", "dayi"));
		await(() -> activity.findViewById(R.id.no_date_tv).isShown());
		assertEquals(0, list.getAdapter().getCount());

		// the second last tab shows the first fixed brand's list, 20 a page
		tabs.getChildAt(3).performClick();
		final ListAdapter groupBuy = ((HeaderViewListAdapter) ((PullToRefreshListView) activity
				.findViewById(R.id.listview_groupbuy)).getRefreshableView().getAdapter()).getWrappedAdapter();
		await(() -> groupBuy.getCount() == 20);
		// While the group-buy list is showing, the article scroll view is hidden.
		assertEquals(View.GONE, scroll.getVisibility());
		ArtModel first = (ArtModel) groupBuy.getItem(0);
		assertEquals("1", first.brands.get(0).brand_id);
	}

	@Test
	public void videoExtraOpensTheVideoTabOnceAndTabsReachTheFragmentsAfterRecreate() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ishome", "true");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, in).setup();
		// The ishome extra opens pager item 1; after a tap on the home tab, pause and resume keep
		// item 0, so the extra acts only once.
		assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
		controller.get().findViewById(R.id.main_homepage_layout).performClick();
		controller.pause().resume();
		assertEquals(0, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());

		// as after a rotation: the pager shows the restored fragments, and a tab's tap reaches them
		MainActivity main = controller.recreate().get();
		main.findViewById(R.id.main_video_layout).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
	}

	private static boolean allOfBrand3(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only each item's first brand is checked.
			if (!"3".equals(((ArtModel) list.getAdapter().getItem(i)).brands.get(0).brand_id)) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void bannerThreadRunsWhileTheHomeViewLives() {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Exactly one new thread runs the fragment's code while the home view lives, and none
		// remain after destroy.
		await(() -> threadsIn(before, HomePageFragment.class.getName()).size() == 1);
		main.pause().stop().destroy();
		await(() -> threadsIn(before, HomePageFragment.class.getName()).isEmpty());
	}

	@Test
	public void failureReachesTheHandlerAsStatusAndMessage() {
		final Reply reply = new Reply();
		Core.getInstance().login("13300000001", "wrong", "", "", reply);
		await(() -> reply.msg != null);
		// A failure arrives as what 0 with the server's message in obj and no data list.
		assertEquals(0, reply.msg.what);
		assertEquals("账号或密码错误", reply.msg.obj);
		assertNull(reply.msg.getData().get("data"));
	}

	@Test
	public void pagedCommentListHandsOnTheCount() {
		String userId = SERVER.addUser("13300000002", "pw123456", "评论者").user_id;
		final Reply posted = new Reply();
		for (int i = 0; i < 3; i++) {
			// Cleared before each post, so await waits for that post's own reply.
			posted.msg = null;
			Core.getInstance().artComment("2", userId, "c" + i, posted);
			await(() -> posted.msg != null);
		}
		final Reply reply = new Reply();
		Core.getInstance().artCommentList("2", "2", "1", userId, reply);
		await(() -> reply.msg != null);
		// Only the asked page arrives, 2 comments, while count carries the server's whole total.
		assertEquals(10012, reply.msg.what);
		assertEquals(2, ((ArrayList<CommentModel>) reply.msg.getData().get("data")).size());
		assertEquals(String.valueOf(SERVER.comments("2").size()), reply.msg.getData().getString("count"));
		assertTrue(SERVER.comments("2").size() >= 3);
	}
}
