/*
 * Connects the WebView's file-upload requests to the camera or the photo gallery and passes the
 * chosen image back to the page. The chrome client stores the page's callback in one of two
 * fields: a single-Uri one for the openFileChooser variants, or a Uri-array one for
 * onShowFileChooser. It then calls takePhoto, which requests permissions and shows a
 * camera/gallery picker. The host activity must forward its onActivityResult here so the
 * PHOTO_REQUEST result reaches whichever callback is pending. Cancelling the picker or denying
 * permission answers the callback with null instead. The download listener sends download URLs to
 * an external viewer.
 */
package main.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.base.views.XToast;
import com.just.agentweb.WebChromeClient;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ModuleLoadPhoto {
    /**
     * This request code is used for both the camera and the gallery intents, so the result handler
     * cannot tell them apart by code.
     */
    private static final int PHOTO_REQUEST=100;
    private static final String TAG="villa";
    AlertDialog mPermissionDialog;
    private Activity activity;
    /**
     * Pending callback from the openFileChooser variants. It is set before takePhoto and nulled
     * once it is answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser. It takes priority over mUploadMessage when a result
     * arrives.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Output location of the last camera capture. It is used as the result when the camera returns
     * no data.
     */
    private Uri imageUri;
    private MyChromeWebClient chromeWebClient;
    private FileDownLoadListener downLoadListener;

    public ModuleLoadPhoto(Activity activity) {
        this.activity=activity;
        chromeWebClient=new MyChromeWebClient();
        downLoadListener=new FileDownLoadListener();
    }

    public MyChromeWebClient getChromeWebClient() {
        return chromeWebClient;
    }

    public FileDownLoadListener getDownLoadListener() {
        return downLoadListener;
    }

    /**
     * The host activity must call this from its own onActivityResult. Other request codes are
     * ignored, and nothing happens if no callback is pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
//        如果通知消息和拦截器两个都为空，直接return
        if (requestCode == PHOTO_REQUEST) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                return;
            }

            // The result is null when the picker was cancelled or returned no intent. The page's
            // callback then receives null.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    @SuppressWarnings("null")
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != PHOTO_REQUEST || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // A camera capture with EXTRA_OUTPUT usually returns no data intent, so the prepared
            // imageUri is used.
            if (data == null) {
//                如果没有可用数据，则使用拍照功能
                results = new Uri[]{imageUri};
            } else {
//                通常使用这种方式
                String dataString = data.getDataString();
                // Multiple selections come back as ClipData items, one Uri per item.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data string overrides any ClipData array. For example, 3 clip items
                // plus a data string yield a one-element array holding the data string's Uri.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
                // Falls back to the camera file when the intent carried neither clip items nor a
                // data string.
                if (results == null && imageUri != null) {
                    results = new Uri[]{imageUri};
                }
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        // Clearing the callback after answering it keeps a later result or cancel from calling it
        // again.
        mUploadCallbackAboveL = null;
    }

    /**
     * Called by every chooser entry point after the callback is stored. It must not run without a
     * pending callback, or the selected result has nowhere to go.
     */
    public void takePhoto() {
        AndPermission.with(activity)
                .permission(android.Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(activity);
                        TextView title = new TextView(activity);
                        title.setText("选择");
                        title.setTextSize(18.0f);
                        title.setPadding(20, 20, 10, 10);
                        builder.setCustomTitle(title);
//                    取消监听，用户可能不选择使用相机或是相册，所以在此取消事件时需要对拦截器相关的资源做处理
                        builder.setOnCancelListener(new ReOnCancelListener());
                        builder.setItems(new CharSequence[]{"相机", "相册"}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
//                                相机方式
//                                直接在相机能够返回的地址上加上时间戳，避免获取的照片是旧照片
                                    File photoFile = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
                                    if (photoFile.exists()) {
                                        photoFile.delete();
                                    } else {
                                        try {
                                            photoFile.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (Build.VERSION.SDK_INT >= 24) {//7.0及以上需通过FileProvider提供文件Uri
                                        imageUri = FileProvider.getUriForFile(activity, "com.seul8660.ysl.provider", photoFile);
                                    } else {
                                        imageUri = Uri.fromFile(photoFile);
                                    }
                                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes the full image to imageUri instead of
                                    // returning it in the result intent.
                                    it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    activity.startActivityForResult(it, PHOTO_REQUEST);
                                } else {
//                                相册方式
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("image/*");
                                    // Restricts the chooser to openable image content and reuses
                                    // PHOTO_REQUEST so the same result path handles it.
                                    activity.startActivityForResult(Intent.createChooser(intent, "File Browser"), PHOTO_REQUEST);
                                }
                            }
                        });
                        builder.show();
                    }
                }).onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        XToast.normal("已禁用权限，请手动授予");
                        // Runs the cancel handler directly with a null dialog so the pending
                        // callback is answered with null.
                        new ReOnCancelListener().onCancel(null);
                    }
                }).start();


    }

    /**
     * Each override stores the WebView's callback and starts the picker. The private constructor
     * means only the enclosing class creates it, through getChromeWebClient.
     */
    class MyChromeWebClient extends WebChromeClient {
        private MyChromeWebClient() {}

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");
            mUploadMessage = uploadMsg;
            takePhoto();
        }

        @Override
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Log.d(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");
            mUploadMessage = uploadMsg;
            takePhoto();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            mUploadMessage = uploadMsg;
            takePhoto();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            mUploadCallbackAboveL = filePathCallback;
            takePhoto();
            // Returning true tells the WebView that the callback will be answered later by this
            // code.
            return true;
        }
    }

    /**
     * Opens each download URL with an ACTION_VIEW intent so another app, such as a browser,
     * handles the download.
     */
    class FileDownLoadListener implements DownloadListener {
        private FileDownLoadListener() {}

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }


    /**
     * Answers whichever callbacks are pending with null and clears them. It works with a null
     * dialog argument because the dialog is never used.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }
}
