/*
 * Plays the other side of WeChat, QQ and Weibo log-in and of sharing. The test builds each app's
 * reply itself and feeds it to LoginActivity, WXEntryActivity or ShareActivity. It then checks the
 * user LoginManager holds and the record PreferenceUtils saved. The WeChat code travels through
 * the static Constant.code, which the log-in screen acts on when it resumes. QQ and Weibo replies
 * arrive through callOnActivityResult with each button's request code. thirdLogin and
 * weChatBackWith log out and build a fresh screen each time, so a second call shows whether the
 * same outside id gives the same user id.
 */
package com.fenrinor.dianju;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.LoginModel;
import com.fenrinor.dianju.ui.LoginActivity;
import com.fenrinor.dianju.ui.ShareActivity;
import com.fenrinor.dianju.utils.Constant;
import com.fenrinor.dianju.utils.PreferenceUtils;
import com.fenrinor.dianju.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.TextObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Third-party log in (WeChat, QQ, Weibo) and sharing; the other apps' part is played here. */
public class ThirdPartyTest extends AppTest {

	@Before
	public void clear() {
		// Constant.code is static and would otherwise carry one test's WeChat code into the next.
		Constant.code = null;
		LoginManager.getInstance().logout();
	}

	@Test
	public void weChatAuthReplyReachesEntryAndLogsInThroughTheOpenApi() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		login.findViewById(R.id.login_wechat_img).performClick();
		// The tap must start an activity in WeChat's package; its extras are read back as the auth
		// request so the scope can be checked.
		Intent toWeChat = shadowOf(login).getNextStartedActivity();
		assertEquals(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME, toWeChat.getComponent().getPackageName());
		SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
		assertEquals("snsapi_userinfo", req.scope);
		// The screen is paused and stopped, as when WeChat takes the foreground; the later restart
		// and resume are what show the log-in dialog.
		c.pause().stop();

		// WeChat answers through the SDK's own message channel, sent from WeChat's package.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "wx-code-1";
		// The reply carries the request's state back unchanged.
		resp.state = req.state;
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = login.getPackageName();
		args.targetClassName = WXEntryActivity.class.getName();
		args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		// The wrapper reports WeChat's package name as the sender, so the message appears to come
		// from WeChat; send must return true.
		assertTrue(MMessageActV2.send(new ContextWrapper(login) {
			@Override
			public String getPackageName() {
				return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
			}
		}, args));
		// The Intent the SDK started builds WXEntryActivity, which must store the code in
		// Constant.code and finish.
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals("wx-code-1", Constant.code);
		assertTrue(entry.isFinishing());

		c.restart().resume();
		// Resuming shows the user-info dialog while the code is used; the dialog must be closed
		// once the log-in is done.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("获取用户信息"));
		await(() -> LoginManager.getInstance().isLogin());
		assertFalse(dialog.isShowing());
		LoginModel saved = PreferenceUtils.getLoginInfo(login);
		// Type 2 is what a WeChat log-in saves; the open id and nickname are those the server
		// answers for wx-code-1.
		assertEquals("2", saved.loginType);
		assertEquals("wx-open-1001", saved.openid);
		assertEquals("阿杰", saved.nickName);
		assertEquals("阿杰", LoginManager.getInstance().getAccount().nickname);
		assertEquals("2", LoginManager.getInstance().getLoginType());

		// the finished screen goes; the same account again is the same user, a code that no account has fails
		c.pause().stop().destroy();
		// Logging in with wx-code-1 again must give the same user id, while wx-code-9 must end in
		// the failure toast.
		String first = LoginManager.getInstance().getUserid();
		weChatBackWith("wx-code-1", () -> LoginManager.getInstance().isLogin());
		assertEquals(first, LoginManager.getInstance().getUserid());
		weChatBackWith("wx-code-9", () -> ShadowToast.showedToast("获取信息失败"));

		// back on the screen after a failed code, e.g. from register, the used code isn't asked again
		ActivityController<LoginActivity> back = Robolectric.buildActivity(LoginActivity.class).setup();
		// The code is set after setup, so only the resume sees it. The first resume's dialog must
		// close by itself, and the second resume must leave it closed.
		Constant.code = "wx-code-9";
		back.pause().stop().restart().resume();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		back.pause().stop().restart().resume();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps 微信 on a new log-in screen, comes back to it with WeChat's code, waits for done and closes it. */
	private void weChatBackWith(String code, BooleanSupplier done) {
		// Logging out first makes isLogin in done mean this round's log-in rather than an earlier
		// one.
		LoginManager.getInstance().logout();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		c.get().findViewById(R.id.login_wechat_img).performClick();
		// The code is set after the tap and before the restart, the point at which WXEntryActivity
		// would have stored it.
		Constant.code = code;
		c.pause().stop().restart().resume();
		await(done);
		c.pause().stop().destroy();
	}

	@Test
	public void weiboResultLogsInByThreeAsTheSameUserNextTime() {
		// Weibo's reply uses request code 32973 with the user's id under uid and saves type 4.
		// Repeating it must give the same user id and no failure toast.
		String first = thirdLogin(R.id.login_weibo_img, 32973, "uid", "1340000501", "4");
		assertEquals("车友老张", LoginManager.getInstance().getAccount().nickname);
		assertEquals(first, thirdLogin(R.id.login_weibo_img, 32973, "uid", "1340000501", "4"));
		assertFalse(ShadowToast.showedToast("获取信息失败"));

		// a uid that Weibo doesn't know still logs in, under a made-up name
		thirdLogin(R.id.login_weibo_img, 32973, "uid", "1340000401", "4");
		assertTrue(ShadowToast.showedToast("获取信息失败"));
		assertEquals("用户1340000401", LoginManager.getInstance().getAccount().nickname);
	}

	@Test
	public void qqResultLogsInByThreeAsTheSameUserNextTimeAndCancelToasts() {
		String first = thirdLogin(R.id.login_qq_img, 11101, "openid", "qq-open-3141", "3");
		assertEquals(first, thirdLogin(R.id.login_qq_img, 11101, "openid", "qq-open-3141", "3"));

		// QQ's session still valid from before: a tap logs in with it
		LoginManager.getInstance().logout();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The screen's Tencent instance is reached by reflection and given an open id and a token,
		// so the tap finds a session and logs in without any activity result.
		Tencent qq = ReflectionHelpers.getField(again, "mTencent");
		qq.setOpenId("qq-open-3141");
		qq.setAccessToken("token", "0");
		again.findViewById(R.id.login_qq_img).performClick();
		await(() -> LoginManager.getInstance().isLogin());
		assertEquals(first, LoginManager.getInstance().getUserid());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_weibo_img).performClick();
		// A cancelled Weibo result with no data must show the cancel toast.
		shadowOf(login).callOnActivityResult(32973, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowToast.showedToast("取消微博授权登录登录"));
	}

	/** Taps the app's button and plays its reply carrying the user's id under idKey. */
	private String thirdLogin(int button, int requestCode, String idKey, String id, String type) {
		// Starting logged out makes the wait and getUserid refer to this reply's log-in.
		LoginManager.getInstance().logout();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		// The reply holds the id under idKey together with an access token.
		shadowOf(login).callOnActivityResult(requestCode, Activity.RESULT_OK,
				new Intent().putExtra(idKey, id).putExtra("access_token", "token"));
		await(() -> LoginManager.getInstance().isLogin());
		// A successful log-in starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		LoginModel saved = PreferenceUtils.getLoginInfo(login);
		assertEquals(type, saved.loginType);
		assertEquals(id, saved.openid);
		assertEquals(type, LoginManager.getInstance().getLoginType());
		return LoginManager.getInstance().getUserid();
	}

	/** ShareActivity as DetailsActivity (flag "1") and PlayViewActivity (flag "2") start it. */
	private ActivityController<ShareActivity> share(String flag, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("name", name).putExtra("details", "摘要").putExtra("id", flag + "2").putExtra("flag", flag);
		return Robolectric.buildActivity(ShareActivity.class, intent).setup();
	}

	@Test
	public void shareBuildsTitleTextAndLinkAndDisablesMissingApps() {
		ShareActivity article = share("1", "一二三四五六七八九十一二三四五六七八九十一二三四五六").get();
		TextObject text = ReflectionHelpers.callInstanceMethod(article, "getTextObj");
		// The 26-character name is cut to its first 24 characters, then "..." and the app-name
		// suffix are added.
		assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四...【电驹】", text.title);
		assertEquals("http://www.share-host.example/index.php/Web/Web/share_article?news_id=12", text.actionUrl);
		// The text is the details followed directly by the link.
		assertEquals("摘要" + text.actionUrl, text.text);
		for (int id : new int[] {R.id.share_wechat_tv, R.id.share_friend_tv, R.id.share_sina_tv}) {
			// With no other app installed yet, all three share buttons are disabled.
			assertFalse(article.findViewById(id).isEnabled());
		}

		// with the Weibo app on the phone its button hands the message to that app; coming back closes
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		// Registering a package named com.sina.weibo in the shadow package manager enables the
		// Weibo button on a screen built afterwards.
		shadowOf(article.getPackageManager()).installPackage(weibo);
		ActivityController<ShareActivity> sent = share("1", "标题");
		assertTrue(sent.get().findViewById(R.id.share_sina_tv).isEnabled());
		sent.get().findViewById(R.id.share_sina_tv).performClick();
		Intent toWeibo = shadowOf(sent.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, toWeibo.getAction());
		assertEquals("com.sina.weibo", toWeibo.getPackage());
		assertEquals("标题【电驹】", toWeibo.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("摘要http://www.share-host.example/index.php/Web/Web/share_article?news_id=12", toWeibo.getStringExtra(Intent.EXTRA_TEXT));
		// Sending leaves the screen open; the next resume finishes it.
		assertFalse(sent.get().isFinishing());
		sent.pause().resume();
		assertTrue(sent.get().isFinishing());

		ActivityController<ShareActivity> c = share("2", "短视频");
		text = ReflectionHelpers.callInstanceMethod(c.get(), "getTextObj");
		assertEquals("短视频【电驹】", text.title);
		assertEquals("http://www.share-host.example/index.php/Web/Web/share_video?news_id=22", text.actionUrl);
		// Weibo's answer arrives as a new Intent with an error code: 2 shows the retry toast, and
		// 0 shows the success toast and finishes the screen.
		c.newIntent(new Intent().putExtra("_weibo_resp_errcode", 2));
		assertEquals("微博分享失败，请重新分享", ShadowToast.getTextOfLatestToast());
		c.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
	}
}
