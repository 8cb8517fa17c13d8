/*
 * Builds and sends POST requests through OkGo for an activity, then turns the JSON reply into a
 * String, Ason or JSONArray, chosen by the callback's generic type argument. Callers chain the
 * setters on a fresh instance from getInstance, then call executeCloud or one of the executeData
 * overloads. Those entry points record the target type in clazz, schedule the loading dialog and
 * hand the full URL to execute or executeTenant. Both senders treat code 200 as success, send
 * codes 300 to 309 to BaseConfig.exitClass and report anything else through onError. Transport
 * failures go through errorToast, and disShow closes the dialog.
 */
package base.http;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import base.BaseConfig;
import base.bean.main.User;

import com.afollestad.ason.Ason;
import com.base.utils.NetWorkUtils;
import com.base.utils.XAct;
import com.base.utils.XHandler;
import com.base.utils.XSPUtils;
import com.base.utils.XUtils;
import com.base.views.XDialog;
import com.base.views.XToast;
import com.google.gson.Gson;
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
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONArray;

public class Https {

    /**
     * The activity is used for the loading dialog and the network check, and its simple class name
     * tags every request so executeCloud can cancel them together.
     */
    private Activity mContext;
    /**
     * Request fields: execute serializes the whole map with Gson, while executeTenant sends each
     * entry as its own form field.
     */
    private Map<String, Object> params;
    private Gson gson;
    /**
     * Target type that the response callbacks read back. Each entry point sets it from the
     * callback's type argument, and it is a single field, so a second call on the same instance
     * replaces it for both calls.
     */
    private Class clazz;
    
    private boolean encrypt = true;      //是否加密
    private boolean isToken = true;      //是否需要头部Token
    /**
     * When empty, the Authorization header falls back to the token stored on User, or on its
     * tenant for executeTenant.
     */
    private String token = "";
    /**
     * Same fallback for the Receiver header, which only executeTenant sends.
     */
    private String memberCode = "";

    private boolean disDialog = true;    //完成后是否关闭弹框，默认true;
    private boolean defaultDialog = true; //是否使用默认的进度弹框，默认true;

    /**
     * Counts the cloud URLs that have failed in executeCloud; it is reset before each probe round
     * and compared with the URL count.
     */
    private int failCount = 0;            //请求失败次数

    /**
     * When non-null, execute sends these parts instead of the JSON body; executeTenant never reads
     * it.
     */
    private HttpParams fileParams;

    /**
     * Returns a new object on every call, so parameters and flags never carry over from one
     * request to another.
     */
    public static Https getInstance(Activity mContext) {
        return new Https(mContext);
    }

    private Https(Activity context) {
        mContext = context;
        params = new HashMap<>();
        gson = new Gson();
    }

    public Https setParams(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * Replaces any fileParams set earlier; setFile and setFiles do not accumulate.
     */
    public Https setFile(String key, File file) {
        fileParams = new HttpParams(key, file);
        return this;
    }

    public Https setFiles(String key, List<File> files) {
        fileParams = new HttpParams();
        fileParams.putFileParams(key, files);
        return this;
    }

    public Https setEncrypt(Boolean check) {
        encrypt = check;
        return this;
    }

    public Https setToken(Boolean check) {
        isToken = check;
        return this;
    }

    /**
     * Overload of setToken(Boolean): this one supplies the header value, while the Boolean one
     * decides whether the header is sent at all.
     */
    public Https setToken(String token) {
        this.token = token;
        return this;
    }

    public Https setMemberCode(String memberCode) {
        this.memberCode = memberCode;
        return this;
    }

    public Https setDisDialog(Boolean check) {
        disDialog = check;
        return this;
    }

    public Https setDefaultDialog(Boolean check) {
        defaultDialog = check;
        return this;
    }

    /**
     * Sends to the cached cloud base URL. When none is cached, or the cached one no longer appears
     * in BaseConfig.cloudUrls, it sends to every listed URL at once and keeps whichever answers
     * successfully first.
     */
    public <T> void executeCloud(String UrlExt, OnOkGo<T> onOkGo) {

        // ext only feeds the error toast; the URLs below append UrlExt directly.
        String ext = TextUtils.isEmpty(UrlExt) ? "" : UrlExt;

        // disShow both dismisses this loading dialog and clears XHandler's tasks.
        if (defaultDialog) {
            XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
                @Override
                public void onBack() {
                    XDialog.getInstance(mContext).showLoading("");
                }
            });
        }
        // If the type lookup throws, only a toast is shown and the request still goes out with
        // clazz unset, so it matches no branch and the reply ends in the conversion-failure error.
        try {
            clazz = getSuperClassGenricType(onOkGo.getClass(), 0);
        }catch (Exception e){
            // Requests to optdata/log001 fail without a toast.
            if (!ext.contains("optdata/log001"))
                XToast.normal("类型转换错误/"+ext);
        }

        // The cache key includes the app version name, so after a version change no URL is cached
        // and every URL is probed again.
        String useCloudUrl= XSPUtils.get(XUtils.getVersionName() + "cloudUrl", "") + "";
        // contains is a substring test on the raw underscore-joined list, not an exact match
        // against one entry.
        if (useCloudUrl.equals("") || !BaseConfig.cloudUrls.contains(useCloudUrl)){
            failCount = 0;                                       //计数器清零
            int urlCount = BaseConfig.cloudUrls.split("_").length;

            for (final String url : BaseConfig.cloudUrls.split("_")) {
                execute(url + UrlExt, new OnOkGo<T>() {

                    @Override
                    public void onSuccess(T response) {
                        // The first success cancels every request tagged with this activity's
                        // name, which stops the remaining probes, and then caches the winning base
                        // URL.
                        OkGo.getInstance().cancelTag(mContext.getClass().getSimpleName());
                        XSPUtils.put(XUtils.getVersionName() + "cloudUrl", url);
                        onOkGo.onSuccess(response);
                    }

                    @Override
                    public void onError(String msg) {
                        // The caller sees an error only once every URL has failed, e.g. on the
                        // second failure when urlCount is 2, and only the last message is passed
                        // on.
                        failCount++;
                        if (failCount >= urlCount) onOkGo.onError("executeCloud=>" + msg);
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
        }else {
            // Cached path: a single request, with the caller's callback used directly.
            execute(XSPUtils.get(XUtils.getVersionName() + "cloudUrl", "") + "" + UrlExt, onOkGo);
        }
    }

    /**
     * Sends one POST to the given full URL and parses the code/msg/data reply into the type held
     * in clazz.
     */
    private <T> void execute(String baseUrl, final OnOkGo<T> onOkGo) {
        // A network type of zero ends the call with a toast and closes the dialog; onOkGo receives
        // nothing.
        if (NetWorkUtils.getAPNType(mContext) == 0) {
            XToast.normal("网络未连接");
            disShow();
            return;
        }

        PostRequest request = OkGo.post(baseUrl);
        // With isToken false, no Authorization header is sent at all.
        if (isToken)
            request.headers("Authorization", TextUtils.isEmpty(token) ? User.get().getToken() : token);
        request.tag(mContext.getClass().getSimpleName());

        Logger.d(request.getBaseUrl());

        // The params map goes out as one JSON body, passed through AesUtils.encrypt when encrypt
        // is true. Once a file is set, only fileParams are sent and params are left out.
        if (fileParams == null) {
            String paramsJson = gson.toJson(params);
            request.upJson(encrypt ? AesUtils.encrypt(paramsJson) : paramsJson);
            Logger.d(paramsJson);
        } else {
            request.params(fileParams);
            Logger.d(fileParams);
        }

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("=https=", "==onSuccess==body=>" + response.body());
                try {

                    // Walks the raw OkHttp response down to the URL path, checking each step for
                    // null. The path goes into the type-failure message and stays "" when any step
                    // is null.
                    okhttp3.Response rawResponse = response.getRawResponse();
                    String requestBody = "";
                    if (rawResponse != null) {
                        Request request = rawResponse.request();
                        if (request != null) {
                            HttpUrl httpUrl = request.url();
                            if (httpUrl != null) {
                                URL url = httpUrl.url();
                                if (url != null) {
                                    requestBody = url.getPath();
                                }
                            }
                        }
                    }

                    Ason ason = new Ason(response.body());
                    // A reply without a code reads as 0 and falls to the error branch.
                    int code = ason.get("code", 0);
                    boolean decrypt = false;
                    // The decrypt flag is read only when the body text contains "decrypt";
                    // otherwise data is used as sent.
                    if (response.body().contains("decrypt"))
                        decrypt = ason.getBool("decrypt", false);

                    if (code == 200) {
                        // clazz is compared by identity, so the callback's type argument must be
                        // exactly String, Ason or JSONArray. Any other type gets the
                        // conversion-failure error.
                        if (clazz == String.class) {
                            Log.e("=https=", "==onSuccess=String.class");
                            String s;
                            // A missing or empty data field yields msg instead, so a String
                            // callback still gets text on replies that carry no data.
                            if (ason.get("data") == null || ason.get("data").toString().equals(""))
                                s = ason.get("msg").toString();
                            else
                                s = decrypt ? AesUtils.decrypt(ason.get("data").toString()) : ason.get("data").toString();

                            Logger.d(s);
                            if (disDialog) disShow();
                            onOkGo.onSuccess((T) s);
                        } else if (clazz == Ason.class) {
                            Log.e("=https=", "==onSuccess=Ason.class");
                            Ason ason2;
                            // data is tried in this order: empty becomes an empty Ason, then
                            // decrypted text, then a plain JSON string, else the embedded object.
                            if (TextUtils.isEmpty(ason.get("data").toString()))
                                ason2 = new Ason();
                            else if (decrypt)
                                ason2 = new Ason(AesUtils.decrypt(ason.get("data").toString()));
                            else if (ason.get("data") instanceof String)
                                ason2 = new Ason(ason.getString("data"));
                            else
                                ason2 = new Ason(ason.getJsonObject("data").toString());

                            Logger.d(ason2);
                            if (disDialog) disShow();
                            onOkGo.onSuccess((T) ason2);
                        } else if (clazz == JSONArray.class) {
                            Log.e("=https=", "==onSuccess=JSONArray.class");
                            JSONArray ja;
                            // This handler has no empty-data case; text that does not parse as an
                            // array throws into the catch below.
                            if (decrypt)
                                ja = new JSONArray(AesUtils.decrypt(ason.get("data").toString()));
                            else if (ason.get("data") instanceof String)
                                ja = new JSONArray(ason.getString("data"));
                            else
                                ja = new JSONArray(ason.get("data").toString());

                            Logger.d(ja);
                            if (disDialog) disShow();
                            onOkGo.onSuccess((T) ja);
                        } else {
                            Logger.d(clazz);
                            if (disDialog) disShow();
                            onOkGo.onError("类型转换失败，请联系管理员/" + requestBody);
                        }

                    } else if (code >= 300 && code < 310) {
                        // Codes 300 through 309 toast a login-expired message and send the user to
                        // BaseConfig.exitClass. The dialog always closes here, and onOkGo is not
                        // called.
                        XToast.normal("登录失效，请重新登录");
                        XAct.turnTo(BaseConfig.exitClass);
                        disShow();
                    } else {
                        // Substring test on the whole body; if neither "msg" nor "message"
                        // appears, onOkGo gets no callback and only the dialog closes.
                        if (response.body().contains("msg")) {
                            Logger.d(ason.get("msg").toString());
                            onOkGo.onError(ason.get("msg").toString());
                        }else if (response.body().contains("message")) {
                            Logger.d(ason.get("message").toString());
                            onOkGo.onError(ason.get("message").toString());
                        }
                        if (disDialog) disShow();
                    }
                } catch (Exception e) {
                    // Any parse or cast failure, including a data value that does not fit the
                    // chosen type, ends here with one generic error.
                    Logger.d(e);
                    if (disDialog) disShow();
                    onOkGo.onError("未知异常，请上报管理员");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Transport-level failures are turned into a readable message by errorToast.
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

    /**
     * Tenant entry point; the base URL comes from the logged-in user's tenant sysUri.
     */
    public <T> void executeData(String UrlExt, final OnOkGo<T> onOkGo) {
        String ext = TextUtils.isEmpty(UrlExt) ? "" : UrlExt;

        // The try covers the whole send, so any exception here, including one from
        // User.get().getTenant(), shows only the type-error toast and never reaches onOkGo.
        try {
            clazz = getSuperClassGenricType(onOkGo.getClass(), 0);
            if (defaultDialog) {
                XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
                    @Override
                    public void onBack() {
                        XDialog.getInstance(mContext).showLoading("");
                    }
                });
            }

            executeTenant(User.get().getTenant().getSysUri() + UrlExt, onOkGo);
        } catch (Exception e) {
            if (!ext.contains("optdata/log001"))
                XToast.normal("类型转换错误，请联系管理员/"+ext);
        }
    }

    //使用指定的baseUrl请求租户接口
    public <T> void executeData(String baseUrl, String UrlExt, final OnOkGo<T> onOkGo) {
        String ext = TextUtils.isEmpty(UrlExt) ? "" : UrlExt;

        try {
            clazz = getSuperClassGenricType(onOkGo.getClass(), 0);
            if (defaultDialog) {
                XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
                    @Override
                    public void onBack() {
                        XDialog.getInstance(mContext).showLoading("");
                    }
                });
            }

            executeTenant(baseUrl + UrlExt, onOkGo);
        } catch (Exception e) {
            if (!ext.contains("optdata/log001"))
                XToast.normal("类型转换错误，请联系管理员/"+ext);
        }
    }

    /**
     * 适用于租户框架接口
     */
    private <T> void executeTenant(String baseUrl, final OnOkGo<T> onOkGo) {
        // A network type of zero ends the call with a toast, as in execute, and onOkGo is not
        // called.
        if (NetWorkUtils.getAPNType(mContext) == 0) {
            XToast.normal("网络未连接");
            disShow();
            return;
        }

        PostRequest request = OkGo.post(baseUrl);
        // Tenant requests carry both the Authorization and Receiver headers, each falling back to
        // the tenant stored on User when no value was set.
        if (isToken) {
            request.headers("Authorization", TextUtils.isEmpty(token) ? User.get().getTenant().getToken() : token);
            request.headers("Receiver", TextUtils.isEmpty(memberCode) ? User.get().getTenant().getMemberCode() : memberCode);
        }
        request.tag(mContext.getClass().getSimpleName());

        Logger.d(request.getBaseUrl());

        // Each entry becomes its own form field. File values go up as file parts without
        // encryption, other values are stringified and encrypted one by one when encrypt is true,
        // and null values are skipped.
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            Object value = params.get(key);
            if (value instanceof File) {
                request.params(key, (File) value);
            } else if (value != null) {
                String v = encrypt ? AesUtils.encrypt(value.toString()) : value.toString();
                request.params(key, v, new boolean[0]);
            }
            Logger.d(key + ":" + value);
        }

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    okhttp3.Response rawResponse = response.getRawResponse();
                    String requestBody = "";
                    if (rawResponse != null) {
                        Request request = rawResponse.request();
                        if (request != null) {
                            HttpUrl httpUrl = request.url();
                            if (httpUrl != null) {
                                URL url = httpUrl.url();
                                if (url != null) {
                                    requestBody = url.getPath();
                                }
                            }
                        }
                    }

                    Ason ason = new Ason(response.body());
                    Logger.d(ason);
                    int code = ason.get("code", 0);
                    // Here the encryption flag is the boolean "state" field, defaulting to false,
                    // rather than "decrypt".
                    boolean state = ason.getBool("state", false);

                    if (code == 200) {
                        if (clazz == String.class) {
                            String s;
                            // Empty data falls back to message, or "" when that field is absent.
                            if (ason.get("data") == null || ason.get("data").toString().equals("")) {
                                s = ason.get("message", "");
                            } else
                                s = state ? AesUtils.decrypt(ason.get("data").toString()) : ason.get("data").toString();
                            Logger.d(s);
                            if (disDialog) disShow();
                            onOkGo.onSuccess((T) s);
                        } else if (clazz == Ason.class) {
                            Ason ason2;
                            if (TextUtils.isEmpty(ason.get("data").toString()))
                                ason2 = new Ason();
                            else if (state) {
                                ason2 = new Ason(AesUtils.decrypt(ason.get("data").toString()));
                            } else if (ason.get("data") instanceof String) {
                                // An empty string for data gives an empty Ason rather than a parse
                                // error.
                                if (ason.getString("data").equals(""))
                                    ason2 = new Ason();
                                else
                                    ason2 = new Ason(ason.getString("data"));
                            } else
                                ason2 = new Ason(ason.getJsonObject("data").toString());

                            Logger.d(ason2);
                            if (disDialog) disShow();
                            onOkGo.onSuccess((T) ason2);
                        } else if (clazz == JSONArray.class) {
                            JSONArray ja;
                            // Missing or empty data gives an empty array instead of an error.
                            if (ason.get("data", "") == null || ason.get("data", "").equals(""))
                                ja = new JSONArray();
                            else if (state) {
                                ja = new JSONArray(AesUtils.decrypt(ason.get("data", "")));
                            } else if (ason.get("data") instanceof String)
                                ja = new JSONArray(ason.getString("data"));
                            else
                                ja = new JSONArray(ason.get("data").toString());

                            Logger.d(ja);
                            if (disDialog) disShow();
                            onOkGo.onSuccess((T) ja);
                        } else {
                            Logger.d(clazz);
                            if (disDialog) disShow();
                            onOkGo.onError("类型转换失败，请联系管理员/"+requestBody);
                        }
                    } else if (code >= 300 && code < 310) {
                        // Same login-expired handling as execute: redirect, close the dialog, no
                        // callback.
                        XToast.normal("登录失效，请重新登录");
                        XAct.turnTo(BaseConfig.exitClass);
                        disShow();
                    } else {
                        // Errors read only "message", with "" when absent, so onOkGo is always
                        // called in this branch.
                        Logger.d(ason.get("message", ""));
                        onOkGo.onError(ason.get("message", ""));
                        if (disDialog) disShow();
                    }

                } catch (Exception e) {
                    Logger.d(e);
                    if (disDialog) disShow();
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


    /**
     * Closes the dialog when disDialog is set, then reports a transport failure through onError. A
     * non-null body is passed on as is unless it contains "socket". Otherwise the exception text
     * is matched in order: no network, 404, timeout wording, bad URL, connection failures, and
     * finally the raw message.
     */
    private <T> void errorToast(OnOkGo<T> onOkGo, Response<String> response) {
        Logger.d(response);
        if (disDialog) disShow();
        if (response.body() != null) {
            if (response.body().contains("socket"))
                onOkGo.onError("无法连接至服务器，请稍后重试");
            else
                onOkGo.onError(response.body());
        } else {
            // A null exception or message throws inside these checks and yields the service-closed
            // message instead.
            try {
                if (NetWorkUtils.getAPNType(mContext) == 0)
                    onOkGo.onError("网络未连接");
                else if (response.getException().getMessage().contains("404"))
                    onOkGo.onError("未找到该接口，请联系管理员");
                else if (response.getException().getMessage().contains("timeout")
                        || response.getException().getMessage().contains("time out")
                        || response.getException().getMessage().contains("timed out"))
                    onOkGo.onError("连接超时，请稍后重试");
                else if (response.getException().getMessage().contains("unexpected url"))
                    onOkGo.onError("路径无效，请检查接口设置");
                else if (response.getException().getMessage().contains("to connect to")
                        || response.getException().getMessage().contains("unexpected end of stream on Connection")
                        || response.getException().getMessage().contains("socket"))
                    onOkGo.onError("无法连接至服务器，请稍后重试");
                else
                    onOkGo.onError(response.getException().getMessage());
            } catch (Exception e) {
                onOkGo.onError("服务已关闭，请联系管理员");
            }
        }
    }

    /**
     * Static, so it can be called without a request instance; it dismisses the loading dialog and
     * clears XHandler's tasks.
     */
    public static void disShow() {
        XDialog.disLoading();
        XHandler.get().clearTask();
    }

    /**
     * 通过反射,获得定义Class时的范型参数的超类参数类型. 如public EmployeeDao extends BaseDao<Employee,String>
     *
     * @param clazz 一定要定义泛型!!!
     * @param index 泛型参数位置
     */
    private Class getSuperClassGenricType(Class clazz, int index)
            throws IndexOutOfBoundsException {
        // Example: for new OnOkGo<Ason>(){...} the generic superclass is OnOkGo<Ason>, so index 0
        // gives Ason.class. A raw subclass, a type variable or a nested generic such as
        // List<String> gives Object.class, which the reply handlers reject with the
        // conversion-failure error.
        Type genType = clazz.getGenericSuperclass();

        if (!(genType instanceof ParameterizedType)) {
            return Object.class;
        }

        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        if (index >= params.length || index < 0) {
            return Object.class;
        }
        if (!(params[index] instanceof Class)) {
            return Object.class;
        }
        return (Class) params[index];
    }

}
