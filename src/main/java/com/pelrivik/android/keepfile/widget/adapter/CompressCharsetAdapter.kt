/*
 * Lists the filename charsets to offer when decompressing. The list is built once at construction,
 * and each row is marked selected when its name equals selectedCharset.
 */
package com.pelrivik.android.keepfile.widget.adapter

import android.content.Context
import android.widget.TextView
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.nio.charset.Charset

/**
 * Filename charsets for decompressing: "DEFAULT" first, then every charset the device supports.
 * The picked one is shown selected.
 */
class CompressCharsetAdapter(context: Context) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_compress_charset) {

    private var selectedCharset = "DEFAULT"

    init {
        val charsets = mutableListOf("DEFAULT")
        // availableCharsets returns a sorted map, so the charset names follow DEFAULT in
        // alphabetical order.
        charsets.addAll(Charset.availableCharsets().keys)
        setNewInstance(charsets)
    }

    /**
     * This only stores the name. Rows show the new highlight only when they are bound again.
     */
    fun setSelectedCharset(charset: String) {
        selectedCharset = charset
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        // The DEFAULT row shows a localized label, while every other row shows the charset name
        // itself.
        holder.setText(R.id.tv_name, if (item == "DEFAULT") context.getString(R.string.common_txt_default) else item)
        holder.getView<TextView>(R.id.tv_name).isSelected = item == selectedCharset
    }
}
