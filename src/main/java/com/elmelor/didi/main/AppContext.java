/*
 * Builds every server request of the app. Each public request method packs its arguments into a
 * JSON string with parameters, then hands it either to post for a plain form request or to upload,
 * which adds a file part. HttpProcessor sends the request and reports to the CallbackListener
 * under the given tag. onCreate configures the shared ImageLoader once per process, before any
 * activity starts. The class keeps no state between calls.
 */
package com.elmelor.didi.main;

import android.app.Application;

import com.elmelor.didi.util.Log;
import com.elmelor.netty.data.net.CallbackListener;
import com.elmelor.netty.data.net.HttpProcessor;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: sets up the shared ImageLoader and makes every server call of the screens.
 * <p>
 * Protocol. Each call is a POST to Const.getRequestServerUrl() with the form fields "method" and
 * "parameters" (a JSON object of strings); an upload is multipart/form-data with the same two
 * fields and the file in the part "file". Every answer is {"result":[...]}. Calls that send id
 * and md5 are refused with [{"station":"fail","loginstation":"fail","message":...}] when the md5
 * is not the account's token.
 * <ul>
 * <li>Login {user, password, ip} -> [{loginstation "success"/"fail", id, md5, message}]</li>
 * <li>LoginOther {logintype, unique, ip} -> [{station, id, md5, message}]; "success" only for a
 * bound identity</li>
 * <li>BoundUser, BoundRegister {logintype, unique, ip, user, password} -> [{station, id, md5,
 * message}]</li>
 * <li>Message {phone} -> [{station, code, message}]; the server keeps the code it sent to the phone</li>
 * <li>Register {user, phone, password, ip, code} -> [{station, id, md5, message}]; "fail" unless
 * code is the one last sent to the phone</li>
 * <li>UploadNew {id, md5, title, typeid, content, filename} + file -> [{station, message}]</li>
 * <li>IndexPic {} -> [{id "1".."4", name, shijian, pic}]</li>
 * <li>Total {} -> [{station, s1 video, s2 music, s3 picture, s4 words}]</li>
 * <li>NewList {id, md5, typeid, author, page, keyword} -> 10 a page, newest first, of the typeid,
 * or of the titles holding the keyword: [{id, title, author, pic, wall, content, station, yizan,
 * jine, typeid, zan, jubao, color}]; station is the state "1"/"2"/"3" of a charity project (typeid
 * 207), else "success"</li>
 * <li>NewsPic {id, md5, newsid} -> [{id, newsid, pic}]</li>
 * <li>LatestGongYi {id, md5} -> [the newest charity project, fields as NewList]</li>
 * <li>OneNew {id, md5, typeid} -> [one item of the type, fields as NewList], [] when none</li>
 * <li>Jilu {id, md5, newsid, type 1 view / 2 zan / 3 report} -> [{station, loginstation,
 * message}]</li>
 * <li>AuthorZan {id, md5, type 1 given / 2 received / 3 reports / 4 zans of project newsid,
 * newsid, page} -> 10 a page [{touxiang, author, title, shijian "yyyy-MM-dd HH:mm:ss"}]</li>
 * <li>TotleZan {id, md5} -> [{station, loginstation, totlezan, totlebeizan, totlejubao,
 * message}]</li>
 * <li>UserInfo {id, md5} -> [{station, user, shijian, wall, touxiang, phone, lastlogin}]</li>
 * <li>SetWallMoren {id, md5, wall (a path on the server)} -> [{station, message}]</li>
 * <li>UploadWallpaper, UploadTouxiang {id, md5, filename} + file -> [{station, pic, message}]</li>
 * <li>RankingList {id, md5, num} -> [{name, num, touxiang}], most zans received first</li>
 * <li>WallList {id, md5, typeid, num, page} -> num a page [{id, user, pic}]</li>
 * </ul>
 * The last String of most calls, "type", is the tag handed back to the listener's callback.
 */
public class AppContext extends Application {

	private static final String TAG = "AppContext";

	@Override
	public void onCreate() {
		super.onCreate();
		// Screens call ImageLoader.getInstance() before any ImageLoaderView has initialised it.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(this, "BeeNews/CacheTemp2")))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// The configuration keeps at most one size of each image in memory. It stores files with
		// no size limit in the app's own cache directory, naming each file by the hash code of its
		// URI. Downloads run on five threads at priority NORM_PRIORITY - 2, that is 5 - 2 = 3,
		// below the UI thread.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * A JSON object of the given name/value pairs.
	 */
	private static String parameters(String... pairs) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Steps through the pairs two at a time. The i + 1 < length test drops a trailing name
			// that has no value, so ("a","1","b") gives {"a":"1"}. With no pairs the result is
			// "{}".
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				// A null value is sent as "" so the key is still present in the object.
				jsonObject.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
			}
		} catch (JSONException e) {
			// A failed put is only logged, and the pairs added before it are still returned.
			Log.e(TAG, "parameters:" + e.getMessage());
		}
		return jsonObject.toString();
	}

	private void post(CallbackListener listener, String method, String parameters, String type) {
		// The tag type passes through unchanged, so the listener can tell which call answered.
		HttpProcessor.requestPost3(this, method, parameters, type, listener);
	}

	/**
	 * Sends the file at filePath in the part "file"; with no file it is a plain request.
	 */
	private void upload(CallbackListener listener, String method, String parameters, String filePath, String type) {
		// A null or empty path sends the same method and parameters as a plain post, so an upload
		// with no file still reaches the server.
		if (filePath == null || filePath.equals("")) {
			post(listener, method, parameters, type);
			return;
		}
		// The form fields method and parameters travel beside the file part, matching what post
		// sends.
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("parameters", parameters);
		Map<String, String> files = new HashMap<String, String>();
		// Only one file is sent, under the part name "file".
		files.put("file", filePath);
		HttpProcessor.requestPostUpload(this, params, files, type, listener);
	}

	public void requestLogin(CallbackListener listener, String user, String password, String ip, String type) {
		post(listener, "Login", parameters("user", user, "password", password, "ip", ip), type);
	}

	public void requestLoginOther(CallbackListener listener, String loginType, String unique, String ip, String type) {
		post(listener, "LoginOther", parameters("logintype", loginType, "unique", unique, "ip", ip), type);
	}

	public void requestMessage(CallbackListener listener, String phone, String type) {
		// Register checks its code against the one last sent to the phone, so this call has to
		// come first.
		post(listener, "Message", parameters("phone", phone), type);
	}

	/**
	 * Unlike most calls, the tag type comes second here, right after the listener. All arguments
	 * are Strings, so swapping it with user still compiles and sends the wrong values.
	 */
	public void requestRegister(CallbackListener listener, String type, String user, String phone, String password, String ip, String code) {
		post(listener, "Register", parameters("user", user, "phone", phone, "password", password, "ip", ip, "code", code), type);
	}

	public void requestBoundUser(CallbackListener listener, String loginType, String unique, String ip, String user, String password, String type) {
		// BoundUser and BoundRegister send exactly the same five pairs; only the method name
		// differs.
		post(listener, "BoundUser", parameters("logintype", loginType, "unique", unique, "ip", ip, "user", user, "password", password), type);
	}

	public void requestBoundRegister(CallbackListener listener, String loginType, String unique, String ip, String user, String password, String type) {
		post(listener, "BoundRegister", parameters("logintype", loginType, "unique", unique, "ip", ip, "user", user, "password", password), type);
	}

	/**
	 * A text post (bolCircle) sends only the title and content, other posts the file at filePath.
	 */
	public void requestUploadNew(CallbackListener listener, String id, String md5, String title, String type,
			String fileName, String filePath, String typeid, String content, boolean bolCircle) {
		// When bolCircle is true, "" is passed as the path, so upload falls back to a plain post.
		// filename is still sent in the parameters.
		upload(listener, "UploadNew", parameters("id", id, "md5", md5, "title", title, "typeid", typeid,
				"content", content, "filename", fileName), bolCircle ? "" : filePath, type);
	}

	public void requestIndexPic(CallbackListener listener, String type) {
		// No pairs gives the parameters "{}".
		post(listener, "IndexPic", parameters(), type);
	}

	public void requestTotal(CallbackListener listener, String type) {
		post(listener, "Total", parameters(), type);
	}

	public void requesNewList(CallbackListener listener, String id, String md5, String type, String typeid,
			String author, int page, String keyword) {
		// page is turned into a string, so 2 becomes "2". A null author or keyword is sent as "".
		post(listener, "NewList", parameters("id", id, "md5", md5, "typeid", typeid, "author", author,
				"page", page + "", "keyword", keyword), type);
	}

	public void requestNewsPic(CallbackListener listener, String id, String md5, String newsId, String type) {
		post(listener, "NewsPic", parameters("id", id, "md5", md5, "newsid", newsId), type);
	}

	public void requestLatestGongYi(CallbackListener listener, String id, String md5, String type) {
		post(listener, "LatestGongYi", parameters("id", id, "md5", md5), type);
	}

	public void requestOneNew(CallbackListener listener, String id, String md5, String type, String typeid) {
		// type is the callback tag and typeid is the category. Both are Strings, so the compiler
		// will not catch them if they are swapped.
		post(listener, "OneNew", parameters("id", id, "md5", md5, "typeid", typeid), type);
	}

	public void requestJilu(CallbackListener listener, String id, String md5, String newsId, String type, String jiluType) {
		// Two type-like arguments: jiluType goes to the server under the key "type", while type
		// stays on the client as the tag.
		post(listener, "Jilu", parameters("id", id, "md5", md5, "newsid", newsId, "type", jiluType), type);
	}

	public void requesAuthorZanList(CallbackListener listener, String id, String md5, String type, String zanType,
			String newsId, int page) {
		// The same split applies here: zanType is sent as "type" and type is the tag. page becomes
		// a string as in NewList.
		post(listener, "AuthorZan", parameters("id", id, "md5", md5, "type", zanType, "newsid", newsId,
				"page", page + ""), type);
	}

	public void requestTotelZanList(CallbackListener listener, String id, String md5, String type) {
		post(listener, "TotleZan", parameters("id", id, "md5", md5), type);
	}

	public void requestUserInfo(CallbackListener listener, String id, String md5, String type) {
		post(listener, "UserInfo", parameters("id", id, "md5", md5), type);
	}

	public void requestSetWallMoren(CallbackListener listener, String id, String md5, String wall, String type) {
		post(listener, "SetWallMoren", parameters("id", id, "md5", md5, "wall", wall), type);
	}

	public void requestUploadWallpaper(CallbackListener listener, String id, String md5, String type,
			String fileName, String filePath) {
		// Without a path this becomes a plain post; see upload.
		upload(listener, "UploadWallpaper", parameters("id", id, "md5", md5, "filename", fileName), filePath, type);
	}

	public void requestUploadTouxiang(CallbackListener listener, String id, String md5, String type,
			String fileName, String filePath) {
		upload(listener, "UploadTouxiang", parameters("id", id, "md5", md5, "filename", fileName), filePath, type);
	}

	public void requestRankingList(CallbackListener listener, String id, String md5, String num, String type) {
		// num is taken as a String here and sent unchanged.
		post(listener, "RankingList", parameters("id", id, "md5", md5, "num", num), type);
	}

	public void requestWallList(CallbackListener listener, String id, String md5, String typeid, String num,
			String page, String type) {
		// Here page is already a String and goes out as given, unlike the int page of
		// requesNewList.
		post(listener, "WallList", parameters("id", id, "md5", md5, "typeid", typeid, "num", num, "page", page), type);
	}
}
