/*
 * Drives DetailsActivity, CommentActivity and CollectActivity against the SERVER stub. open builds
 * the details screen and waits for its title. The tests then tap views or post comments and
 * collects straight through Core, and poll the server's records and the lists with await. Each
 * test starts and ends logged out. login registers a freshly numbered reader, so comments and
 * saves from different tests do not mix on the shared server. shown counts list rows without
 * headers and footers, which the paging checks rely on.
 */
package com.fenrinor.dianju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.awen.photo.photopick.controller.PhotoPagerActivity;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.CommentModel;
import com.fenrinor.dianju.stub.ApiServer;
import com.fenrinor.dianju.ui.CollectActivity;
import com.fenrinor.dianju.ui.CommentActivity;
import com.fenrinor.dianju.ui.DetailsActivity;
import com.fenrinor.dianju.ui.LoginActivity;
import com.fenrinor.dianju.ui.PlayViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** DetailsActivity, its comments and CommentActivity, collect and CollectActivity. */
public class ArticleTest extends AppTest {
	/**
	 * Counts readers made by login; the first call makes phone 1370000 + "0001", that is
	 * 13700000001, with password pw123456.
	 */
	private static int phones;

	/**
	 * Running on both sides of each test means no session reaches the next test, even when a test
	 * fails.
	 */
	@Before
	@After
	public void loggedOut() {
		LoginManager.getInstance().logout();
	}

	private static ApiServer.User login() {
		return logIn(SERVER.addUser("1370000" + String.format("%04d", ++phones), "pw123456", "读者" + phones));
	}

	private static ActivityController<DetailsActivity> open(String articleId) {
		ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class,
				new Intent().putExtra("article_id", articleId)).setup();
		TextView title = c.get().findViewById(R.id.details_title_tv);
		// A non-empty title shows the details reply has arrived and been bound.
		await(() -> title.length() > 0);
		return c;
	}

	private static int shown(Activity a, int listId) {
		View v = a.findViewById(listId);
		// Some screens wrap their ListView in a PullToRefreshListView and others use a plain one.
		ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		// For example, an adapter count of 22 with one header and one footer leaves 20 comment
		// rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(Activity a, int id) {
		// Compares by the resource the drawable was made from, so the checks can tell the normal
		// and pressed collect icons apart.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** n comments on newsId by userId, sent as the app sends them. */
	private static void postComments(String newsId, String userId, int n) {
		// The target is taken before posting, because artComment returns at once and the server
		// may already hold comments on newsId.
		int want = SERVER.comments(newsId).size() + n;
		for (int i = 0; i < n; i++)
			Core.getInstance().artComment(newsId, userId, "c" + i, new Handler(Looper.getMainLooper()));
		await(() -> SERVER.comments(newsId).size() == want);
	}

	@Test
	public void articleShowsItsPartsCountsTheVisitAndPlays() {
		// The visit count is read before opening, since opening the article adds one visit, as the
		// last await checks.
		int visits = SERVER.visits("1");
		DetailsActivity a = open("1").get();
		assertEquals("电动SUV新款上市，续航突破500公里", text(a, R.id.details_title_tv));
		assertEquals("推荐 | 新车 \n2018-03-28 10:00:00", text(a, R.id.details_type_tv));
		assertEquals("点聚编辑部", text(a, R.id.details_from_tv));
		assertEquals(Arrays.asList("新能源", "电动车", "SUV"), texts(a.findViewById(R.id.details_key_layout)));
		ListView refs = a.findViewById(R.id.details_recommend_listview);
		// The recommended articles come in a separate reply, so the list is awaited on its own.
		await(() -> texts(refs).size() == 2);
		assertEquals(Arrays.asList("紧凑型轿车对比评测：油耗与空间", "电动SUV静态体验视频"), texts(refs));
		assertEquals(R.mipmap.icon_collent_normal_img, icon(a, R.id.details_collent_img));
		await(() -> SERVER.visits("1") == visits + 1);

		// The second recommendation is a video, so tapping it starts PlayViewActivity with its vid
		// and news_id.
		SearchTest.tap(refs, 1);
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayViewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("vid-1", video.getStringExtra("vid"));
		assertEquals("17", video.getStringExtra("news_id"));

		// The page's JavaScript interface is registered under "test"; imgbig splits its
		// comma-separated URLs into the photo pager's list.
		DetailsActivity.AndroidtoJs js = (DetailsActivity.AndroidtoJs) shadowOf(a.<WebView>findViewById(R.id.webView)).getJavascriptInterface("test");
		js.imgbig("http://127.0.0.1/img/p1.jpg,http://127.0.0.1/img/p2.jpg");
		Intent photos = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoPagerActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(Arrays.asList("http://127.0.0.1/img/p1.jpg", "http://127.0.0.1/img/p2.jpg"), photos.getStringArrayListExtra("photo_pager_urls"));

		a.findViewById(R.id.video_start_img).performClick();
		// Starting the video first shows a confirm dialog; tapping its sure button starts
		// playback.
		ShadowDialog.getLatestDialog().findViewById(R.id.freeze_sure_tv).performClick();
		await(() -> a.findViewById(R.id.video_tools_layout).getVisibility() == View.VISIBLE);
		assertEquals("00:01:00", text(a, R.id.video_total_time_tv));
	}

	@Test
	public void commentReplyLikeAndAllComments() {
		ApiServer.User u = login();
		DetailsActivity a = open("6").get();
		ListView list = a.findViewById(R.id.details_comment_listview);
		((EditText) a.findViewById(R.id.details_comment_ed)).setText("写得好");
		a.findViewById(R.id.details_send_btn).performClick();
		await(() -> texts(list).contains("写得好"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The first comment on article 6 is checked against the user who posted it.
		ApiServer.Comment c = SERVER.comments("6").get(0);
		assertEquals(u.user_id, c.user_id);

		// The first row's comment button opens the reply dialog that is read back as the latest
		// dialog.
		list.getChildAt(0).findViewById(R.id.comment_comment_tv).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.pinglun_editext)).setText("同意");
		reply.findViewById(R.id.send_btn).performClick();
		await(() -> texts(list).contains("同意"));
		assertEquals(1, c.reply.size());

		list.getChildAt(0).findViewById(R.id.comment_dianzan_tv).performClick();
		// After the like reply, the list is rebuilt, so the first item is read again until its
		// agree flag is "1".
		await(() -> list.getAdapter().getCount() > 0 && "1".equals(((CommentModel) list.getAdapter().getItem(0)).agree));
		assertTrue(c.agree.contains(u.user_id));

		a.findViewById(R.id.details_comment_img).performClick();
		Intent all = shadowOf(a).getNextStartedActivity();
		Activity comments = Robolectric.buildActivity(CommentActivity.class, all).setup().get();
		await(() -> shown(comments, R.id.listview) > 0);
		// The header count shows the server's full total, not only the rows loaded so far.
		assertEquals("" + SERVER.comments("6").size(), text(comments, R.id.comment_count_tv));
	}

	@Test
	public void commentNeedsTextAndLogin() {
		DetailsActivity a = open("2").get();
		((EditText) a.findViewById(R.id.details_comment_ed)).setText("不错");
		a.findViewById(R.id.details_send_btn).performClick();
		// Logged out, sending opens LoginActivity instead of posting.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login();
		a = open("2").get();
		int before = SERVER.comments("2").size();
		// The keyboard's send action with an empty field is rejected locally, and the server's
		// count stays the same.
		a.<EditText>findViewById(R.id.details_comment_ed).onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, SERVER.comments("2").size());
	}

	@Test
	public void commentPagesAddUpAndComeBackFromPageOne() {
		ApiServer.User u = login();
		// 25 comments make one full page of 20 plus a second page.
		postComments("9", u.user_id, 25);
		int total = SERVER.comments("9").size();

		ActivityController<DetailsActivity> details = open("9");
		DetailsActivity d = details.get();
		await(() -> shown(d, R.id.details_comment_listview) == 20);
		// A pull-up on the details scroll view loads the next page and adds it to the first.
		pullUp(d.findViewById(R.id.zixun_myScroll));
		await(() -> shown(d, R.id.details_comment_listview) == total);
		// Pause and resume reload the comments from page one, so the list drops back to 20.
		details.pause().resume();
		await(() -> shown(d, R.id.details_comment_listview) == 20);

		Activity c = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("article_id", "9")).setup().get();
		PullToRefreshListView ptr = c.findViewById(R.id.listview);
		await(() -> shown(c, R.id.listview) == 20);
		assertEquals("" + total, text(c, R.id.comment_count_tv));
		pullUp(ptr);
		await(() -> shown(c, R.id.listview) == total);
		// Once every comment is shown, paging is disabled, so no further pull-up is taken.
		assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());

		ListView list = ptr.getRefreshableView();
		int h = list.getHeaderViewsCount();
		// Position h is the first comment row after the headers.
		list.getAdapter().getView(h, null, list).findViewById(R.id.comment_dianzan_tv).performClick();
		await(() -> shown(c, R.id.listview) > 0 && "1".equals(((CommentModel) list.getAdapter().getItem(h)).agree));
		// A like reloads page one, which resets the list to 20 rows and turns paging back on.
		assertEquals(20, shown(c, R.id.listview));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());

		list.getAdapter().getView(h, null, list).findViewById(R.id.comment_comment_tv).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.pinglun_editext)).setText("回复");
		reply.findViewById(R.id.send_btn).performClick();
		await(() -> shown(c, R.id.listview) > 0 && ((CommentModel) list.getAdapter().getItem(h)).reply.size() == 1);
		// A reply also reloads only page one.
		assertEquals(20, shown(c, R.id.listview));
	}

	@Test
	public void collectBeforeTheDetailsArrive() {
		ApiServer.User u = login();
		DetailsActivity a;
		// Holding the server's lock keeps the details reply back until after the tap, so the tap
		// runs before the details are known.
		synchronized (SERVER) { // the server answers nothing before the tap
			a = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("article_id", "12")).setup().get();
			a.findViewById(R.id.details_collent_img).performClick();
		}
		TextView title = a.findViewById(R.id.details_title_tv);
		await(() -> title.length() > 0);
		assertEquals("请先获取文章详情", ShadowToast.getTextOfLatestToast());
		assertEquals(R.mipmap.icon_collent_normal_img, icon(a, R.id.details_collent_img));
		// The early tap is refused, so the icon stays normal and nothing is saved.
		assertTrue(SERVER.saves(u.user_id).isEmpty());
	}

	@Test
	public void articleVideoSeeksAndStopsWithTheScreen() {
		ActivityController<DetailsActivity> c = open("1");
		c.get().findViewById(R.id.video_start_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.freeze_sure_tv).performClick();
		await(() -> c.get().findViewById(R.id.video_tools_layout).getVisibility() == View.VISIBLE);
		// Three seconds of main-looper time pass, so the video has been playing before the seek
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		VideoTest.assertSeekPlaysOn(c.get());
		VideoTest.assertStopsWhenClosed(c);
	}

	@Test
	public void collectAndUncollect() {
		ApiServer.User u = login();
		DetailsActivity a = open("3").get();
		a.findViewById(R.id.details_collent_img).performClick();
		await(() -> icon(a, R.id.details_collent_img) == R.mipmap.icon_collent_pressed_img);
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("3"), SERVER.saves(u.user_id));

		Activity list = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		await(() -> shown(list, R.id.listview) > 0);
		assertEquals(Arrays.asList("春季保养指南：这五项不能省"), SearchTest.titles(rows));
		SearchTest.tap(rows, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		// The row's intent reopens the article, and the collected icon now comes from the server's
		// state.
		DetailsActivity again = Robolectric.buildActivity(DetailsActivity.class, next).setup().get();
		await(() -> icon(again, R.id.details_collent_img) == R.mipmap.icon_collent_pressed_img);

		again.findViewById(R.id.details_collent_img).performClick();
		// A second tap on a collected article removes it, both on screen and on the server.
		await(() -> icon(again, R.id.details_collent_img) == R.mipmap.icon_collent_normal_img);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(SERVER.saves(u.user_id).isEmpty());
	}

	@Test
	public void collectPullUpAsksAFailedPageAgain() {
		ApiServer.User u = login();
		// 21 saves are one more than a full page, so page 2 holds a single row.
		for (int i = 1; i <= 21; i++)
			Core.getInstance().collect("" + i, u.user_id, 0, new Handler(Looper.getMainLooper()));
		await(() -> SERVER.saves(u.user_id).size() == 21);
		Activity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.listview);
		await(() -> shown(a, R.id.listview) == 20);
		// failedPullUp makes page 2 fail; the next pull-up must ask for page 2 again to reach 21
		// rows.
		failedPullUp(ptr);
		pullUp(ptr);
		await(() -> shown(a, R.id.listview) == 21);
	}
}
