/*
 * Wraps each server endpoint as one method that turns its arguments into query parameters and
 * hands them to send. send issues the GET through HttpRequest, and each callback ends by sending
 * one Message to the caller's Handler. On success the Message carries the reply parsed by Gson
 * into the requested type; on failure it carries the error. Because the Message goes through the
 * Handler, the caller's handleMessage runs on that Handler's thread, whatever thread the callback
 * used. Calls keep no per-request state, so several can be in flight on one Handler and are told
 * apart only by what and data.
 */
package com.fenrinor.dianju.httpclient;

import android.os.Handler;
import android.os.Message;

import com.fenrinor.dianju.model.ArtDetailsModel;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.model.BrandModel;
import com.fenrinor.dianju.model.CommentModel;
import com.fenrinor.dianju.model.MsgModel;
import com.fenrinor.dianju.model.SeedModel;
import com.fenrinor.dianju.model.SlideModel;
import com.fenrinor.dianju.model.UpdateModel;
import com.fenrinor.dianju.model.UserAccount;
import com.fenrinor.dianju.model.UserInfoModel;
import com.fenrinor.dianju.model.VideoInfo;
import com.fenrinor.dianju.model.VideoModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import net.tsz.afinal.http.AjaxParams;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The API calls. Each sends one GET through HttpRequest and answers the handler: what 10012 with
 * the parsed reply under "data" (a model or an ArrayList of them) and the server's "count", or
 * what = the error code with the message in obj.
 */
public class Core {
	/**
	 * Created on the first getInstance call and then reused for the whole process.
	 */
	private static Core instance;
	/**
	 * One Gson serves every request, and it is used only for parsing.
	 */
	private final Gson mGson = new Gson();

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized Core getInstance() {
		if (instance == null)
			instance = new Core();
		return instance;
	}

	/**
	 * Builds the type ArrayList<c>, so list(ArtModel.class) parses to an ArrayList of ArtModel. An
	 * ArrayList is Serializable, which the cast in send requires.
	 */
	private static Type list(Class<?> c) {
		return TypeToken.getParameterized(ArrayList.class, c).getType();
	}

	/** pairs are name, value, ... (AjaxParams drops null values). A null type means no data. */
	private void send(String url, final Type type, final Handler handler, String... pairs) {
		// pairs must have an even length: with an odd count, reading the last name's value throws
		// ArrayIndexOutOfBoundsException. For pairs "page", "1", "title", null, only page is sent.
		AjaxParams params = new AjaxParams();
		for (int i = 0; i < pairs.length; i += 2)
			params.put(pairs[i], pairs[i + 1]);
		HttpRequest.get(url, params, new PagerRequestCallBack() {
			@Override
			public void onSuccess(String result, String count) {
				// obtainMessage targets the message at this handler with what 10012, the code
				// callers test for success.
				Message msg = handler.obtainMessage(10012);
				try {
					// A null type skips parsing, so those calls deliver only count and no data
					// entry.
					if (type != null)
						msg.getData().putSerializable("data", (Serializable) mGson.fromJson(result, type));
				} catch (JsonParseException e) {
					// A reply that is not valid JSON for the type is reported as error -1 through
					// onFail, and return stops the 10012 message from also being sent.
					onFail(-1, "json解析出错");
					return;
				}
				msg.getData().putString("count", count);
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(String result) {
				// Replies without a count report "0" as their count.
				onSuccess(result, "0");
			}

			@Override
			public void onFail(int errno, String errmsg) {
				// The server's error number becomes what and its message becomes obj, so the
				// handler's switch on what sees success and each error code in the same way.
				handler.obtainMessage(errno, errmsg).sendToTarget();
			}
		}, false);
	}

	public void login(String phone, String password, String secondary, String veriCode, Handler handler) {
		// Sends the arguments exactly as given, under the server's parameter names; no hashing or
		// signing happens here.
		send(UrlBank.loginUrl, UserAccount.class, handler, "mobile", phone, "passwd", password, "secondary", secondary, "verify_code", veriCode);
	}

	public void loginByThree(String loginType, String openid, String nickName, String avatar, Handler handler) {
		send(UrlBank.loginBy3Url, UserAccount.class, handler, "type", loginType, "openid", openid, "nickname", nickName, "avatar", avatar);
	}

	public void getSeed(String phone, Handler handler) {
		send(UrlBank.getSeedUrl, SeedModel.class, handler, "mobile", phone);
	}

	public void getVeriCode(String sign, String phone, Handler handler) {
		// No data is parsed; success shows only as what 10012.
		send(UrlBank.sendCodeUrl, null, handler, "sign", sign, "mobile", phone);
	}

	public void register(String mobile, String nickname, String verify_code, String passwd, Handler handler) {
		send(UrlBank.registerUrl, UserAccount.class, handler, "mobile", mobile, "nickname", nickname, "verify_code", verify_code, "passwd", passwd);
	}

	public void resetPw(String tel, String pw, String code, Handler handler) {
		send(UrlBank.resetUrl, null, handler, "mobile", tel, "passwd", pw, "verify_code", code);
	}

	public void modifypw(String oldPw, String user_id, String newPw, Handler handler) {
		send(UrlBank.modifyPwUrl, null, handler, "old_passwd", oldPw, "user_id", user_id, "passwd", newPw);
	}

	public void updateInfo(String user_id, String nickname, String mobile, String avatar, String verify_code, Handler handler) {
		send(UrlBank.updateInfoUrl, null, handler, "user_id", user_id, "nickname", nickname, "mobile", mobile, "avatar", avatar, "verify_code", verify_code);
	}

	public void getUserInfo(String user_id, Handler handler) {
		send(UrlBank.getUserInfoUrl, UserInfoModel.class, handler, "user_id", user_id);
	}

	public void feedback(String content, String user_id, Handler handler) {
		send(UrlBank.feedBackUrl, null, handler, "content", content, "user_id", user_id);
	}

	public void getBrandList(Handler handler) {
		// Takes no parameters; the reply parses to an ArrayList<BrandModel>.
		send(UrlBank.brandListUrl, list(BrandModel.class), handler);
	}

	public void getSlideList(Handler handler) {
		send(UrlBank.slideshowListUrl, list(SlideModel.class), handler);
	}

	public void searchArtList(int page, String brandId, String title, String content, String pageSize, Handler handler) {
		// "" + page turns the int into text; pageSize here is already a String, unlike in
		// getVideoList.
		send(UrlBank.searchArtUrl, list(ArtModel.class), handler, "page", "" + page, "brand_id", brandId, "title", title, "content", content, "page_size", pageSize);
	}

	public void getKeyWords(Handler handler) {
		// The reply parses to an ArrayList<String>.
		send(UrlBank.getKeyWordUrl, list(String.class), handler);
	}

	public void artDetails(String news_id, String user_id, Handler handler) {
		send(UrlBank.artDetailsUrl, ArtDetailsModel.class, handler, "news_id", news_id, "user_id", user_id);
	}

	/** Articles and videos share news_id and one visit counter. */
	public void getVisit(String news_id, Handler handler) {
		send(UrlBank.videoVisitUrl, null, handler, "news_id", news_id);
	}

	public void artCommentList(String news_id, String pageSize, String page, String user_id, Handler handler) {
		send(UrlBank.getArtCommentListUrl, list(CommentModel.class), handler, "news_id", news_id, "page_size", pageSize, "page", page, "user_id", user_id);
	}

	public void artComment(String news_id, String user_id, String content, Handler handler) {
		send(UrlBank.artCommentUrl, null, handler, "news_id", news_id, "user_id", user_id, "content", content);
	}

	public void replyAryComment(String comment_id, String user_id, String content, Handler handler) {
		send(UrlBank.replyCommentUrl, null, handler, "comment_id", comment_id, "user_id", user_id, "content", content);
	}

	public void dianzan(String comment_id, String user_id, Handler handler) {
		send(UrlBank.likeUrl, null, handler, "comment_id", comment_id, "user_id", user_id);
	}

	/** save is the current state (1 = collected); the server sets the other one. */
	public void collect(String news_id, String user_id, int save, Handler handler) {
		// save is sent as text, so 1 goes out as "1".
		send(UrlBank.collectUrl, null, handler, "news_id", news_id, "user_id", user_id, "save", "" + save);
	}

	public void getvideoInfo(String vid, Handler handler) {
		send(UrlBank.getVedioInfoUrl, VideoInfo.class, handler, "vid", vid);
	}

	public void getVideoVisit(String news_id, Handler handler) {
		// Uses the same endpoint and arguments as getVisit.
		send(UrlBank.videoVisitUrl, null, handler, "news_id", news_id);
	}

	public void getvideo(String news_id, String user_id, Handler handler) {
		send(UrlBank.getVedioUrl, VideoModel.class, handler, "news_id", news_id, "user_id", user_id);
	}

	public void artVideoCommentList(String news_id, String pageSize, String page, String user_id, Handler handler) {
		send(UrlBank.getVideoCommentUrl, list(CommentModel.class), handler, "news_id", news_id, "page_size", pageSize, "page", page, "user_id", user_id);
	}

	public void videoComment(String news_id, String user_id, String content, Handler handler) {
		send(UrlBank.videoCommentUrl, null, handler, "news_id", news_id, "user_id", user_id, "content", content);
	}

	public void replyVideoComment(String comment_id, String user_id, String content, Handler handler) {
		send(UrlBank.replyVideoCommentURL, null, handler, "comment_id", comment_id, "user_id", user_id, "content", content);
	}

	public void collectvideo(String news_id, String user_id, int save, Handler handler) {
		send(UrlBank.saveVideoUrl, null, handler, "news_id", news_id, "user_id", user_id, "save", "" + save);
	}

	public void getVideoList(int page, int pageSize, String keyword, Handler handler) {
		// Both numbers go out as text; a null keyword is simply not sent.
		send(UrlBank.getVideoListUrl, list(ArtModel.class), handler, "page", "" + page, "page_size", "" + pageSize, "keyword", keyword);
	}

	public void getCollectList(int pageSize, String user_id, int page, Handler handler) {
		// getCollectList, msgList and updateList take pageSize first and page last, the reverse of
		// getVideoList.
		send(UrlBank.getCollectUrl, list(ArtModel.class), handler, "page_size", "" + pageSize, "user_id", user_id, "page", "" + page);
	}

	public void msgList(int pageSize, String user_id, int page, Handler handler) {
		send(UrlBank.messageUrl, list(MsgModel.class), handler, "page_size", "" + pageSize, "user_id", user_id, "page", "" + page);
	}

	public void updateList(int pageSize, String user_id, int page, Handler handler) {
		send(UrlBank.mUpdateUrl, list(UpdateModel.class), handler, "page_size", "" + pageSize, "user_id", user_id, "page", "" + page);
	}
}
