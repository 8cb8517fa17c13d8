/*
 * Shows a payment QR code for the Record the activity holds under curItem, with its order number
 * and amount, and loads the code image through Glide. The save button snapshots the ImageView as
 * drawn, halves its size, stores it under a timestamp name and then shows a toast.
 */
package card

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import base.base.BaseFragment
import base.bean.card.Record
import com.base.utils.XBitmapUtil
import com.base.views.XToast
import com.bumptech.glide.Glide
import com.ruffian.library.widget.RTextView
import java.text.SimpleDateFormat
import java.util.Date

class CardQrcodeFragment :BaseFragment(){
    private lateinit var curItem: Record
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_card_qrcode)
    }
    override fun initView() {
        // The !! throws if the lookup returns null.
        curItem = (mActivity.get("curItem", Record()) as Record?)!!
        requireView().findViewById<LinearLayout>(R.id.title_back).setOnClickListener { backTo() }
        requireView().findViewById<TextView>(R.id.title_text).text = "扫码支付"
        requireView().findViewById<TextView>(R.id.orderID).text="订单号：" + curItem.outTradeNo
        requireView().findViewById<TextView>(R.id.balance).text = "金额：" + curItem.balance
        Glide.with(mActivity).load(curItem.codeImgUrl).into(requireView().findViewById<ImageView>(R.id.image))
        requireView().findViewById<RTextView>(R.id.save).setOnClickListener { saveBitmapFromView(requireView().findViewById<ImageView>(R.id.image)) }
    }

    private fun saveBitmapFromView(view: View) {
        val w = view.width
        val h = view.height

        // The view must be laid out, because a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) // 创建一个Bitmap对象

        val canvas = Canvas(bitmap) // 创建一个Canvas对象
        view.draw(canvas) // 渲染View到Canvas上

        // 调整图片大小
        val matrix = Matrix()
        matrix.postScale(0.5f, 0.5f) // 缩小50%
        // A 600×400 view becomes 300×200, and the true flag filters while scaling.
        val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

        // Names resolve to the second, so two saves within one second share a name.
        val formatter = SimpleDateFormat("yyyyMMddHHmmss")
        XBitmapUtil.saveBitmap(mActivity,scaledBitmap,formatter.format(Date())+".JPEG")
        XToast.normal("保存成功，请到相册查看")
    }

    /**
     * There is nothing to load here, because all content comes from curItem in initView.
     */
    override fun initData() {

    }
   }
