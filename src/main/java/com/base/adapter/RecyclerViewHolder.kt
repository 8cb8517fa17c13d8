/*
 * Caches the child views of one RecyclerView item by id, so each setter finds its view only once
 * per holder. Every setter fetches the view through getView and returns the holder, so calls can
 * be chained.
 */
package com.base.adapter

import android.graphics.Bitmap
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * 通用的 RecyclerView Item 布局的 ViewHolder
 */
class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mViews: SparseArrayCompat<View>

    init {
        this.mViews = SparseArrayCompat()
    }

    /**
     * On a cache miss, the view is found under itemView and stored. The cast is unchecked, so
     * asking for the wrong view type fails where the caller uses the result, not here.
     */
    fun <V : View> getView(id: Int): V {
        var view: View? = mViews.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            mViews.put(id,view)
        }
        return view as V
    }

    fun setText(viewId: Int, text: String): RecyclerViewHolder {
        val tv = getView<TextView>(viewId)
        tv.text = text
        return this
    }

    fun setText(viewId: Int, text: Spanned): RecyclerViewHolder {
        val tv = getView<TextView>(viewId)
        tv.text = text
        return this
    }

    fun setImageResource(viewId: Int, drawableId: Int): RecyclerViewHolder {
        val iv = getView<ImageView>(viewId)
        iv.setImageResource(drawableId)
        return this
    }

    fun setImageBitmap(viewId: Int, bm: Bitmap): RecyclerViewHolder {
        val iv = getView<ImageView>(viewId)
        iv.setImageBitmap(bm)
        return this
    }
}
