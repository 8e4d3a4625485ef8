/*
 * Covers the video tab inside MainActivity and four video screens. PlayViewActivity and
 * PlayView2Activity have player controls and comments, VideoCommentActivity pages comments, and
 * VideoPlayActivity plays a URL. Timing is checked by advancing the main looper with idleFor and
 * comparing the current-time text before and after. A time that moves means play; one that stays
 * means pause or a closed screen. Users are created on the server and logged in through login, and
 * network switches the shadow connectivity between Wi-Fi and mobile.
 */
package com.fenrinor.dianju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrinor.dianju.frangment.VideoFragment;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.ui.PlayView2Activity;
import com.fenrinor.dianju.ui.PlayViewActivity;
import com.fenrinor.dianju.ui.ShareActivity;
import com.fenrinor.dianju.ui.VideoCommentActivity;
import com.fenrinor.dianju.ui.VideoPlayActivity;
import com.fenrinor.dianju.utils.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.net.URL;
import java.time.Duration;

/** The video tab, watching a video and its comments, the web-opened and plain video screens. */
public class VideoTest extends AppTest {

	@Before
	public void reset() {
		// A leftover account from an earlier test would post comments and saves as that user.
		LoginManager.getInstance().setAccount(null);
		Constant.modelList.clear();
	}

	@Test
	public void videoTabListsSearchesPagesAndOpensAVideo() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The click shows the video tab. The loop keeps the last VideoFragment's view, and tab
		// stays null without one.
		main.findViewById(R.id.main_video_layout).performClick();
		View tab = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof VideoFragment)
				tab = f.getView();
		ListView list = tab.findViewById(R.id.listview);
		TextView cover = tab.findViewById(R.id.video_top_tv);
		// The cover holds one video and the list the rest. After the search below, for example,
		// the cover is issue 1 and row 0 is issue 2.
		await(() -> list.getCount() == 19);
		assertEquals("电动SUV静态体验视频", cover.getText().toString());
		assertEquals("三分钟看懂混动原理", title(list, 0));

		// a pull-up adds page 2 under the same cover
		PullToRefreshScrollView scroll = tab.findViewById(R.id.zixun_myScroll);
		// a failed pull-up leaves its page to the next one
		failedPullUp(scroll);
		// After the failed try, the pull-up takes the rows from 19 to 20, puts the added video at
		// row 19 and sets the mode to DISABLED.
		pullUp(scroll);
		await(() -> list.getCount() == 20);
		assertEquals("电动SUV静态体验视频", cover.getText().toString());
		assertEquals("每周车闻第16期", title(list, 19));
		assertEquals(Mode.DISABLED, scroll.getMode());

		EditText keyword = tab.findViewById(R.id.homepage_keyword_ed);
		keyword.setText("车闻");
		// The search action runs the search as the keyboard's search key would.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> list.getCount() == 15);
		assertEquals("每周车闻第1期", cover.getText().toString());
		assertEquals("每周车闻第2期", title(list, 0));

		// Clearing earlier starts means the next check sees only the row tap's Intent.
		shadowOf(main).clearNextStartedActivities();
		network(main, ConnectivityManager.TYPE_WIFI);
		// On Wi-Fi, a tap starts PlayViewActivity at once with the row's vid, news_id and title.
		list.performItemClick(row(list, 0), 0, 0);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("vid-7", play.getStringExtra("vid"));
		assertEquals("42", play.getStringExtra("news_id"));
		assertEquals("每周车闻第2期", play.getStringExtra("title"));

		// On mobile data, the tap starts nothing and asks first; the confirm button then starts
		// the player for the second row's video.
		network(main, ConnectivityManager.TYPE_MOBILE);
		list.performItemClick(row(list, 1), 1, 1);
		assertNull(shadowOf(main).getNextStartedActivity());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).get(0).startsWith("当前为非WIFI环境"));
		ask.findViewById(R.id.freeze_sure_tv).performClick();
		assertEquals("vid-8", shadowOf(main).getNextStartedActivity().getStringExtra("vid"));
	}

	@Test
	public void watchingAVideoCountsPlaysCommentsCollectsAndShares() {
		String uid = login("13500000001");
		// The visit count is read before the screen opens, so the wait can require exactly one
		// more visit.
		int visits = SERVER.visits("49");
		Intent in = new Intent().putExtra("vid", "vid-14").putExtra("news_id", "49").putExtra("title", "每周车闻第9期").putExtra("from", "点聚视频");
		PlayViewActivity a = Robolectric.buildActivity(PlayViewActivity.class, in).setup().get();
		TextView time = a.findViewById(R.id.time_tv), total = a.findViewById(R.id.video_total_time_tv);
		// the layout's 00:00:00 stays until the player is prepared
		await(() -> SERVER.visits("49") == visits + 1 && time.length() > 0 && !"00:00:00".contentEquals(total.getText()));
		assertEquals("每周车闻第9期", ((TextView) a.findViewById(R.id.details_title_tv)).getText().toString());
		assertEquals("来源：点聚视频", ((TextView) a.findViewById(R.id.from_tv)).getText().toString());
		assertEquals("2018-03-14 20:00:00", time.getText().toString());
		// The total length is shown as hours, minutes and seconds.
		assertEquals("00:01:00", total.getText().toString());
		assertPlaysAndPauses(a);

		EditText ed = a.findViewById(R.id.details_comment_ed);
		// The send action with an empty box posts nothing and shows a toast instead.
		ed.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		ed.setText("好视频");
		a.findViewById(R.id.details_send_btn).performClick();
		ListView comments = a.findViewById(R.id.details_comment_listview);
		await(() -> comments.getCount() == 1);
		// The server's first comment on video 49 must belong to the logged-in user.
		assertEquals(uid, SERVER.comments("49").get(0).user_id);
		assertEquals("好视频", ((TextView) row(comments, 0).findViewById(R.id.comment_title_tv)).getText().toString());

		// The comment's reply button opens a dialog, and its send button posts the reply.
		row(comments, 0).findViewById(R.id.comment_comment_tv).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.pinglun_editext)).setText("同感");
		reply.findViewById(R.id.send_btn).performClick();
		// the list reloads with the reply under the comment
		await(() -> comments.getAdapter().getCount() == 1
				&& row(comments, 0).findViewById(R.id.comment_reply_tv).getVisibility() == View.VISIBLE);
		assertEquals(1, SERVER.comments("49").get(0).reply.size());
		row(comments, 0).findViewById(R.id.comment_dianzan_tv).performClick();
		// The like must reach the server, and the list must still hold one row afterwards.
		await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()) && comments.getAdapter().getCount() == 1);
		assertTrue(SERVER.comments("49").get(0).agree.contains(uid));

		// The same image toggles: the first tap saves video 49 for the user, and the second
		// removes it.
		a.findViewById(R.id.details_collent_img).performClick();
		await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(SERVER.saves(uid).contains("49"));
		a.findViewById(R.id.details_collent_img).performClick();
		await(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SERVER.saves(uid).contains("49"));

		a.findViewById(R.id.details_share_img).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Flag 2 marks a video share, and the id is news id 49.
		assertEquals("2", share.getStringExtra("flag"));
		assertEquals("49", share.getStringExtra("id"));

		a.findViewById(R.id.details_comment_img).performClick();
		// The Intent started by the comment icon builds VideoCommentActivity directly.
		VideoCommentActivity all = Robolectric.buildActivity(VideoCommentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		TextView count = all.findViewById(R.id.comment_count_tv);
		await(() -> "1".equals(count.getText().toString()));
		ListView rows = ((PullToRefreshListView) all.findViewById(R.id.listview)).getRefreshableView();
		assertEquals("好视频", ((TextView) row(rows, 0).findViewById(R.id.comment_title_tv)).getText().toString());
	}

	@Test
	public void allCommentsAddPagesStopRefreshingAndReloadAfterALike() throws Exception {
		String uid = login("13500000002");
		for (int i = 1; i <= 21; i++)
			new URL(SERVER.url() + "index.php/Api/Video/comment?news_id=50&user_id=" + uid + "&content=c" + i).openStream().close();
		VideoCommentActivity a = Robolectric.buildActivity(VideoCommentActivity.class, new Intent().putExtra("article_id", "50")).setup().get();
		PullToRefreshListView pull = a.findViewById(R.id.listview);
		ListView list = pull.getRefreshableView();
		await(() -> rows(list) == 20);
		// The first page shows 20 rows, while the count text shows the total of 21.
		assertEquals("21", ((TextView) a.findViewById(R.id.comment_count_tv)).getText().toString());

		// The pull-up brings the 21st row, ends the refreshing state and disables further pulls.
		pullUp(pull);
		await(() -> rows(list) == 21);
		assertFalse(pull.isRefreshing());
		assertEquals(Mode.DISABLED, pull.getMode());

		// A like reloads from page 1, so the list drops back to 20 rows with c21 at the top.
		row(list, 0).findViewById(R.id.comment_dianzan_tv).performClick();
		await(() -> SERVER.comments("50").get(0).agree.contains(uid) && "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		await(() -> rows(list) == 20);
		assertEquals("c21", ((TextView) row(list, 0).findViewById(R.id.comment_title_tv)).getText().toString());
	}

	@Test
	public void videoFromAWebPageGetsThePlayAuthAndPlays() {
		// Only a vid and a from value are given, with no news_id.
		Intent in = new Intent().putExtra("vid", "vid-3").putExtra("from", "2");
		PlayView2Activity a = Robolectric.buildActivity(PlayView2Activity.class, in).setup().get();
		TextView total = a.findViewById(R.id.video_total_time_tv);
		await(() -> !"00:00:00".contentEquals(total.getText()));
		assertEquals("00:01:00", total.getText().toString());
		assertPlaysAndPauses(a);
	}

	@Test
	public void plainVideoScreenPlaysThePlayUrl() {
		VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("vid", "vid-4")).setup().get();
		// The screen sets a path built from the vid and starts the VideoView, which
		// ShadowVideoView records as START.
		ShadowVideoView video = shadowOf((android.widget.VideoView) a.findViewById(R.id.videoview));
		await(() -> video.getVideoPath() != null);
		assertEquals("http://127.0.0.1/vod/vid-4.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void videoWithItsNewsIdShowsDetailsAndFirstComments() throws Exception {
		String uid = login("13500000003");
		// One comment on video 54, so the first comments list has exactly one row.
		new URL(SERVER.url() + "index.php/Api/Video/comment?news_id=54&user_id=" + uid + "&content=c1").openStream().close();
		ActivityController<PlayView2Activity> c = Robolectric.buildActivity(PlayView2Activity.class,
				new Intent().putExtra("vid", "vid-19").putExtra("news_id", "54").putExtra("from", "2")).setup();
		ListView comments = c.get().findViewById(R.id.details_comment_listview);
		await(() -> comments.getCount() == 1);
		// seekAndClose returns the time text, which for video 54 must be this date.
		assertEquals("2018-03-09 20:00:00", seekAndClose(c));
		assertEquals("每周车闻第14期", ((TextView) c.get().findViewById(R.id.details_title_tv)).getText().toString());
	}

	@Test
	public void videoSeeksAndClosingEndsTheProgress() {
		assertEquals("2018-03-08 20:00:00", seekAndClose(Robolectric.buildActivity(PlayViewActivity.class,
				new Intent().putExtra("vid", "vid-20").putExtra("news_id", "55")).setup()));
	}

	/** Once the details and the video are there, a seek plays on and closing ends the progress; the time shown. */
	private static String seekAndClose(ActivityController<? extends Activity> c) {
		// Waits for the time text and the total length, then lets the player run for 3 seconds
		// before the seek and close checks. The time is read last, after the screen is destroyed,
		// since the view object stays readable.
		TextView total = c.get().findViewById(R.id.video_total_time_tv), time = c.get().findViewById(R.id.time_tv);
		await(() -> time.length() > 0 && !"00:00:00".contentEquals(total.getText()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertSeekPlaysOn(c.get());
		assertStopsWhenClosed(c);
		return time.getText().toString();
	}

	/** A seek while paused plays on from there, and the next tap pauses. */
	static void assertSeekPlaysOn(Activity a) {
		TextView now = a.findViewById(R.id.video_current_time_tv);
		SeekBar bar = a.findViewById(R.id.seekbar);
		// This first tap pauses the running video. The seek to 30000 ms is applied by calling
		// onStopTrackingTouch, as a finger lift would, and two seconds later the time must read
		// 00:00:30 to 00:00:39.
		a.findViewById(R.id.video_play_img).performClick();
		bar.setProgress(30000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(now.getText().toString().startsWith("00:00:3"));
		// The next tap pauses. After one second to settle, two more seconds must leave the time
		// unchanged.
		a.findViewById(R.id.video_play_img).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String paused = now.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(paused, now.getText().toString());
	}

	/** Closing the screen ends the progress updates: the time shown stays. */
	static void assertStopsWhenClosed(ActivityController<? extends Activity> c) {
		TextView now = c.get().findViewById(R.id.video_current_time_tv);
		// If an update were still posted after destroy, idling two seconds would change this text.
		String at = now.getText().toString();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(at, now.getText().toString());
	}

	/** The current time runs while playing, stops on pause and goes on after play; the icon follows. */
	private static void assertPlaysAndPauses(Activity a) {
		TextView now = a.findViewById(R.id.video_current_time_tv);
		View button = a.findViewById(R.id.video_play_img);
		// While the video runs, the button shows the small play icon; a click swaps it to the
		// small pause icon and stops the time.
		assertEquals(R.mipmap.img_play_small_icon, shadowOf(button.getBackground()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotEquals("00:00:00", now.getText().toString());
		button.performClick();
		assertEquals(R.mipmap.img_pause_small_icon, shadowOf(button.getBackground()).getCreatedFromResId());
		// One second of idling lets the last update land before the paused value is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String paused = now.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(paused, now.getText().toString());
		// play goes on from where it was paused
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Fixed-width HH:MM:SS strings compare in time order, for example 00:00:05 after 00:00:04.
		assertTrue(now.getText().toString().compareTo(paused) > 0);
	}

	private static String login(String phone) {
		// Both the password and the nickname are built from the phone, so each phone gives a
		// separate user; the id comes from the user logIn returns.
		return logIn(SERVER.addUser(phone, "pw" + phone, "看客" + phone)).user_id;
	}

	private static void network(Activity a, int type) {
		// Replaces the shadow's active network with a connected one of the given type, which
		// decides whether a row tap asks first.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static int rows(ListView list) {
		// Counts data rows only: 22 entries with one header and one footer give 20.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i as the list builds it. */
	private static View row(ListView list, int i) {
		// Built through the adapter with no recycled view and offset past the headers, so rows off
		// screen can still be checked.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String title(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.info_item_title_tv)).getText().toString();
	}
}
