/*
 * Launches the system camera, an image picker or VideoPickActivity for a host Activity, then turns
 * that Activity's onActivityResult data into files. Each entry method sets the crop flag, and
 * start records the request code in pending before launching. getItems later consumes that pending
 * request once: it copies picked content URIs into cache files and passes every file through
 * process to crop and/or shrink it. The resulting list is cached briefly so that several callers
 * within one onActivityResult get the same list. Video results skip this state; getVideo reads
 * them straight from the returned Intent.
 */
package takePhoto;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.base.views.XToast;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照 / 从相册选图 / 选视频：用系统相机和相册，结果在 onActivityResult 中用 getItems / getVideo 取出（文件可直接上传）
 */
public class PhotoUtils {

    private static final int REQUEST_CAMERA = 9520;
    private static final int REQUEST_PICK = 9521;
    private static final int REQUEST_VIDEO = 9522;
    private static final int RESULT_VIDEO = 9530;//VideoPickActivity 选中视频时的 resultCode
    private static final String AUTHORITY = "com.seul8660.ysl.provider";
    private static final int CROP_SIZE = 600;//裁剪后的边长
    private static final int ZIP_SIZE = 1280;//压缩后的最长边

    private final Activity activity;
    private boolean zipped;
    private boolean crop;
    private int maxCount = 1;
    /**
     * Request code of the launch awaiting a result, or 0. getItems acts only while it is
     * REQUEST_CAMERA or REQUEST_PICK, and it clears the value so each result is processed once.
     */
    private int pending;//正在等待结果的请求
    private File cameraFile;
    /**
     * Static, so it keeps counting across instances; together with the timestamp it keeps two
     * files created in the same millisecond apart.
     */
    private static int fileIndex;

    //同一次 onActivityResult 中可多次调用 getItems
    private boolean hasLast;
    private int lastResultCode;
    /**
     * Compared by reference in getItems, so only the very same Intent object gets the cached list
     * back.
     */
    private Intent lastData;
    private List<File> lastItems;

    public PhotoUtils(Activity activity) {
        this.activity = activity;
    }

    /** 系统相机和相册无需初始化 */
    public static void ImagePickerInit() {
    }

    /** 是否压缩图片（最长边 1280，JPEG 80） */
    public void setZipped(boolean zipped) {
        this.zipped = zipped;
    }

    public void takePhoto() {
        crop = false;
        camera();
    }

    /** 拍照后裁成正方形 */
    public void takePhotoWithCrop() {
        crop = true;
        camera();
    }

    public void takePic() {
        crop = false;
        pick(1);
    }

    /** 选图后裁成正方形 */
    public void takePicWithCrop() {
        crop = true;
        pick(1);
    }

    /** 最多选 max 张 */
    public void takePicWithMulti(int max) {
        crop = false;
        pick(max);
    }

    public void takeVideo() {
        start(new Intent(activity, VideoPickActivity.class), REQUEST_VIDEO);
    }

    private void camera() {
        AndPermission.with(activity)
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Only a path is made here. The camera app writes into it through the
                        // FileProvider URI, which is why the read and write grant flags are added.
                        cameraFile = newFile();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, cameraFile));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        start(intent, REQUEST_CAMERA);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        XToast.normal("已禁用相机权限，请手动授予");
                    }
                })
                .start();
    }

    private void pick(int max) {
        if (max < 1) {
            XToast.normal("图片数量已达上限");
            return;
        }
        // Stored because the multiple-selection extra sets no upper count; collect uses it to cut
        // the returned list.
        maxCount = max;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (max > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        start(intent, REQUEST_PICK);
    }

    private void start(Intent intent, int requestCode) {
        pending = requestCode;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Reset so that a later, unrelated result is not taken for this failed launch.
            pending = 0;
            XToast.normal("没有可用的相机或相册");
        }
    }

    /** 拍照/选图的结果文件；不是本次拍照/选图的结果或取消时为 null */
    public List<File> getItems(int resultCode, Intent data) {
        // No request code is checked: while pending is camera or pick, the first result passed in
        // is taken as that request's result.
        if (pending == REQUEST_CAMERA || pending == REQUEST_PICK) {
            int request = pending;
            pending = 0;
            List<File> items = resultCode == Activity.RESULT_OK ? collect(request, data) : null;
            lastItems = items == null || items.isEmpty() ? null : items;
            lastResultCode = resultCode;
            lastData = data;
            hasLast = true;
            // Clears the cache on the next main-loop message. Further calls inside the same
            // onActivityResult return lastItems, and calls after it return null.
            new Handler(Looper.getMainLooper()).post(() -> hasLast = false);
            return lastItems;
        }
        return hasLast && resultCode == lastResultCode && data == lastData ? lastItems : null;
    }

    /** VideoPickActivity 选中的视频 */
    public EntityVideo getVideo(int resultCode, Intent data) {
        if (resultCode != RESULT_VIDEO || data == null) return null;
        return (EntityVideo) data.getSerializableExtra("video");
    }

    private List<File> collect(int request, Intent data) {
        List<File> files = new ArrayList<>();
        if (request == REQUEST_CAMERA) {
            // An OK result with an empty or absent file yields an empty list, which getItems turns
            // into null.
            if (cameraFile != null && cameraFile.length() > 0) files.add(process(cameraFile));
            return files;
        }
        if (data == null) return files;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            // Keeps at most maxCount URIs in selection order, e.g. 5 chosen with max 3 gives the
            // first 3.
            for (int i = 0; i < clip.getItemCount() && uris.size() < maxCount; i++) uris.add(clip.getItemAt(i).getUri());
        }
        // A single choice may come back only through getData, so getData is used when the clip
        // yielded nothing.
        if (uris.isEmpty() && data.getData() != null) uris.add(data.getData());
        for (Uri uri : uris) {
            File file = copy(uri);
            if (file != null) files.add(process(file));
        }
        return files;
    }

    private File newFile() {
        File dir = activity.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the
        // app-private cache is used instead.
        if (dir == null) dir = activity.getCacheDir();
        return new File(dir, "photo_" + System.currentTimeMillis() + "_" + (fileIndex++) + ".jpg");
    }

    /** 相册返回的 content:// 图片复制成文件 */
    private File copy(Uri uri) {
        File file = newFile();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return file;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** 按需裁剪、压缩；图片无法解码时原样返回 */
    private File process(File file) {
        if (!crop && !zipped) return file;
        int target = crop ? CROP_SIZE : ZIP_SIZE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Crop measures the short side against 600; compression measures the long side against
        // 1280.
        int side = crop ? Math.min(options.outWidth, options.outHeight) : Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= target) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) return file;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (crop) {
            int size = Math.min(w, h);
            // Centre square: from 1000x750, the 750 square starts at x 125, y 0.
            bitmap = Bitmap.createBitmap(bitmap, (w - size) / 2, (h - size) / 2, size, size);
            w = h = size;
        }
        // Only shrinks, never enlarges. A 750 square gives 0.8 and ends at 600. A compressed
        // 4000x3000 image, decoded at 2000x1500, gives 0.64 and 1280x960.
        float scale = Math.min(1f, (float) target / Math.max(w, h));
        if (scale < 1f) bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
        File out = newFile();
        try (OutputStream os = new FileOutputStream(out)) {
            // Quality is 80 when compression is on and 95 for a crop alone. The source file stays
            // in place and the result goes to a new cache file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, zipped ? 80 : 95, os);
            return out;
        } catch (IOException e) {
            return file;
        }
    }
}
