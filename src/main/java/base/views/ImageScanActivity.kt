/*
 * Full-screen image viewer that reads the list of image addresses stored under "images" in
 * XSPUtils and pages through it in a PhotoViewPager. Each page is a zoomable PhotoView built when
 * the pager asks for it and filled by Glide. Glide shows a grey loading placeholder first and an
 * error picture if the load fails. The pager later removes the same view again. The title bar's
 * back control calls backTo().
 */
package base.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter

import base.R
import base.base.BaseActivity

import com.base.utils.XSPUtils
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView

/**图片查看*/
class ImageScanActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iamge_scan)
        findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        // The list is read once and fixes the page count; an empty list gives a pager with no
        // pages.
        val images = XSPUtils.get("images", ArrayList<String>())
        val viewPager = findViewById<PhotoViewPager>(R.id.viewPager)
        val adapter = object : PagerAdapter() {
            // Each page key is the PhotoView returned by instantiateItem, so a page matches only
            // by being that same object.
            override fun isViewFromObject(view: View, ab: Any): Boolean {
                return view == ab
            }

            override fun getCount(): Int {
                return images.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val photoView = PhotoView(mContext)
                photoView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                photoView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The image at position, whether a URL or a local path, is loaded asynchronously;
                // the placeholder stays visible until it arrives.
                Glide.with(mContext).load(images[position]).placeholder(R.drawable.icon_generic_loading_grey).error(R.drawable.icon_pic_error).into(photoView)
                container.addView(photoView)
                return photoView
            }

            override fun destroyItem(container: ViewGroup, position: Int, ab: Any) {
                // Removes the view added in instantiateItem so pages scrolled away from do not
                // pile up in the container.
                container.removeView(ab as View)
            }
        }
        viewPager.setAdapter(adapter)
    }
}
