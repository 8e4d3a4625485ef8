/*
 * Each test builds real screens under Robolectric, types into their fields and clicks their
 * buttons. It then uses await to wait for the SERVER stub's HTTP reply before checking toasts, the
 * LoginManager session, saved preferences and the next started activity. reset runs before every
 * test and clears the session singleton and Constant.modelList, so an earlier test's login does
 * not leak in. SERVER is shared, so each test registers its own phone number.
 */
package com.fenrinor.dianju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.UserInfoModel;
import com.fenrinor.dianju.stub.ApiServer;
import com.fenrinor.dianju.ui.AgreementActivity;
import com.fenrinor.dianju.ui.BindingPhone;
import com.fenrinor.dianju.ui.FeedBackActivity;
import com.fenrinor.dianju.ui.ForgetPwActivity;
import com.fenrinor.dianju.ui.InfoActivity;
import com.fenrinor.dianju.ui.LoginActivity;
import com.fenrinor.dianju.ui.ModifyPwActivity;
import com.fenrinor.dianju.ui.RegisterActivity;
import com.fenrinor.dianju.ui.SettingActivity;
import com.fenrinor.dianju.utils.Constant;
import com.fenrinor.dianju.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The account screens: log in, auto sign-in, register, forgot password, mine tab, profile and phone
 * binding, settings (change password, feedback, log out), driven through their screens against
 * the API stand-in.
 */
public class AccountTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// Nulling the singleton field drops any account that an earlier test put in the session.
		LoginManager.instance = null;
		Constant.modelList.clear();
	}

	@Test
	public void logInWithPhoneAndPassword() {
		SERVER.addUser("13900000101", "pw101", "阿一");
		LoginActivity login = start(LoginActivity.class, null);
		// With both fields empty, the check fails locally and shows a toast before any request is
		// sent.
		click(login, R.id.login_btn);
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_account_ed, "13900000101");
		type(login, R.id.login_password_ed, "pw101");
		click(login, R.id.login_btn);
		// The login screen finishes only after the server's reply has been handled, so this waits
		// out the HTTP round trip.
		await(login::isFinishing);
		assertEquals("阿一", LoginManager.getInstance().getAccount().nickname);
		// The password is kept in preferences for the automatic sign-in that
		// mainActivitySignsInFromTheSavedLogin checks.
		assertEquals("pw101", PreferenceUtils.getLoginInfo(app).password);
		// Without a tag extra, a successful login goes on to MainActivity.
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void threeWrongPasswordsNeedAnSmsCode() {
		SERVER.addUser("13900000102", "pw102", "阿二");
		// Tag "1" is what the mine tab sends (see mineTabShowsTheUserOrLogin); with it, a
		// successful login only finishes and starts nothing, as the final assertNull shows.
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("tag", "1"));
		View codeRow = login.findViewById(R.id.login_veri_layout), button = login.findViewById(R.id.login_btn);
		type(login, R.id.login_account_ed, "13900000102");
		type(login, R.id.login_password_ed, "bad");
		// The code row stays hidden through the first three failures and appears only after the
		// third reply.
		for (int i = 0; i < 3; i++) {
			assertFalse(codeRow.isShown());
			click(login, R.id.login_btn);
			// The button is enabled again once the failure reply is handled, which marks the end
			// of each attempt.
			await(button::isEnabled);
			assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(codeRow.isShown());
		type(login, R.id.login_password_ed, "pw102");
		click(login, R.id.login_btn);
		// Once the code row shows, a correct password is not enough; an empty code is rejected
		// before sending.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_veri_ed, smsCode(login, R.id.login_veri_btn, "13900000102"));
		click(login, R.id.login_btn);
		await(login::isFinishing);
		assertEquals("13900000102", LoginManager.getInstance().getAccount().mobile);
		// The server has no code left for the phone once it has been used to log in.
		assertNull(SERVER.codeFor("13900000102"));
		assertNull(next(login));
	}

	@Test
	public void mainActivitySignsInFromTheSavedLogin() {
		SERVER.addUser("13900000201", "pw201", "阿三");
		// Login type "0" with phone and password is the saved phone login, which MainActivity
		// replays on start.
		PreferenceUtils.setLoginInfo(app, "13900000201", "pw201", "", "0", "", "");
		start(MainActivity.class, null);
		await(() -> LoginManager.getInstance().isLogin());
		assertEquals("13900000201", LoginManager.getInstance().getAccount().mobile);

		LoginManager.instance = null;
		// Type "3" saves an id and nickname but no password, and the sign-in still succeeds and
		// keeps that type.
		PreferenceUtils.setLoginInfo(app, "", "", "qq-13900000202", "3", "小四", "");
		start(MainActivity.class, null);
		await(() -> LoginManager.getInstance().isLogin());
		assertEquals("小四", LoginManager.getInstance().getAccount().nickname);
		assertEquals("3", LoginManager.getInstance().getLoginType());

		LoginManager.instance = null;
		// A wrong saved password never makes isLogin true, so there is nothing to await; settle
		// waits for the request to end instead.
		PreferenceUtils.setLoginInfo(app, "13900000201", "bad", "", "0", "", "");
		start(MainActivity.class, null);
		settle();
		assertFalse(LoginManager.getInstance().isLogin());
	}

	@Test
	public void registerLogsTheNewUserIn() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.login_register_tv);
		// next only returns the recorded intent; start builds the screen from it, because
		// Robolectric does not launch it.
		RegisterActivity reg = start(RegisterActivity.class, next(login));
		click(reg, R.id.register_agreenment_tv);
		Activity agreement = start(AgreementActivity.class, next(reg));
		assertTrue(texts(agreement.getWindow().getDecorView()).contains("用户协议"));

		type(reg, R.id.register_nickname_ed, "新人");
		type(reg, R.id.register_phone_ed, "13900000301");
		type(reg, R.id.register_veri_ed, smsCode(reg, R.id.register_veri_btn, "13900000301"));
		type(reg, R.id.register_pw_ed, "pw301");
		// The mismatched repeat is rejected on the device, before any register request.
		type(reg, R.id.register_pw_again_ed, "pw30x");
		click(reg, R.id.register_btn);
		assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.register_pw_again_ed, "pw301");
		click(reg, R.id.register_btn);
		await(reg::isFinishing);
		ApiServer.User user = SERVER.userByPhone("13900000301");
		assertEquals("新人", user.nickname);
		assertEquals("pw301", user.passwd);
		assertEquals(user.user_id, LoginManager.getInstance().getUserid());
		assertEquals("13900000301", PreferenceUtils.getLoginInfo(app).phone);
		// A successful register also finishes the LoginActivity that opened it.
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
	}

	@Test
	public void forgotPasswordResetsItWithAnSmsCode() {
		SERVER.addUser("13900000401", "old401", "阿五");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.login_forget_tv);
		ForgetPwActivity forget = start(ForgetPwActivity.class, next(login));
		type(forget, R.id.register_phone_ed, "13900000401");
		type(forget, R.id.register_veri_ed, smsCode(forget, R.id.register_veri_btn, "13900000401"));
		type(forget, R.id.register_pw_ed, "new401");
		type(forget, R.id.register_pw_again_ed, "new401");
		click(forget, R.id.register_btn);
		await(forget::isFinishing);

		type(login, R.id.login_account_ed, "13900000401");
		type(login, R.id.login_password_ed, "old401");
		click(login, R.id.login_btn);
		await(login.findViewById(R.id.login_btn)::isEnabled);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password_ed, "new401");
		click(login, R.id.login_btn);
		await(login::isFinishing);
		assertEquals("13900000401", LoginManager.getInstance().getAccount().mobile);
	}

	@Test
	public void mineTabShowsTheUserOrLogin() {
		MainActivity main = start(MainActivity.class, null);
		TextView name = (TextView) main.findViewById(R.id.mine_name_tv);
		assertEquals("登录", name.getText().toString());
		click(main, R.id.main_info_layout);
		Intent toLogin = next(main);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// The mine header opens login with tag "1", so that login returns to the tab without
		// starting MainActivity again.
		assertEquals("1", toLogin.getStringExtra("tag"));

		// logIn fills the session directly from the server's user record, with no login request.
		logIn(SERVER.addUser("13900000501", "pw501", "阿六"));
		main = start(MainActivity.class, null);
		TextView shown = (TextView) main.findViewById(R.id.mine_name_tv);
		await(() -> "阿六".equals(shown.getText().toString()));
		click(main, R.id.main_info_layout);
		// When logged in, the same tap opens the profile with the account passed as the
		// serializable extra "model".
		assertEquals("13900000501", ((UserInfoModel) next(main).getSerializableExtra("model")).mobile);
	}

	@Test
	public void profileBindsANewPhone() {
		ApiServer.User user = SERVER.addUser("13900000601", "pw601", "阿七");
		logIn(user);
		UserInfoModel model = new UserInfoModel();
		model.nickname = user.nickname;
		model.mobile = user.mobile;
		InfoActivity info = start(InfoActivity.class, new Intent(app, InfoActivity.class).putExtra("model", model));
		assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("阿七", "13900000601")));
		click(info, R.id.info_phone_layout);
		BindingPhone bind = start(BindingPhone.class, next(info));
		// Ten digits fail the format check locally, before any code is asked for.
		type(bind, R.id.binding_phone_ed, "1390000060");
		click(bind, R.id.bingding_save_btn);
		assertEquals("账号格式不正确", ShadowToast.getTextOfLatestToast());

		type(bind, R.id.binding_phone_ed, "13900000602");
		type(bind, R.id.binding_veri_ed, "000000");
		click(bind, R.id.bingding_save_btn);
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the server's record unchanged; user is that record, so its fields
		// show the server's state.
		assertEquals("13900000601", user.mobile);
		type(bind, R.id.binding_veri_ed, smsCode(bind, R.id.binging_veri_btn, "13900000602"));
		click(bind, R.id.bingding_save_btn);
		await(bind::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000602", user.mobile);
	}

	@Test
	public void settingsChangeThePassword() {
		ApiServer.User user = SERVER.addUser("13900000701", "pw701", "阿八");
		logIn(user);
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.setting_modify_pw_tv);
		ModifyPwActivity modify = start(ModifyPwActivity.class, next(setting));
		type(modify, R.id.modify_old_pw_ed, "bad");
		type(modify, R.id.modify_pw_ed, "new701");
		type(modify, R.id.modify_pw_again_ed, "new701");
		click(modify, R.id.modify_submit_btn);
		// A wrong old password is reported by the server, and the stored password stays the same.
		await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("pw701", user.passwd);

		type(modify, R.id.modify_old_pw_ed, "pw701");
		click(modify, R.id.modify_submit_btn);
		await(modify::isFinishing);
		assertEquals("new701", user.passwd);
	}

	@Test
	public void settingsSendFeedbackAndLogOut() {
		logIn(SERVER.addUser("13900000801", "pw801", "阿九"));
		// Saving a login here lets the test check that logging out clears it.
		PreferenceUtils.setLoginInfo(app, "13900000801", "pw801", "", "0", "", "");
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.setting_feedback_tv);
		FeedBackActivity feedback = start(FeedBackActivity.class, next(setting));
		click(feedback, R.id.submit_btn);
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_ed, "希望多些视频 13900000801");
		click(feedback, R.id.submit_btn);
		await(feedback::isFinishing);
		assertTrue(SERVER.feedback().contains("希望多些视频 13900000801"));

		click(setting, R.id.setting_logout_tv);
		// Logging out finishes the settings screen, ends the session and empties the saved phone.
		assertTrue(setting.isFinishing());
		assertFalse(LoginManager.getInstance().isLogin());
		assertEquals("", PreferenceUtils.getLoginInfo(app).phone);
		MainActivity main = start(MainActivity.class, null);
		// With the saved login cleared, settle lets any sign-in attempt run out before the tab is
		// checked for the logged-out label.
		settle();
		assertFalse(LoginManager.getInstance().isLogin());
		assertEquals("登录", ((TextView) main.findViewById(R.id.mine_name_tv)).getText().toString());
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup drives the activity through create, start, resume and visible; a null intent gives
		// Robolectric's default launch intent.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent next(Activity a) {
		// Returns and removes the oldest intent this activity started, or null when there is none,
		// so each call sees a different intent.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps the code button: seed, sign and sendCode; returns the code the server issued. */
	private static String smsCode(Activity a, int button, String phone) {
		click(a, button);
		// The success toast means the server has issued the code, so codeFor can be read safely
		// only after it.
		await(() -> "已发送验证码，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
		return SERVER.codeFor(phone);
	}

	/** Waits until no request is running and its reply has been handled. */
	private static void settle() {
		// Polls until no thread named "FinalHttp" is alive, then drains the main looper so the
		// reply posted by that thread runs.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "FinalHttp".equals(t.getName())));
		ShadowLooper.idleMainLooper();
	}
}
