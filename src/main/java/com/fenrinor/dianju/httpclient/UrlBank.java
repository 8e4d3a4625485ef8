/*
 * Holds the server endpoint URLs that the client code calls, as static final strings with no
 * methods. Nearly every field is HOST followed by a relative path under index.php: most fall under
 * index.php/Api/, and the two share links fall under index.php/Web/Web/. The two third-party
 * user-info and access-token endpoints near the end are fixed absolute URLs that do not depend on
 * HOST.
 */
package com.fenrinor.dianju.httpclient;

/**
 * HOST comes from System.getProperty, so neither it nor any field built from it is a compile-time
 * constant. Each one is computed once in the class initializer, and other classes read it at run
 * time rather than inlining it. Setting the property after UrlBank first loads therefore changes
 * nothing. With HOST "X/", loginUrl is "X/index.php/Api/User/logon", while a HOST without the
 * trailing slash would give "Xindex.php/Api/User/logon". The value is used verbatim, with no check
 * or normalization.
 */
public class UrlBank {
	/**
	 * Must end with "/", because the paths below have no leading slash. Read once, when this class
	 * loads, from the system property "dianju.host" (a test points it at the stand-in server).
	 */
	public static final String HOST = System.getProperty("dianju.host", "https://www.app-host.example/");
	
	/**
	 * 获取新闻列表
	 */
	public static final String artListUrl = HOST + "index.php/Api/News/listNews";

	/**
	 * 获取轮播列表
	 */
	public static final String slideshowListUrl = HOST + "index.php/Api/Slideshow/listShow";
	
	/**
	 * 获取品牌列表
	 */
	public static final String brandListUrl = HOST + "index.php/Api/Brand/listBrand";
	
	/**
	 * 获取新闻详情
	 * 
	 */
	public static final String artDetailsUrl = HOST + "index.php/Api/News/getNews";
	
	/**
	 * 收藏新闻
	 */
	public static final String collectUrl = HOST + "index.php/Api/News/save";
	
	/**
	 * 评论新闻
	 */
	public static final String artCommentUrl = HOST + "index.php/Api/News/comment";
	
	/**
	 * 新闻评论列表
	 */
	public static final String getArtCommentListUrl = HOST + "index.php/Api/News/listCommDetls";
	
	/**
	 * 点赞
	 */
	public static final String likeUrl = HOST + "index.php/Api/User/agree";
	
	/**
	 * 回复评论新闻
	 */
	public static final String replyCommentUrl = HOST + "index.php/Api/News/reply";
	
	/**
	 * 搜索新闻
	 */
	public static final String searchArtUrl = HOST + "index.php/Api/News/listNews4C";
	
	/**
	 * 获取收藏列表
	 */
	public static final String getCollectUrl = HOST + "index.php/Api/User/listSave";
	
	/**
	 * 新闻视频（观看视频，详情看网站）
	 */
	public static final String getVedioUrl = HOST + "index.php/Api/Video/getVideo";
	
	/**
	 * 分享视频
	 */
	public static final String ShareVideoUrl = HOST+ "index.php/Web/Web/share_video";
	
	/**
	 * 分享新闻
	 */
	
	public static final String shareNewsUrl =  HOST + "index.php/Web/Web/share_article";
	
	/**
	 * 登录
	 */
	public static final String loginUrl = HOST + "index.php/Api/User/logon";
	
	/**
	 * 第三方登录
	 */
	public static final String loginBy3Url = HOST + "index.php/Api/User/logonBy3rdId";
	
	/**
	 * 重置密码
	 */
	public static final String resetUrl = HOST + "index.php/Api/User/resetPw";
	
	/**
	 * 注册
	 */
	public static final String registerUrl = HOST + "index.php/Api/User/register";	
	
	/**
	 * 修改密码
	 */
	public static final String modifyPwUrl = HOST + "index.php/Api/User/changePw";
	
	/**
	 * 获取验证码
	 */
	public static final String sendCodeUrl = HOST + "index.php/Api/User/sendCode";
	
	/**
	 * 更新用户信息
	 */
	public static final String updateInfoUrl = HOST + "index.php/Api/User/update";


	/**
	 * 获取用户信息
	 */
	public static final String getUserInfoUrl = HOST + "index.php/Api/User/getUser";
		
	/**
	 * 获取OSS参数
	 */
	public static final String getOssParamsUrl = HOST + "index.php/Api/Aliyun/getStsToken";
	
	/**
	 * 获取视频列表
	 */
	public static final String getVideoListUrl = HOST + "index.php/Api/Video/listVideo4C";
	
	/**
	 * 视频点击量+1
	 */
	public static final String videoVisitUrl = HOST + "index.php/Api/Video/visit";
	
	/**
	 * 评论视频
	 */
	public static final String videoCommentUrl = HOST + "index.php/Api/Video/comment";
	
	/**
	 * 视频 评论列表
	 */
	public static final String getVideoCommentUrl = HOST + "index.php/Api/Video/listCommDetls";

	/**
	 * 回复视频评论
	 */
	public static final String replyVideoCommentURL = HOST + "index.php/Api/Video/reply";
	
	/**
	 * 收藏视频
	 */
	public static final String saveVideoUrl = HOST + "index.php/Api/Video/save";
	
	/**
	 * 获取视频播放参数
	 */
	public static final String getVedioInfoUrl = HOST + "index.php/Api/Aliyun/vodPlayParams";
	
	/**
	 * 消息
	 */
	public static final String messageUrl = HOST + "index.php/Api/User/listReply";
	
	/**
	 * 新闻或者视频评论中评
	 */
	public static final String mUpdateUrl = HOST + "index.php/Api/User/listComment";
	
	/**
	 * 获取关键词列表
	 */
	public static final String getKeyWordUrl = HOST + "index.php/Api/Keyword/getKeywords";

	/**
	 * 意见反馈
	 */
	public static final String feedBackUrl = HOST + "index.php/Api/User/feedback";
	
	/**
	 * 获取版本更新
	 */
	public static final String updateUrl = HOST + "index.php/Api/AppVersion/getLatestVer";
	
	/**
	 * 获取weibo用户信息
	 */
	public static final String getWeiboInfoUrl = "https://api.weibo.com/2/users/show.json";
	
	/**
	 * 获取access_tokenUrl
	 */
	public static final String getAccess_tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
	
	/**
	 * 获取seedUrl
	 */
	public static final String getSeedUrl = HOST + "index.php/Api/User/getSeed";
	
}
