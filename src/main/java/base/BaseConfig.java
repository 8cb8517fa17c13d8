/*
 * Sets up app-wide services from an Application: the base library and its crash handler, the OkGo
 * HTTP client, default SmartRefreshLayout header and footer, the image picker, the EZOpenSDK video
 * library and the time picker parameters. init must run before any code uses these services. The
 * static fields are never written by init, so they keep their defaults (null or false) until a
 * caller assigns them.
 */
package base;

import android.app.Application;
import android.content.Context;

import base.picker.SelectTimeHelper;

import com.base.XBase;
import com.base.utils.XCrashHandler;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.videogo.openapi.EZOpenSDK;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import takePhoto.PhotoUtils;

public class BaseConfig {

	public static Class exitClass;
	public static Class mainClass;
	public static String cloudUrls;

	public static boolean isNavigationBarExist;
	
	public static void init(Application app){
		XBase.init(app);
        // The Treat callback has an empty done, so nothing is added when it is invoked.
        XCrashHandler.getInstance().init(app,new XCrashHandler.Treat() {
            @Override
            public void done() {
            }
        });

		//初始化OkGo
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Read, write and connect each time out after 10000 ms, that is 10 seconds.
		builder.readTimeout(10000, TimeUnit.MILLISECONDS);
		builder.writeTimeout(10000, TimeUnit.MILLISECONDS);
		builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
		builder.retryOnConnectionFailure(true);
		// OkGo's retry count is 0, so the only retrying left is OkHttp's own retry on connection
		// failure set just above.
		OkGo.getInstance().init(app)
		.setRetryCount(0)
		.setOkHttpClient(builder.build());

        //默认刷新头和尾
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Footer drawables are drawn at size 20.
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });

		PhotoUtils.ImagePickerInit();
		//萤石
		EZOpenSDK.showSDKLog(true);
		// SDK logging is on and P2P is off before initLib runs.
		EZOpenSDK.enableP2P(false);
		EZOpenSDK.initLib(app, "YOUR_EZVIZ_APP_KEY");

		SelectTimeHelper.initParams();
	}

}
