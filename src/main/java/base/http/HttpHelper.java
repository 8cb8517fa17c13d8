/*
 * Sends POST requests with form parameters through OkGo for an Activity, then unwraps a JSON
 * envelope of code, state, data and message into a typed result for an OnOkGo callback. A caller
 * gets a fresh instance from getInstance, chains setParams, setUnEncrypt or setUnToken, and then
 * calls one execute method. String parameters are AES-encrypted unless disabled, and tenant token
 * headers are added unless disabled. A code of 200 yields data, decrypted when state is true;
 * codes 301 to 304 clear the stored tenant and open BaseConfig.mainClass. The cloud methods send
 * the same request to every base in BaseConfig.cloudUrls, remember the first that succeeds for
 * this app version, and reuse it after that.
 */
package base.http;

import android.app.Activity;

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
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Each instance carries the parameters and flags for one request. params is never cleared, so
 * calling a second execute method on the same instance sends the same parameters again.
 */
public class HttpHelper {

    /**
     * Used for the connectivity check, for the loading dialog, and as the source of the request
     * tag.
     */
    private Activity mContext;
    /**
     * Only String and File values are sent; any other value type is logged and then left out of
     * the request.
     */
    private Map<String, Object> params;
    /**
     * When true, every String parameter passes through AesUtils.encrypt before it is sent.
     */
    private boolean encrypt;
    /**
     * When true, the Authorization and Receiver headers are filled from the current tenant, so a
     * tenant must be set.
     */
    private boolean isToken;
    /**
     * Counts failed probes during a cloud fan-out and is shared by all the probe callbacks of this
     * instance. It is reset at the start of each fan-out.
     */
    private int failCount;

    public static HttpHelper getInstance(Activity activity) {
        // Returns a new helper on every call rather than a shared one, so flags and parameters
        // never carry over between callers.
        return new HttpHelper(activity);
    }

    private HttpHelper(Activity activity) {
        // Encryption and token headers start enabled; callers turn them off one by one.
        encrypt = true;
        isToken = true;
        failCount = 0;
        this.mContext = activity;
        this.params = new HashMap<>();
    }

    public HttpHelper setParams(String key, Object value) {
        // A repeated key replaces the earlier value. HashMap does not keep insertion order, so
        // parameters may be sent in any order.
        this.params.put(key, value);
        return this;
    }

    public HttpHelper setUnEncrypt() {
        this.encrypt = false;
        return this;
    }

    public HttpHelper setUnToken() {
        this.isToken = false;
        return this;
    }

//************************************************************************************************************************************

    /**
     * 操作 获取实体
     */
    public void executeData(String url, OnOkGo<Ason> onOkGo) {
        // An APN type of 0 is treated as no connection. disShow runs so that a dialog scheduled by
        // an earlier call does not stay on screen.
        if (NetWorkUtils.getAPNType(mContext) == 0) {
            XToast.normal("网络未连接");
            disShow();
            return;
        }
        // The loading dialog is scheduled 500 ms ahead rather than shown at once. disShow later
        // dismisses it and clears the handler's tasks.
        XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
            @Override
            public void onBack() {
                XDialog.getInstance(mContext).showLoading("");
            }
        });
        PostRequest request;
        // A url that contains no "http" anywhere is treated as relative. For example, "user/info"
        // becomes the tenant's sysUri + "/zxs/user/info". A relative path that happens to contain
        // "http" is posted unchanged.
        if (url.indexOf("http") == -1) {
            request = OkGo.post(User.get().getTenant().getSysUri() + "/zxs/" + url);
        } else {
            request = OkGo.post(url);
        }
        if (isToken) {
            // Token and member code are read from the current tenant at send time, not when the
            // helper is built.
            request.headers("Authorization", User.get().getTenant().getToken());
            request.headers("Receiver", User.get().getTenant().getMemberCode());
        }
        // Every request from one screen shares the Activity's simple class name as its OkGo tag.
        request.tag(mContext.getClass().getSimpleName());
        Logger.d(request.getBaseUrl());
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {
                // Only Strings are encrypted; Files are attached unchanged as upload parts.
                request.params(key, encrypt ? AesUtils.encrypt((String) value) : (String) value);
            } else if (value instanceof File) {
                request.params(key, (File) value);
            }
            // The log line shows the plain value, not the encrypted one.
            Logger.d(key + ":" + value);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    Ason ason = new Ason(response.body());
                    // A missing code reads as 0, which lands in the final else branch and toasts
                    // the message.
                    int code = ason.get("code", 0);
                    // Only a Boolean true counts. A string "true" does not equal Boolean true, so
                    // it leaves state false.
                    boolean state = ason.get("state", false).equals(true);
                    if (code == 200) {
                        Ason data;
                        if (state) {
                            // When state is true, data holds an encrypted string that is decrypted
                            // and then parsed as a JSON object.
                            data = new Ason(AesUtils.decrypt(ason.get("data", "")));
                        } else if (ason.get("data") instanceof String) {
                            data = new Ason(ason.getString("data"));
                        } else {
                            // If data is absent here, getJsonObject yields nothing to call
                            // toString on. The exception is only logged and onOkGo receives no
                            // call.
                            data = new Ason(ason.getJsonObject("data").toString());
                        }
                        Logger.d(data);
                        onOkGo.onSuccess(data);
                    } else if (code == 301 || code == 302 || code == 303 || code == 304) {
                        XToast.normal("令牌失效，请重新进入");
                        User.get().setTenant(null);
                        User.update();
                        XAct.turnTo(BaseConfig.mainClass);
                    } else {
                        // Any other code is shown to the user as a toast and is not passed to the
                        // callback.
                        XToast.normal(ason.get("message", ""));
                    }
                } catch (Exception ex) {
                    // Parse or callback exceptions are only logged, so the caller is not told
                    // about them.
                    Logger.d(ex);
                } finally {
                    // Runs on every success path, including the exception path, so the dialog is
                    // dismissed exactly once per response.
                    disShow();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Passing true makes errorToast dismiss the dialog and toast the message before it
                // calls onOkGo.onError.
                errorToast(onOkGo, response, true);
            }
        });
    }

    /**
     * 操作 获取列表
     */
    public void executeList(String url, OnOkGo<AsonArray> onOkGo) {
        if (NetWorkUtils.getAPNType(mContext) == 0) {
            XToast.normal("网络未连接");
            disShow();
            return;
        }
        XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
            @Override
            public void onBack() {
                XDialog.getInstance(mContext).showLoading("");
            }
        });
        // Unlike executeData, the url is always prefixed with the tenant base and "/zxs/", even
        // when it is already absolute.
        PostRequest request = OkGo.post(User.get().getTenant().getSysUri() + "/zxs/" + url);
        if (isToken) {
            request.headers("Authorization", User.get().getTenant().getToken());
            request.headers("Receiver", User.get().getTenant().getMemberCode());
        }
        request.tag(mContext.getClass().getSimpleName());
        Logger.d(request.getBaseUrl());
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {
                request.params(key, encrypt ? AesUtils.encrypt((String) value) : (String) value);
            } else if (value instanceof File) {
                request.params(key, (File) value);
            }
            Logger.d(key + ":" + value);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    Ason ason = new Ason(response.body());
                    int code = ason.get("code", 0);
                    boolean state = ason.get("state", false).equals(true);
                    if (code == 200) {
                        AsonArray data;
                        // Checks state again rather than using the local flag; the two tests give
                        // the same result.
                        if (ason.get("state", false).equals(true)) {
                            data = new AsonArray(AesUtils.decrypt(ason.get("data", "")));
                        } else if (ason.get("data") instanceof String) {
                            data = new AsonArray(ason.getString("data"));
                        } else {
                            // A nested array is read directly. When data is missing, an empty
                            // AsonArray is returned, so the callback receives no elements instead
                            // of failing.
                            data = ason.get("data", new AsonArray());
                        }
                        Logger.d(data);
                        onOkGo.onSuccess(data);
                    } else if (code == 301 || code == 302 || code == 303 || code == 304) {
                        XToast.normal("令牌失效，请重新进入");
                        User.get().setTenant(null);
                        User.update();
                        XAct.turnTo(BaseConfig.mainClass);
                    } else {
                        XToast.normal(ason.get("message", ""));
                    }
                } catch (Exception ex) {
                    Logger.d(ex);
                } finally {
                    disShow();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                errorToast(onOkGo, response, true);
            }
        });
    }

    /**
     * 操作 更新、删除、新建
     */
    public void executeOpt(String url, OnOkGo<String> onOkGo) {
        if (NetWorkUtils.getAPNType(mContext) == 0) {
            XToast.normal("网络未连接");
            disShow();
            return;
        }
        XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
            @Override
            public void onBack() {
                XDialog.getInstance(mContext).showLoading("");
            }
        });
        PostRequest request = OkGo.post(User.get().getTenant().getSysUri() + "/zxs/" + url);
        if (isToken) {
            request.headers("Authorization", User.get().getTenant().getToken());
            request.headers("Receiver", User.get().getTenant().getMemberCode());
        }
        request.tag(mContext.getClass().getSimpleName());
        Logger.d(request.getBaseUrl());
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {
                request.params(key, encrypt ? AesUtils.encrypt((String) value) : (String) value);
            } else if (value instanceof File) {
                request.params(key, (File) value);
            }
            Logger.d(key + ":" + value);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    Ason ason = new Ason(response.body());
                    int code = ason.get("code", 0);
                    boolean state = ason.get("state", false).equals(true);
                    if (code == 200) {
                        String data;
                        // An empty or missing data falls back to the message text. For example,
                        // {"code":200,"data":"","message":"ok"} delivers "ok" to onSuccess.
                        if (ason.get("data", "") == null || ason.get("data", "").equals("")) {
                            data = ason.get("message", "");
                        } else {
                            if (state) {
                                // Non-empty data is decrypted only when state is true; otherwise
                                // the raw string is passed on.
                                data = AesUtils.decrypt(ason.get("data", ""));
                            } else {
                                data = ason.get("data", "");
                            }
                        }
                        Logger.d(data);
                        onOkGo.onSuccess(data);
                    } else if (code == 301 || code == 302 || code == 303 || code == 304) {
                        XToast.normal("令牌失效，请重新进入");
                        User.get().setTenant(null);
                        User.update();
                        XAct.turnTo(BaseConfig.mainClass);
                    } else {
                        XToast.normal(ason.get("message", ""));
                    }
                } catch (Exception ex) {
                    Logger.d(ex);
                } finally {
                    disShow();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                errorToast(onOkGo, response, true);
            }
        });
    }

    /**
     * 操作 静默请求，不显示加载框
     */
    public <T> void executeWithNoDialog(String url, OnOkGo<T> onOkGo) {
        // No connectivity check and no dialog scheduling take place, and the url is always
        // prefixed with the tenant base.
        PostRequest request = OkGo.post(User.get().getTenant().getSysUri() + "/zxs/" + url);
        if (isToken) {
            request.headers("Authorization", User.get().getTenant().getToken());
            request.headers("Receiver", User.get().getTenant().getMemberCode());
        }
        request.tag(mContext.getClass().getSimpleName());
        Logger.d(request.getBaseUrl());
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {
                request.params(key, encrypt ? AesUtils.encrypt((String) value) : (String) value);
            } else if (value instanceof File) {
                request.params(key, (File) value);
            }
            Logger.d(key + ":" + value);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The result type is read from the callback's generic superclass. If that
                    // yields Object.class, none of the three branches below matches and onSuccess
                    // is never called.
                    Class c = getSuperClassGenricType(onOkGo.getClass(), 0);
                    Ason ason = new Ason(response.body());
                    int code = ason.get("code", 0);
                    boolean state = ason.get("state", false).equals(true);
                    if (code == 200) {
                        if (c == String.class) {
                            String data;
                            if (ason.get("data", "") == null || ason.get("data", "").equals("")) {
                                data = ason.get("message", "");
                            } else {
                                if (state) {
                                    data = AesUtils.decrypt(ason.get("data", ""));
                                } else {
                                    data = ason.get("data", "");
                                }
                            }
                            Logger.d(data);
                            onOkGo.onSuccess((T) data);
                        } else if (c == Ason.class) {
                            Ason data;
                            if (state) {
                                data = new Ason(AesUtils.decrypt(ason.get("data", "")));
                            } else {
                                // When unencrypted, data is read directly as an Ason, with an
                                // empty Ason if it is absent. There is no string re-parse as in
                                // executeData.
                                data = ason.get("data", new Ason());
                            }
                            Logger.d(data);
                            onOkGo.onSuccess((T) data);
                        } else if (c == AsonArray.class) {
                            AsonArray data;
                            if (ason.get("state", false).equals(true)) {
                                data = new AsonArray(AesUtils.decrypt(ason.get("data", "")));
                            } else {
                                data = ason.get("data", new AsonArray());
                            }
                            Logger.d(data);
                            onOkGo.onSuccess((T) data);
                        }
                    } else if (code == 301 || code == 302 || code == 303 || code == 304) {
                        XToast.normal("令牌失效，请重新进入");
                        User.get().setTenant(null);
                        User.update();
                        XAct.turnTo(BaseConfig.mainClass);
                        // Unlike the dialog variants, disShow runs here only on the non-200 and
                        // exception paths.
                        disShow();
                    } else {
                        XToast.normal(ason.get("message", ""));
                        disShow();
                    }
                } catch (Exception ex) {
                    Logger.d(ex);
                    disShow();
                    // Exceptions during parsing are reported to the caller with a fixed message
                    // instead of being only logged.
                    onOkGo.onError("未知异常，请上报管理员");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // false keeps the failure silent: no toast and no dismissal, though onOkGo.onError
                // is still called.
                errorToast(onOkGo, response, false);
            }
        });
    }

    /**
     * Posts to url exactly as given, with no tenant prefix, and dispatches on the callback's type
     * argument as executeWithNoDialog does.
     */
    public <T> void executeWithTest(String url, OnOkGo<T> onOkGo) {
        if (NetWorkUtils.getAPNType(mContext) == 0) {
            XToast.normal("网络未连接");
            disShow();
            return;
        }
        XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
            @Override
            public void onBack() {
                XDialog.getInstance(mContext).showLoading("");
            }
        });
        PostRequest request = OkGo.post(url);
        if (isToken) {
            request.headers("Authorization", User.get().getTenant().getToken());
            request.headers("Receiver", User.get().getTenant().getMemberCode());
        }
        request.tag(mContext.getClass().getSimpleName());
        Logger.d(request.getBaseUrl());
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {
                request.params(key, encrypt ? AesUtils.encrypt((String) value) : (String) value);
            } else if (value instanceof File) {
                request.params(key, (File) value);
            }
            Logger.d(key + ":" + value);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    Class c = getSuperClassGenricType(onOkGo.getClass(), 0);
                    Ason ason = new Ason(response.body());
                    int code = ason.get("code", 0);
                    boolean state = ason.get("state", false).equals(true);
                    if (code == 200) {
                        // The dialog is dismissed before the result is dispatched, so a callback
                        // that opens its own dialog is not closed by this step.
                        disShow();
                        if (c == String.class) {
                            String data;
                            if (ason.get("data", "") == null || ason.get("data", "").equals("")) {
                                data = ason.get("message", "");
                            } else {
                                if (state) {
                                    data = AesUtils.decrypt(ason.get("data", ""));
                                } else {
                                    data = ason.get("data", "");
                                }
                            }
                            Logger.d(data);
                            onOkGo.onSuccess((T) data);
                        } else if (c == Ason.class) {
                            Ason data;
                            if (state) {
                                data = new Ason(AesUtils.decrypt(ason.get("data", "")));
                            } else {
                                data = ason.get("data", new Ason());
                            }
                            Logger.d(data);
                            onOkGo.onSuccess((T) data);
                        } else if (c == JSONArray.class) {
                            JSONArray data;
                            if (ason.get("state", false).equals(true)) {
                                data = new JSONArray(AesUtils.decrypt(ason.get("data", "")));
                            } else {
                                // Unencrypted data is read directly as a JSONArray, with an empty
                                // one if absent.
                                data = ason.get("data", new JSONArray());
                            }
                            Logger.d(data);
                            onOkGo.onSuccess((T) data);
                        } else if (c == AsonArray.class) {
                            AsonArray data;
                            if (ason.get("state", false).equals(true)) {
                                data = new AsonArray(AesUtils.decrypt(ason.get("data", "")));
                            } else {
                                data = ason.get("data", new AsonArray());
                            }
                            Logger.d(data);
                            onOkGo.onSuccess((T) data);
                        }
                    } else if (code == 301 || code == 302 || code == 303 || code == 304) {
                        XToast.normal("令牌失效，请重新进入");
                        User.get().setTenant(null);
                        User.update();
                        XAct.turnTo(BaseConfig.mainClass);
                        disShow();
                    } else {
                        XToast.normal(ason.get("message", ""));
                        disShow();
                    }
                } catch (Exception ex) {
                    Logger.d(ex);
                    disShow();
                    onOkGo.onError("未知异常，请上报管理员");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                errorToast(onOkGo, response, true);
            }
        });
    }

    /**
     * 结束
     */
    private void disShow() {
        // Dismisses the loading dialog and clears the handler's queued tasks, which include the
        // 500 ms show-dialog task.
        XDialog.disLoading();
        XHandler.get().clearTask();
    }

//************************************************************************************************************************************

    /**
     * 爬云 获取实体
     */
    public void excuteCloudData(final String url, final boolean withDialog, final OnOkGo<Ason> onOkGo) {
        // The connectivity check runs only for dialog calls; silent calls are attempted even when
        // offline.
        if (withDialog) {
            if (NetWorkUtils.getAPNType(mContext) == 0) {
                XToast.normal("网络未连接");
                disShow();
                return;
            }
        }
        // The cached base url is stored under the app version name + "cloudUrl", so a new version
        // starts with no cache and probes again.
        if (((String) XSPUtils.get(XUtils.getVersionName() + "cloudUrl", "")).equals("")) {
            // Reset before the fan-out. Because the field is shared, two cloud fan-outs running on
            // the same instance would count into one counter.
            failCount = 0;
            // The number of "_"-separated bases. For example, "a_b_c" gives 3; Java's split drops
            // trailing empty strings, so "a_b_" gives 2.
            final int totalCount = BaseConfig.cloudUrls.split("_").length;
            String[] urls = BaseConfig.cloudUrls.split("_");
            // One request per base is sent at once. Each callback captures its own tempUrl so that
            // the winning base can be recorded.
            for (final String tempUrl : urls) {
                executeCloud(tempUrl + url, new OnOkGo<Ason>() {
                    @Override
                    public void onSuccess(Ason data) {
                        // cancelAll stops every pending OkGo request, not only the remaining
                        // probes, so the first success ends the race.
                        OkGo.getInstance().cancelAll();
                        // Saving the winning base sends later calls down the cached branch.
                        XSPUtils.put(XUtils.getVersionName() + "cloudUrl", tempUrl);
                        onOkGo.onSuccess(data);
                        if (withDialog) {
                            disShow();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        failCount++;
                        // Only the final failure reports. With three bases, the first two errors
                        // are silent and the third error message reaches the caller.
                        if (failCount >= totalCount) {
                            onOkGo.onError(error);
                            if (withDialog) {
                                disShow();
                            }
                        }
                    }
                });
            }
        } else {
            // The remembered base is used directly. A failure is passed to the caller without
            // probing the other bases or clearing the cache.
            executeCloud((String) XSPUtils.get(XUtils.getVersionName() + "cloudUrl", "") + url, new OnOkGo<Ason>() {
                @Override
                public void onSuccess(Ason data) {
                    onOkGo.onSuccess(data);
                    if (withDialog) {
                        disShow();
                    }
                }

                @Override
                public void onError(String error) {
                    onOkGo.onError(error);
                    if (withDialog) {
                        disShow();
                    }
                }
            });
        }
    }

    /**
     * 爬云 获取列表
     */
    public void excuteCloudList(String url, final boolean withDialog, final OnOkGo<AsonArray> onOkGo) {
        if (withDialog) {
            if (NetWorkUtils.getAPNType(mContext) == 0) {
                XToast.normal("网络未连接");
                disShow();
                return;
            }
        }
        if (((String) XSPUtils.get(XUtils.getVersionName() + "cloudUrl", "")).equals("")) {
            failCount = 0;
            final int totalCount = BaseConfig.cloudUrls.split("_").length;
            // Unlike excuteCloudData, the fan-out branch schedules the delayed loading dialog when
            // withDialog is true.
            if (withDialog) {
                XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
                    @Override
                    public void onBack() {
                        XDialog.getInstance(mContext).showLoading("");
                    }
                });
            }
            String[] urls = BaseConfig.cloudUrls.split("_");
            for (final String tempUrl : urls) {
                executeCloud(tempUrl + url, new OnOkGo<AsonArray>() {
                    @Override
                    public void onSuccess(AsonArray data) {
                        // First success cancels all outstanding OkGo requests and records this
                        // base for later calls.
                        OkGo.getInstance().cancelAll();
                        XSPUtils.put(XUtils.getVersionName() + "cloudUrl", tempUrl);
                        onOkGo.onSuccess(data);
                        if (withDialog) {
                            disShow();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        failCount++;
                        // The caller hears about failure only after every base has failed.
                        if (failCount >= totalCount) {
                            onOkGo.onError(error);
                            if (withDialog) {
                                disShow();
                            }
                        }
                    }
                });
            }
        } else {
            // Cached base path: one request, whose result or error is passed straight through.
            executeCloud((String) XSPUtils.get(XUtils.getVersionName() + "cloudUrl", "") + url, new OnOkGo<AsonArray>() {
                @Override
                public void onSuccess(AsonArray data) {
                    onOkGo.onSuccess(data);
                    if (withDialog) {
                        disShow();
                    }
                }

                @Override
                public void onError(String error) {
                    onOkGo.onError(error);
                    if (withDialog) {
                        disShow();
                    }
                }
            });
        }
    }

    /**
     * 爬云 操作
     */
    public void excuteCloudOpt(String url, final boolean withDialog, final OnOkGo<String> onOkGo) {
        if (withDialog) {
            if (NetWorkUtils.getAPNType(mContext) == 0) {
                XToast.normal("网络未连接");
                disShow();
                return;
            }
        }
        if (((String) XSPUtils.get(XUtils.getVersionName() + "cloudUrl", "")).equals("")) {
            failCount = 0;
            final int totalCount = BaseConfig.cloudUrls.split("_").length;
            // The dialog is scheduled only for the fan-out. The cached path below shows none but
            // still dismisses it on completion.
            if (withDialog) {
                XHandler.get().putTask(mContext, 500, new XHandler.CallBack() {
                    @Override
                    public void onBack() {
                        XDialog.getInstance(mContext).showLoading("");
                    }
                });
            }
            String[] urls = BaseConfig.cloudUrls.split("_");
            for (final String tempUrl : urls) {
                executeCloud(tempUrl + url, new OnOkGo<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // As in the other cloud methods, the first success wins and is saved under
                        // the versioned key.
                        OkGo.getInstance().cancelAll();
                        XSPUtils.put(XUtils.getVersionName() + "cloudUrl", tempUrl);
                        onOkGo.onSuccess(data);
                        if (withDialog) {
                            disShow();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        failCount++;
                        // The error that is reported is whichever failure happened to arrive last.
                        if (failCount >= totalCount) {
                            onOkGo.onError(error);
                            if (withDialog) {
                                disShow();
                            }
                        }
                    }
                });
            }
        } else {
            // Single request to the remembered base; no retry against the other bases.
            executeCloud((String) XSPUtils.get(XUtils.getVersionName() + "cloudUrl", "") + url, new OnOkGo<String>() {
                @Override
                public void onSuccess(String data) {
                    onOkGo.onSuccess(data);
                    if (withDialog) {
                        disShow();
                    }
                }

                @Override
                public void onError(String error) {
                    onOkGo.onError(error);
                    if (withDialog) {
                        disShow();
                    }
                }
            });
        }
    }

    /**
     * 爬云 核心
     */
    private <T> void executeCloud(String url, OnOkGo<T> onOkGo) {
        // The url is already absolute: a cloud base joined to the caller's path.
        PostRequest request = OkGo.post(url);
        if (isToken) {
            request.headers("Authorization", User.get().getTenant().getToken());
            request.headers("Receiver", User.get().getTenant().getMemberCode());
        }
        request.tag(mContext.getClass().getSimpleName());
        Logger.d(request.getBaseUrl());
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {
                request.params(key, encrypt ? AesUtils.encrypt((String) value) : (String) value);
            } else if (value instanceof File) {
                request.params(key, (File) value);
            }
            Logger.d(key + ":" + value);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The type is resolved from the wrappers built in the cloud methods, such as
                    // new OnOkGo<Ason>(){...}, so their declared type arguments decide the branch.
                    Class c = getSuperClassGenricType(onOkGo.getClass(), 0);
                    Ason ason = new Ason(response.body());
                    int code = ason.get("code", 0);
                    boolean state = ason.get("state", false).equals(true);
                    if (code == 200) {
                        if (c == String.class) {
                            String data;
                            if (ason.get("data", "") == null || ason.get("data", "").equals("")) {
                                data = ason.get("message", "");
                            } else {
                                if (state) {
                                    data = AesUtils.decrypt(ason.get("data", ""));
                                } else {
                                    data = ason.get("data", "");
                                }
                            }
                            Logger.d(data);
                            onOkGo.onSuccess((T) data);
                        } else if (c == Ason.class) {
                            Ason data;
                            if (state) {
                                data = new Ason(AesUtils.decrypt(ason.get("data", "")));
                            } else {
                                // Unencrypted object data is accepted either as a JSON string or
                                // as a nested object.
                                if (ason.get("data") instanceof String) {
                                    data = new Ason(ason.getString("data"));
                                } else {
                                    data = new Ason(ason.getJsonObject("data").toString());
                                }
                            }
                            Logger.d(data);
                            onOkGo.onSuccess((T) data);
                        } else if (c == AsonArray.class) {
                            AsonArray data;
                            if (ason.get("state", false).equals(true)) {
                                data = new AsonArray(AesUtils.decrypt(ason.get("data", "")));
                            } else {
                                // Array data may likewise arrive as a string or as a nested array,
                                // with an empty array when absent.
                                if (ason.get("data") instanceof String) {
                                    data = new AsonArray(ason.getString("data"));
                                } else {
                                    data = ason.get("data", new AsonArray());
                                }
                            }
                            Logger.d(data);
                            onOkGo.onSuccess((T) data);
                        }
                    } else if (code == 301 || code == 302 || code == 303 || code == 304) {
                        XToast.normal("令牌失效，请重新进入");
                        User.get().setTenant(null);
                        User.update();
                        XAct.turnTo(BaseConfig.mainClass);
                        disShow();
                    } else {
                        // Unlike the other execute methods, a non-200 code is routed to onError
                        // rather than toasted. This lets the fan-out count it as one failed base.
                        onOkGo.onError(ason.get("message", ""));
                    }
                } catch (Exception ex) {
                    Logger.d(ex);
                    // Parse failures also count as a failed base in the fan-out.
                    onOkGo.onError("未知异常，请上报管理员");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // false leaves the toast and dialog handling to the cloud wrappers that called
                // this.
                errorToast(onOkGo, response, false);
            }
        });
    }

//************************************************************************************************************************************

    /**
     * 请求失败处理，is 为 true 时关闭加载框并弹出提示
     */
    private void errorToast(OnOkGo onOkGo, Response<String> response, boolean is) {
        // Maps a failed OkGo response to a single user-facing message that is always passed to
        // onOkGo.onError; is controls only dismissal and the toast.
        Logger.d(response);
        if (is) {
            disShow();
        }
        String msg = "无法连接至服务器，请稍后重试";
        // With no body, the message is chosen by matching substrings of the exception text.
        // Connectivity is checked first, so being offline wins over any exception wording.
        if (response.body() == null) {
            try {
                if (NetWorkUtils.getAPNType(mContext) == 0) {
                    msg = "网络未连接";
                } else if (response.getException().getMessage().contains("404")) {
                    msg = "未找到该接口，请联系管理员";
                } else if (response.getException().getMessage().contains("timeout") || response.getException().getMessage().contains("time out") || response.getException().getMessage().contains("timed out")) {
                    msg = "连接超时，请稍后重试";
                } else if (response.getException().getMessage().contains("unexpected url")) {
                    msg = "路径无效，请检查接口设置";
                } else if (response.getException().getMessage().contains("to connect to") || response.getException().getMessage().contains("unexpected end of stream on Connection") || response.getException().getMessage().contains("socket")) {
                    msg = "无法连接至服务器，请稍后重试";
                } else {
                    // Unrecognised exceptions pass their raw message through to the user and the
                    // callback.
                    msg = response.getException().getMessage();
                }
                if (is) {
                    // The toast appears only when is is true; the callback is informed in both
                    // cases.
                    XToast.normal(msg);
                }
                onOkGo.onError(msg);
            } catch (Exception ex) {
                // Reached when there is no exception or its message is null. The dereference
                // throws, and a fixed "service closed" text is reported instead.
                onOkGo.onError("服务已关闭，请联系管理员");
            }
        } else {
            // With a body present, the body itself becomes the error text, except when it mentions
            // "socket", which maps to the connection message.
            if (response.body().contains("socket")) {
                onOkGo.onError("无法连接至服务器，请稍后重试");
            } else {
                onOkGo.onError(response.body());
            }
        }
    }

    // 获取一个父类的泛型参数的类型
    @SuppressWarnings("rawtypes")
    private Class getSuperClassGenricType(Class clazz, int index) throws IndexOutOfBoundsException {
        // For an anonymous new OnOkGo<Ason>(){...}, this is OnOkGo<Ason>. For a class with no
        // generic superclass, it is a plain Class, which falls to Object.class below.
        Type genType = clazz.getGenericSuperclass();
        // 如果genType不是一个泛型参数，那么直接将其当做Object来处理，避免强行转换而抛出异常
        if (!(genType instanceof ParameterizedType))
            return Object.class;
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        // An out-of-range index returns Object.class instead of throwing, despite the declared
        // exception.
        if (index >= params.length || index < 0) {
            return Object.class;
        }
        // A type argument such as List<String> is itself a ParameterizedType, not a Class, so it
        // also resolves to Object.class.
        if (!(params[index] instanceof Class)) {
            return Object.class;
        }
        // Only a concrete class such as String, Ason or AsonArray gets here, and callers compare
        // it by identity.
        return (Class) params[index];
    }

}
