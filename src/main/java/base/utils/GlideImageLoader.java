/*
 * Banner image loader that hands any path Glide accepts to Glide for the given ImageView, with an
 * optional error drawable.
 */
package base.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader  extends ImageLoader {
    /**
     * Zero means no error drawable; any other value is used as the resource shown when the load
     * fails.
     */
    private int errorRes = 0;
    public GlideImageLoader(int errorRes) {
        this.errorRes = errorRes;
    }
    public GlideImageLoader() { }
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (errorRes != 0) {
            Glide.with(context)
                    .load(path)
                    .error(errorRes)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(path)
                    .into(imageView);
        }
    }
}
