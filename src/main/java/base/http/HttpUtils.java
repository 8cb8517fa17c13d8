/*
 * Sends form POST requests through OkGo and turns the JSON reply into a String, Ason or JSONArray
 * for an OnOkGo callback. A caller makes one instance with getInstance, sets flags and parameters
 * in a chain, then calls executeCloud (tries the cloud base URLs) or executeData (tenant base
 * URL). Parameter values are AES-encrypted as they are added, so flags such as setEncrypt must be
 * set before setParams. Replies with code 200 are unwrapped by the type argument of the callback's
 * subclass, codes 300 to 309 send the user to the exit screen, and other codes go to onError. A
 * loading dialog is scheduled 500 ms after start and closed through disShow.
 */
package base.http;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import base.BaseConfig;
import base.bean.main.User;

import com.afollestad.ason.Ason;
import com.afollestad.ason.AsonArray;
import com.base.utils.NetWorkUtils;
import com.base.utils.XAct;
import com.base.utils.XHandler;
import com.base.utils.XSPUtils;
import com.base.utils.XUtils;
import com.base.views.XDialog;
import com.base.views.XToast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings({"rawtypes", "unchecked"})
public class HttpUtils {
	// defaultDialog schedules the loading dialog; encrypt is read when each value is added;
	// isToken adds auth headers; disDialog lets response handlers close the dialog, though the
	// no-network and 300–309 paths close it regardless.
	private boolean defaultDialog, encrypt, isToken, disDialog;
	private String token, memberCode;
	private Activity mContext;
	// Set from the callback's type argument before sending and read by the reply handlers to
	// choose how to unwrap data; Object.class leads to the type-conversion error branch.
	private Class clazz;
	private HttpParams params;
	// Counts failed parallel cloud attempts so onError fires only once all have failed.
	private int failCount;
	/** 创建实例 */
	public static HttpUtils getInstance(Activity activity) {
		// A new object each call keeps params and flags from leaking between requests.
		return new HttpUtils(activity);
	}
	/** 构造函数 */
	private HttpUtils(Activity context) {
		defaultDialog = true;
		encrypt = true;
		isToken = true;
		disDialog = true;
		token = "";
		memberCode = "";
		failCount = 0;
		mContext = context;
		params = new HttpParams();
	}
	/**
	 * 设置内容：字符串
	 * @param key 键
	 * @param value 值
	 * */
	public HttpUtils setParams(String key, String value){
		Log.d(key, value);
		// The encrypt flag is read now, so a later setEncrypt does not change values already
		// stored.
		params.put(key, encrypt ? AesUtils.encrypt(value) : value);
		return this;
	}
	/**
	 * 设置内容：键值对
	 * @param key 键
	 * @param entity 键值对
	 * */
	public HttpUtils setParams(String key, Ason entity){
		Log.d(key, entity.toString());
		params.put(key, encrypt ? AesUtils.encrypt(entity.toString()) : entity.toString());
		return this;
	}
	/**
	 * 设置内容：列表
	 * @param key 键
	 * @param list 列表
	 * */
	public HttpUtils setParams(String key, AsonArray list){
		Log.d(key, list.toString());
		params.put(key, encrypt ? AesUtils.encrypt(list.toString()) : list.toString());
		return this;
	}
	/**
	 * 设置内容：文件
	 * @param key 键
	 * @param image 文件
	 * */
	public HttpUtils setParams(String key, File image){
		Log.d(key, image.toString());
		// Files are never encrypted and go into the multipart body as they are.
		params.put(key, image);
		return this;
	}
	/**
	 * 设置内容：文件列表
	 * @param key 键
	 * @param images 文件
	 * */
	public HttpUtils setParams(String key, List<File> images){
		Log.d(key, images.toString());
		params.putFileParams(key, images);
		return this;
	}
	/**
	 * boolean 值不会被添加到参数中
	 * @param key 键
	 * @param value 值
	 * */
	public HttpUtils setParams(String key, boolean value){
		return this;
	}
	/**
	 * 设置内容：int
	 * @param key 键
	 * @param value 值
	 * */
	public HttpUtils setParams(String key, int value){
		Log.d(key, Integer.toString(value));
		params.put(key, encrypt ? AesUtils.encrypt(Integer.toString(value)) : Integer.toString(value));
		return this;
	}
	/**
	 * 设置内容：double
	 * @param key 键
	 * @param value 值
	 * */
	public HttpUtils setParams(String key, double value){
		Log.d(key, Double.toString(value));
		params.put(key, encrypt ? AesUtils.encrypt(Double.toString(value)) : Double.toString(value));
		return this;
	}
	/**
	 * 设置内容：long
	 * @param key 键
	 * @param value 值
	 * */
	public HttpUtils setParams(String key, long value){
		Log.d(key, Long.toString(value));
		params.put(key, encrypt ? AesUtils.encrypt(Long.toString(value)) : Long.toString(value));
		return this;
	}
	/**
	 * 设置是否加密
	 * @param encrypt 是否加密
	 * */
	public HttpUtils setEncrypt(Boolean encrypt){
		this.encrypt = encrypt;
		return this;
	}
	/**
	 * 设置是否携带Token
	 * @param state 是否开启
	 * */
	public HttpUtils setToken(Boolean state){
		isToken = state;
		return this;
	}
	public HttpUtils setToken(String token){
		// An empty token makes the request fall back to the token stored on User.
		this.token = token;
		return this;
	}
	public HttpUtils setMemberCode(String code){
		// Read only by executeTenant, for the Receiver header; empty falls back to the tenant's
		// member code.
		memberCode = code;
		return this;
	}
	/**
	 * 设置请求结束后是否自动关闭弹窗
	 */
	public HttpUtils setDisDialog(Boolean disDialog){
		this.disDialog = disDialog;
		return this;
	}
	/**
	 * 设置显示默认弹窗
	 *
	 * @param defaultDialog
	 *            是否显示默认弹窗
	 * @return HttpUtils
	 */
	public HttpUtils setDefaultDialog(Boolean defaultDialog) {
		this.defaultDialog = defaultDialog;
		return this;
	}
	/** 执行接口请求POST：依次尝试云端地址 */
	public <T> void executeCloud(String url,final OnOkGo<T> onOkGo){
		String urlName = TextUtils.isEmpty(url) ? "" : url;
		// The dialog task runs after 500 ms; disShow clears tasks on the same handler, which can
		// drop it before it shows.
		if (defaultDialog)
			XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
				@Override
				public void onBack() {
					XDialog.getInstance(mContext).showLoading("");
				}
			});
		try{
			// Reads the type argument of the caller's anonymous subclass, e.g. new
			// OnOkGo<Ason>(){...} gives Ason.class; on failure only a toast is shown and the
			// request still goes out.
			clazz = getSuperClassGenricType(onOkGo.getClass(), 0);
		}catch(Exception e){
			XToast.normal("类型转换错误HUs/" + urlName);
		}
		// The last working base URL is cached under a key with the app version name and reused
		// only while BaseConfig.cloudUrls still contains it.
		String cloudUrl = XSPUtils.get(XUtils.getVersionName()+"cloudUrl", "");
		if(!cloudUrl.equals("") && BaseConfig.cloudUrls.contains(cloudUrl)){
			execute((String) XSPUtils.get(XUtils.getVersionName()+"cloudUrl", "") + url, onOkGo);
		}else{
			failCount = 0;
			// Example: cloudUrls "A_B" gives num 2; both requests start at once, the first success
			// cancels the rest and caches its base, and onError reaches the caller only when
			// failCount reaches 2.
			int num = BaseConfig.cloudUrls.split("_").length;
			for(final String url_ : BaseConfig.cloudUrls.split("_")){
				execute(url_ + url, new OnOkGo<T>() {
					@Override
					public void onSuccess(T data) {
						// Cancels by the activity-name tag, which also stops any other request
						// tagged by the same activity.
						OkGo.getInstance().cancelTag(mContext.getClass().getSimpleName());
						XSPUtils.put(XUtils.getVersionName()+"cloudUrl", url_);
						onOkGo.onSuccess(data);
					}
					@Override
					public void onError(String msg) {
						failCount++;
						if(failCount >= num)
							onOkGo.onError(msg);
					}
					@Override
					public void uploadProgress(Progress progress) {
						super.uploadProgress(progress);
						onOkGo.uploadProgress(progress);
					}
					@Override
					public void downloadProgress(Progress progress) {
						super.downloadProgress(progress);
						onOkGo.downloadProgress(progress);
					}
				});
			}
		}
	}
	/** 执行接口请求POST */
	private <T> void execute(String url,final OnOkGo<T> onOkGo){
		// APN type 0 is treated as no connection; the dialog closes and the callback is never
		// called.
		if(NetWorkUtils.getAPNType(mContext) == 0){
			XToast.normal("网络未连接");
			disShow();
			return;
		}
		PostRequest request = OkGo.post(url);
		if(isToken)
			request.headers("Authorization", TextUtils.isEmpty(token) ? User.get().getToken() : token);
		// The tag lets cancelTag in executeCloud stop the sibling requests.
		request.tag(mContext.getClass().getSimpleName());
		Logger.d( request.getBaseUrl());
		// The same HttpParams object is attached to every parallel cloud request.
		request.params(params);
		request.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try{
					// The path is used only in the type-conversion error text.
					String path = "";
					okhttp3.Response res = response.getRawResponse();
					if (res != null &&
							res.request() != null &&
							res.request().url() != null &&
							res.request().url().url() != null)
						path = res.request().url().url().getPath();
					Ason json = new Ason(response.body());
					// A missing code becomes 0 and lands in the error branch with msg.
					int code = json.get("code", 0);
					// The server's decrypt flag says whether data is AES text that must be
					// decrypted first.
					boolean decrypt = json.getBool("decrypt", false);
					if(code == 200){
						if(clazz == String.class){
							String string;
							// An empty data field makes msg the success string.
							if(json.get("data", "") == null || json.get("data", "").equals(""))
								string = json.get("msg", "");
							else
								string = decrypt ? AesUtils.decrypt(json.get("data", "")) : json.get("data", "");
							Logger.d(string);
							if(disDialog)disShow();
							onOkGo.onSuccess((T) string);
						}else if(clazz == Ason.class){
							Ason data;
							if(decrypt)
								data = new Ason(AesUtils.decrypt(json.get("data", "")));
							else
								data = json.get("data") instanceof String ? new Ason(json.getString("data")) : new Ason(json.getJsonObject("data").toString());
							Logger.d(data);
							if(disDialog)disShow();
							onOkGo.onSuccess((T) data);
						}else if(clazz == JSONArray.class){
							JSONArray data;
							if(decrypt)
								data = new JSONArray(AesUtils.decrypt(json.get("data", "")));
							else
								data = json.get("data") instanceof String ? new JSONArray(json.getString("data")) : new JSONArray(json.getJsonArray("data").toString());
							Logger.d(data);
							if(disDialog)disShow();
							onOkGo.onSuccess((T) data);
						}else{
							Logger.d(clazz);
							if(disDialog)disShow();
							onOkGo.onError("类型转换失败HUs，请联系管理员/" + path);
						}
					}else if(code >= 300 && code < 310){
						XToast.normal("登录失效，请重新登录");
						XAct.turnTo(BaseConfig.exitClass);
						disShow();
					}else{
						Logger.d(json.get("msg", ""));
						onOkGo.onError(json.get("msg", ""));
						if(disDialog)disShow();
					}
				}catch (Exception e){
					Logger.d(e);
					if(disDialog)disShow();
					onOkGo.onError("未知异常，请上报管理员");
				}
			}
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				errorToast(onOkGo, response);
			}
			@Override
			public void uploadProgress(Progress progress) {
				super.uploadProgress(progress);
				onOkGo.uploadProgress(progress);
			}
			@Override
			public void downloadProgress(Progress progress) {
				super.downloadProgress(progress);
				onOkGo.downloadProgress(progress);
			}
		});
	}
	/** 执行接口请求POST：租户地址+接口 */
	public <T> void executeData(String urlHU, final OnOkGo<T> onOkGo){
		String urlName = TextUtils.isEmpty(urlHU) ? "" : urlHU;
		try{
			clazz = getSuperClassGenricType(onOkGo.getClass(), 0);
			if (defaultDialog)
				XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
					@Override
					public void onBack() {
						XDialog.getInstance(mContext).showLoading("");
					}
				});
			executeTenant(User.get().getTenant().getSysUri() + urlHU, onOkGo);
		}catch (Exception e) {
			XToast.normal("类型转换错误oa，请联系管理员/" + urlName);
		}
	}
	/** 执行接口请求POST：地址连接+接口 */
	public <T> void executeData(String urlHU, final String url, final OnOkGo<T> onOkGo){
		final String url_ = TextUtils.isEmpty(url) ? "" : url;
		try{
			clazz = getSuperClassGenricType(onOkGo.getClass(), 0);
			if (defaultDialog)
				XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
					@Override
					public void onBack() {
						XDialog.getInstance(mContext).showLoading("");
					}
				});
			executeTenant(urlHU + url, onOkGo);
		}catch (Exception e){
			XToast.normal("类型转换错误oa，请联系管理员/" + url_);
		}
	}
	/** 执行接口请求POST */
	private <T> void executeTenant(String url,final OnOkGo<T> onOkGo){
		if(NetWorkUtils.getAPNType(mContext) == 0){
			XToast.normal("网络未连接");
			disShow();
			return;
		}
		PostRequest request = OkGo.post(url);
		if (isToken){
			request.headers("Authorization", TextUtils.isEmpty(token) ? User.get().getTenant().getToken() : token);
			request.headers("Receiver", TextUtils.isEmpty(memberCode) ? User.get().getTenant().getMemberCode() : memberCode);
		}
		request.tag(mContext.getClass().getSimpleName());
		Logger.d( request.getBaseUrl());
		request.params(params);
		request.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try{
					String path = "";
					okhttp3.Response res = response.getRawResponse();
					if (res != null &&
							res.request() != null &&
							res.request().url() != null &&
							res.request().url().url() != null)
						path = res.request().url().url().getPath();
					Ason json = new Ason(response.body());
					int code = json.get("code", 0);
					// state plays the role that decrypt plays in execute: true means data must be
					// AES-decrypted.
					boolean state = json.getBool("state", false);
					if(code == 200){
						if(clazz == String.class){
							String string;
							// An empty data field makes message the success string.
							if(json.get("data", "") == null || json.get("data", "").equals(""))
								string = json.get("message", "");
							else
								string = state ? AesUtils.decrypt(json.get("data", "")) : json.get("data", "");
							Logger.d(string);
							if(disDialog)disShow();
							onOkGo.onSuccess((T) string);
						}else if(clazz == Ason.class){
							Ason data;
							if(state)
								data = new Ason(AesUtils.decrypt(json.get("data", "")));
							else
								data = json.get("data") instanceof String ? new Ason(json.getString("data")) : new Ason(json.getJsonObject("data").toString());
							Logger.d(data);
							if(disDialog)disShow();
							onOkGo.onSuccess((T) data);
						}else if(clazz == JSONArray.class){
							JSONArray data;
							if(state)
								data = new JSONArray(AesUtils.decrypt(json.get("data", "")));
							else
								data = json.get("data") instanceof String ? new JSONArray(json.getString("data")) : new JSONArray(json.getJsonArray("data").toString());
							Logger.d(data);
							if(disDialog)disShow();
							onOkGo.onSuccess((T) data);
						}else{
							Logger.d(clazz);
							if(disDialog)disShow();
							onOkGo.onError("类型转换失败oa，请联系管理员/" + path);
						}
					}else if(code >= 300 && code < 310){
						XToast.normal("登录失效，请重新登录");
						XAct.turnTo(BaseConfig.exitClass);
						disShow();
					}else{
						Logger.d(json.get("message", ""));
						onOkGo.onError(json.get("message", ""));
						if(disDialog)disShow();
					}
				}catch (Exception e){
					Logger.d(e);
					if(disDialog)disShow();
					onOkGo.onError("未知异常，请上报管理员");
				}
			}
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				errorToast(onOkGo, response);
			}
			@Override
			public void uploadProgress(Progress progress) {
				super.uploadProgress(progress);
				onOkGo.uploadProgress(progress);
			}
			@Override
			public void downloadProgress(Progress progress) {
				super.downloadProgress(progress);
				onOkGo.downloadProgress(progress);
			}
		});
	}
	// With no body, the exception message maps to a user text and the first matching test wins;
	// e.g. "failed to connect to … timed out" becomes the timeout text because that test comes
	// before the connect test. A null exception throws and gives the service-closed text.
	private void errorToast(OnOkGo onOkGo, Response<String> response) {
		Logger.d(response);
		if (disDialog)disShow();
		if (response.body() == null) {
			try {
				String err;
				if (NetWorkUtils.getAPNType(mContext) == 0)
					err = "网络未连接";
				else if (response.getException().getMessage().contains("404"))
					err = "未找到该接口，请联系管理员";
				else if (response.getException().getMessage().contains("timeout") ||
						response.getException().getMessage().contains("time out") ||
						response.getException().getMessage().contains("timed out"))
					err = "连接超时，请稍后重试";
				else if (response.getException().getMessage().contains("unexpected url"))
					err = "路径无效，请检查接口设置";
				else if (response.getException().getMessage().contains("to connect to") ||
						response.getException().getMessage().contains("unexpected end of stream on Connection") ||
						response.getException().getMessage().contains("socket"))
					err = "无法连接至服务器，请稍后重试";
				else
					err = response.getException().getMessage();
				onOkGo.onError(err);
			} catch (Exception e) {
				onOkGo.onError("服务已关闭，请联系管理员");
			}
		} else {
			// A body that mentions socket is shown as a connection failure; any other body is
			// passed on as the error text.
			if(response.body().contains("socket"))
				onOkGo.onError("无法连接至服务器，请稍后重试");
			else onOkGo.onError(response.body());
		}
	}
	// Static, so it closes the shared loading dialog and clears every task queued on the XHandler
	// singleton, not only this request's.
	public static void disShow(){
		XDialog.disLoading();
		XHandler.get().clearTask();
	}
	/** 获取泛型 */
	private Class getSuperClassGenricType(final Class clazz, final int index) throws IndexOutOfBoundsException {
		Type genType = clazz.getGenericSuperclass();
		if (!(genType instanceof ParameterizedType))
			return Object.class;
		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
		if (index >= params.length || index < 0)
			return Object.class;
		if (!(params[index] instanceof Class))
			return Object.class;
		return (Class) params[index];
	}
}
