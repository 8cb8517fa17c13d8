package oa.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

/** A ListView that measures to the height of all its rows, for use inside a scrolling page. */
class ListViewEC(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Int.MAX_VALUE shr 2 fits the MeasureSpec size field, so AT_MOST lets every row be
        // measured and the list takes their full height.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST))
    }
}
