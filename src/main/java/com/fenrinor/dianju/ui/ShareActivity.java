/*
 * Lets the user share an article or video to a WeChat chat, WeChat Moments or Weibo. onCreate
 * reads the item from the intent extras, shortens and tags the title, and chooses the share link
 * from the "flag" extra. It also starts a background download of the picture, which reaches the
 * bitmap field later through mHandler. Until that picture arrives, every share uses the bundled
 * dianju_fenxiang image instead. WeChat shares close the screen at once, while Weibo results come
 * back through onNewIntent into the WbShareCallback methods.
 */
package com.fenrinor.dianju.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.utils.util;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分享界面
 */
public class ShareActivity extends BaseActivity implements
		WbShareCallback {
	private static final int THUMB_SIZE = 150;
	private WbShareHandler shareHandler;
	private TextView mWechatTv;
	private TextView mFriendsTv;
	private TextView mSinaTv;
	private IWXAPI api;

	private String name;
	private String details;
	private String url;
	private String id;
	private String uid;
	private String picUrl;
	private Bitmap bitmap;
	/**
	 * Runs on the main thread and takes the downloaded picture from the worker in getbitmap.
	 * msg.obj is null when the stream could not be decoded, so bitmap stays null and the bundled
	 * image is used.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bitmap = (Bitmap) msg.obj;
			Log.i("cxl", "---");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initViews();
		initListener();
		initButton();
		name = getIntent().getStringExtra("name");
		details = getIntent().getStringExtra("details");
		id = getIntent().getStringExtra("id");
		uid = getIntent().getStringExtra("uid");
		picUrl = getIntent().getStringExtra("url");
		// Assigns the field's current value, which is still null here; the download finishes later
		// and fills bitmap through mHandler.
		bitmap = getbitmap(picUrl);

		if (TextUtils.isEmpty(details)) {
			details="电驹";
		}

		// A 30-character name keeps its first 24 characters, then "..." and, on the next line,
		// "【电驹】" are appended.
		if (!TextUtils.isEmpty(name) && name.length() > 24) {
			name = name.substring(0, 24) + "...";
		}
		name = name + "【电驹】";

		String flag = getIntent().getStringExtra("flag");

		// Flag "1" builds the article link and "2" the video link, each ending with the item id.
		if("1".equals(flag)){					//来自动态的分享
			url = "http://www.share-host.example/index.php/Web/Web/share_article?news_id=" + id;

		}else if ("2".equals(flag)){ 			//来自视频的分享
			url = "http://www.share-host.example/index.php/Web/Web/share_video?news_id=" + id;

		}

	}

	private void initListener() {
		mWechatTv.setOnClickListener(new ButtonListener());
		mFriendsTv.setOnClickListener(new ButtonListener());
		mSinaTv.setOnClickListener(new ButtonListener());
	}

	private void initViews() {
		mWechatTv = (TextView) findViewById(R.id.share_wechat_tv);
		mFriendsTv = (TextView) findViewById(R.id.share_friend_tv);
		mSinaTv = (TextView) findViewById(R.id.share_sina_tv);
		// Creates and registers the WeChat API so that api.isWXAppInstalled in initButton and
		// api.sendReq in sendByWX can be used; initViews must run before initButton.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		shareHandler = new WbShareHandler(this);
		shareHandler.registerApp();
		shareHandler.setProgressColor(0xff33b5e5);
	}

	private void initButton() {
		if (!shareHandler.isWbAppInstalled()) {
			// 新浪微博客户端没有安装
			Drawable drawable = getResources().getDrawable(
					R.mipmap.img_share_sina_pressed_bg);
			// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
			// to its own size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mSinaTv.setCompoundDrawables(null, drawable, null, null);
			mSinaTv.setEnabled(false);
		}

		// A missing WeChat client disables both the chat and the Moments buttons, since both go
		// through the same api.
		if (!api.isWXAppInstalled()) {
			// 微信客户端没有安装
			Drawable drawable = getResources().getDrawable(
					R.mipmap.img_share_friend_pressed_bg);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mFriendsTv.setCompoundDrawables(null, drawable, null, null);
			mFriendsTv.setEnabled(false);

			Drawable drawable2 = getResources().getDrawable(
					R.mipmap.img_share_wechat_pressed_bg);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
					drawable2.getMinimumHeight());
			mWechatTv.setCompoundDrawables(null, drawable2, null, null);
			mWechatTv.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// weiboShareStarted is set only when a Weibo share starts. Coming back to the foreground
		// after that closes this screen.
		if (weiboShareStarted) {
		
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The WeChat branches finish right after sending. The Weibo branch keeps the activity open so
	 * that the Weibo client's result can come back to it.
	 */
	private class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (v == mWechatTv) {// 微信
				sendByWX(false);
				finish();
			} else if (v == mFriendsTv) {// 朋友圈
				sendByWX(true);
				finish();
			} else if (v == mSinaTv) {// 新浪微博
				weiboShareStarted = true;
				sendMultiMessage();
			}
		}
	}

	@Override
	public void onWbShareSuccess() {
		finish();
		util.showToast("分享成功");
	}

	@Override
	public void onWbShareCancel() {
		finish();
		util.showToast("取消分享");
	}

	/**
	 * Unlike success and cancel, a failure leaves the screen open so the user can tap Weibo again.
	 */
	@Override
	public void onWbShareFail() {
		util.showToast("微博分享失败，请重新分享");
	}

	// 新浪分享
	private void sendMultiMessage() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
		weiboMessage.textObject = getTextObj();
		weiboMessage.imageObject = getImageObj();

		shareHandler.shareMessage(weiboMessage, false); // 发送微博消息
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands the Weibo client's returned intent to the SDK, which then calls one of the
		// onWbShare callbacks on this activity.
		shareHandler.doResultIntent(intent, this);
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// The link follows the details text with no separator, for example "电驹" followed directly
		// by the link.
		textObject.text = details + url;
		textObject.title = name;
		textObject.actionUrl = url;
		return textObject;
	}

	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		if (bitmap == null) {
			imageObject.setImageObject(BitmapFactory.decodeResource(
					getResources(), R.mipmap.dianju_fenxiang));
		} else {
			imageObject.setImageObject(bitmap);
		}
		return imageObject;
	}

	/**
	 * 微信分享
	 * 
	 * @param timelineCb
	 *            是朋友圈还是会话
	 */
	public void sendByWX(boolean timelineCb) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = name;
		if (!TextUtils.isEmpty(details)) {
			// Text longer than 50 characters is cut to its first 50 for the description; an
			// 80-character text keeps 50.
			if (details.length() > 50) {
				msg.description = details.substring(0, 50);
			} else {
				msg.description = details;
			}
		} else {
			msg.description = "电驹";
		}

		if (bitmap == null) {
			msg.thumbData = util.bmpToByteArray(
					BitmapFactory.decodeResource(getResources(),
							R.mipmap.dianju_fenxiang), true);
		} else {
			msg.thumbData = util.bmpToByteArray(bitmap, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("dianju"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// true posts to Moments (timeline) and false sends to a chat (session).
		req.scene = timelineCb ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		if (api.sendReq(req)) {
			Toast.makeText(this, "分享内容成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "分享内容失败", Toast.LENGTH_LONG).show();
		}
	}

	private String buildTransaction(final String type) {
		// Gives "dianju" followed by the current time in milliseconds; a null type gives the
		// milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 从固定位置裁出 100 x 83 的区域
	private Bitmap cropBitmap(Bitmap bitmap) {
		return Bitmap.createBitmap(bitmap, 66, 0, 100, (int) (100 / 1.2),
				null, false);
	}

	/**
	 * Only the Weibo click sets this to true and nothing resets it, so every later onResume of
	 * this instance finishes it.
	 */
	private boolean weiboShareStarted = false;

	public Bitmap getbitmap(String imageUri) {

		// The download runs on its own thread because Android does not allow network access on the
		// main thread.
		new Thread(new Runnable() { // 开启线程下载图片
			@Override
			public void run() {
				Bitmap mBitmap = null;
				try {

					// A null or malformed address throws MalformedURLException, an IOException, so
					// the catch below ends the thread without sending a message.
					URL url = new URL(imageUri);
					// 打开连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					// 连接
					conn.connect();
					InputStream is = conn.getInputStream();
					try {
						mBitmap = BitmapFactory.decodeStream(is);
						mBitmap = scaleBitmap(mBitmap, 1);
					} finally {
						// Closed also when decoding runs out of memory.
						is.close();
						conn.disconnect();
					}
					// A message is sent only after a successful download and decode; on any caught
					// error, bitmap keeps its old value.
					Message message = new Message();
					message.obj = mBitmap;
					mHandler.sendMessage(message);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return bitmap;
	}

	/**
	 * With ratio 1, as used here, the size stays the same and only a new bitmap may be produced;
	 * null input gives null.
	 */
	private Bitmap scaleBitmap(Bitmap origin, float ratio) {
		if (origin == null) {
			return null;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(ratio, ratio);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				false);
		// createBitmap may return the source bitmap itself, so the source is recycled only when a
		// distinct copy was made.
		if (newBM.equals(origin)) {
			return newBM;
		}
		origin.recycle();
		return newBM;
	}

}
