/*
 * Drives the list screens under Robolectric against the ApiServer in SERVER. It covers tab 2's
 * brand list, the discounts and category fragments, the messages screen and the user's activity
 * screen. A fragment is either found inside a MainActivity or added to a bare FragmentActivity
 * through host. Each test reads what a list holds through ids and row, and waits for loads by
 * passing conditions to await. The reset before each test logs out and empties Constant.modelList,
 * the static brand list that MainActivity fills and the other tests seed by hand.
 */
package com.fenrinor.dianju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenrinor.dianju.frangment.CateFragment;
import com.fenrinor.dianju.frangment.DiscountsFrgment;
import com.fenrinor.dianju.frangment.GroupBuyFrgment;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.model.BrandModel;
import com.fenrinor.dianju.model.UserInfoModel;
import com.fenrinor.dianju.stub.ApiServer;
import com.fenrinor.dianju.ui.DetailsActivity;
import com.fenrinor.dianju.ui.MessageActivity;
import com.fenrinor.dianju.ui.PlayViewActivity;
import com.fenrinor.dianju.ui.UpdateActivity;
import com.fenrinor.dianju.utils.Constant;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/** Tab 2, the brand and category lists, my messages and my activity. */
public class ListsTest extends AppTest {

	@Before
	public void reset() {
		LoginManager.getInstance().logout();
		// Static state outlives a test, so a brand seeded by one test would otherwise change the
		// pages another test sees.
		Constant.modelList.clear();
	}

	@Test
	public void tab2ListsTheFirstFixedBrandAndPullUpAddsItsNextPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity fills modelList itself, and the tab-2 list depends on it, so the test waits
		// for both brands before touching the list.
		await(() -> Constant.modelList.size() == 2);
		View tab2 = null;
		// The loop keeps the view of the last GroupBuyFrgment found; if none is attached, tab2
		// stays null and the findViewById below throws.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			tab2 = f instanceof GroupBuyFrgment ? f.getView() : tab2;
		}
		PullToRefreshListView list = tab2.findViewById(R.id.listview_groupbuy);
		// a swipe to tab 2 finds its list already loaded
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		await(() -> ids(list).size() == 20);
		// a tap on the tab reloads page 1
		main.findViewById(R.id.main_groupbuy_layout).performClick();
		// Checked right after the click, the empty adapter shows that the tap clears the rows
		// before page 1 comes back, rather than appending to them.
		assertEquals(0, ids(list).size());
		await(() -> ids(list).size() == 20);
		assertTrue(texts(list).contains("周末团购会：多款车型限时特价"));

		pullUp(list);
		await(() -> ids(list).size() > 20);
		// The expected list is 13, 14, then 22 through 40: 2 + 19 = 21 ids, compared in order, so
		// both the content and the order after the pull-up are fixed.
		List<String> brand1 = new ArrayList<>();
		brand1.add("13");
		brand1.add("14");
		for (int i = 22; i <= 40; i++) {
			brand1.add("" + i);
		}
		assertEquals(brand1, ids(list));
		// The pull-up also leaves the list's mode at DISABLED, so no further pull is offered.
		assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
	}

	@Test
	public void discountsAndCategoryListsWorkInAPlainActivity() throws Exception {
		Constant.modelList.add(brand("1"));
		Constant.modelList.add(brand("2"));
		// With two brands seeded, the discounts list is filled only by the pull-up below, which
		// brings ids 15 and 16.
		FragmentActivity host = host(new DiscountsFrgment());
		PullToRefreshListView list = host.findViewById(R.id.listview_discount);
		pullUp(list);
		await(() -> ids(list).size() > 0);
		assertEquals(asList("15", "16"), ids(list));
		assertTrue(texts(list).contains("置换补贴：旧车换新最高补五千"));

		CateFragment cate = new CateFragment();
		Bundle args = new Bundle();
		args.putString(CateFragment.CATEGORY_ID, "5");
		cate.setArguments(args);
		View screen = host(cate).getWindow().getDecorView();
		ListView articles = screen.findViewById(R.id.zixun_list);
		// The ids and a screen text are tested in one condition, so the wait ends only once both
		// the list and the rest of the screen have loaded.
		await(() -> ids(articles).equals(asList("2", "5", "11")) && texts(screen).contains("本月新车汇总：十款车型扎堆上市"));
		assertTrue(texts(articles).contains("试驾国产中型SUV：静谧性出色"));
	}

	@Test
	public void tab2ReloadsWithOneFixedBrand() {
		Constant.modelList.add(brand("1"));
		GroupBuyFrgment tab2 = new GroupBuyFrgment();
		PullToRefreshListView list = host(tab2).findViewById(R.id.listview_groupbuy);
		await(() -> ids(list).size() == 20);
		// onRefresh is called directly; the empty adapter right after it shows the refresh clears
		// the rows before page 1 returns.
		tab2.onRefresh();
		assertEquals(0, ids(list).size());
		await(() -> ids(list).size() == 20);
	}

	@Test
	public void aFailedDiscountsPullUpLosesNoPage() {
		Constant.modelList.add(brand("2"));
		Constant.modelList.add(brand("1"));
		PullToRefreshListView list = host(new DiscountsFrgment()).findViewById(R.id.listview_discount);
		pullUp(list);
		await(() -> ids(list).size() == 20);
		// Page 1 gave 20 rows. A good pull-up after the failed one must bring exactly 21, so the
		// failed try neither used up nor skipped a page.
		failedPullUp(list);
		pullUp(list);
		await(() -> ids(list).size() == 21);
	}

	@Test
	public void categoryBannerRunsWithItsViewAndAFailedPullUpLosesNoPage() {
		// A snapshot of the live threads is taken before the fragment exists and is handed to
		// threadsIn along with the CateFragment class name.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		CateFragment cate = new CateFragment();
		Bundle args = new Bundle();
		args.putString(CateFragment.CATEGORY_ID, "3");
		cate.setArguments(args);
		FragmentActivity host = host(cate);
		await(() -> threadsIn(before, CateFragment.class.getName()).size() == 1);
		Thread first = threadsIn(before, CateFragment.class.getName()).get(0);
		// a view made anew has one banner thread, its own
		host.getSupportFragmentManager().beginTransaction().detach(cate).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(cate).commitNow();
		await(() -> !first.isAlive() && threadsIn(before, CateFragment.class.getName()).size() == 1);

		ListView articles = cate.getView().findViewById(R.id.zixun_list);
		// Category 3's first page holds 10 articles; after the failed pull-up on the scroll view,
		// a good one brings the count to 12.
		assertEquals(10, ids(articles).size());
		failedPullUp(cate.getView().findViewById(R.id.zixun_myScroll));
		pullUp(cate.getView().findViewById(R.id.zixun_myScroll));
		await(() -> ids(articles).size() == 12);
	}

	@Test
	public void messagesListAReplyToMyCommentAndOpenTheArticle() {
		ApiServer.User me = SERVER.addUser("13600000001", "pw123456", "小李");
		ApiServer.User other = SERVER.addUser("13600000002", "pw123456", "老王");
		// One user comments on article 3 and another replies to it; the text goes through
		// util.stringToUnicode before it is sent. Logged in as the first user, the messages screen
		// then has one entry.
		call(h -> Core.getInstance().artComment("3", me.user_id, util.stringToUnicode("保养要按时做"), h));
		// The comment id is taken from the server's record, since the handler passed to call only
		// sees a what code.
		String commentId = SERVER.comments("3").get(0).comment_id;
		call(h -> Core.getInstance().replyAryComment(commentId, other.user_id, util.stringToUnicode("说得对"), h));
		logIn(me);

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listview)).getRefreshableView();
		await(() -> ids(list).size() == 1);
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.containsAll(asList("保养要按时做", "说得对", "春季保养指南：这五项不能省")));

		// Tapping the row opens DetailsActivity for the commented article, id 3.
		row(list, 0).performClick();
		Intent next = shadowOf(messages).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("article_id"));
	}

	@Test
	public void myActivityListsMyCommentAndOpensTheVideo() {
		ApiServer.User me = SERVER.addUser("13600000003", "pw123456", "阿明");
		call(h -> Core.getInstance().videoComment("18", me.user_id, util.stringToUnicode("原理讲得清楚"), h));
		logIn(me);
		UserInfoModel info = new UserInfoModel();
		// UpdateActivity reads a UserInfoModel from the "model" extra; only the nickname is set,
		// and the row is expected to show it.
		info.nickname = me.nickname;

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).putExtra("model", info);
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) update.findViewById(R.id.listview)).getRefreshableView();
		await(() -> ids(list).size() == 1);
		assertTrue(texts(list).containsAll(asList("阿明", "原理讲得清楚", "三分钟看懂混动原理")));

		View row = row(list, 0);
		// The row tap opens a dialog, and only its confirm button starts PlayViewActivity with
		// video 18 and its vid.
		list.performItemClick(row, list.getPositionForView(row), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.freeze_sure_tv).performClick();
		Intent next = shadowOf(update).getNextStartedActivity();
		assertEquals(PlayViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("18", next.getStringExtra("news_id"));
		assertEquals("vid-2", next.getStringExtra("vid"));
	}

	@Test
	public void myActivityPullUpAsksAFailedPageAgain() {
		ApiServer.User me = SERVER.addUser("13600000022", "pw123456", "小周");
		// 21 comments make one full page of 20 plus one left for the pull-up.
		for (int i = 0; i < 21; i++)
			call(h -> Core.getInstance().artComment("4", me.user_id, "c", h));
		logIn(me);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).putExtra("model", new UserInfoModel());
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		PullToRefreshListView ptr = update.findViewById(R.id.listview);
		await(() -> ids(ptr).size() == 20);
		failedPullUp(ptr);
		pullUp(ptr);
		await(() -> ids(ptr).size() == 21);
	}

	// ---- helpers ----

	private static BrandModel brand(String id) {
		// Only brand_id is set; the tests seed modelList with these bare models.
		BrandModel b = new BrandModel();
		b.brand_id = id;
		return b;
	}

	/** Runs a Core request and waits for its success. */
	private static void call(Consumer<Handler> request) {
		// A one-slot array lets the anonymous handler store the what code that the await condition
		// reads.
		final int[] what = {0};
		// The handler is bound to the main looper, so the reply is handled only when that looper
		// runs.
		request.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		await(() -> what[0] != 0);
		// Zero means no reply yet; any other non-zero code than 10012 fails here.
		assertEquals(10012, what[0]);
	}

	private static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow runs the add at once, and idling the main looper for 100 ms lets work posted
		// during the fragment's start run before the caller looks.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return host;
	}

	/** news_id, or any item, of each row the list's adapter holds. */
	private static List<String> ids(View view) {
		// Accepts either the pull-to-refresh wrapper or a plain ListView.
		ListView list = view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
		ListAdapter adapter = list.getAdapter();
		// Header or footer views wrap the adapter; unwrapping makes the indexes count data items
		// only.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> out = new ArrayList<>();
		// A null adapter yields an empty list rather than a failure.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Any item that is not an ArtModel is added as its string form, and a null item as
			// "null".
			out.add(item instanceof ArtModel ? ((ArtModel) item).news_id : "" + item);
		}
		return out;
	}

	/** The laid-out view of the adapter's row i. */
	private static View row(ListView list, int i) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Idling first lets the list lay out. The child index then skips headers and the first
		// visible position: row 0, with one header and the list at the top, is child 1. A row
		// scrolled out of view gives null.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

}
