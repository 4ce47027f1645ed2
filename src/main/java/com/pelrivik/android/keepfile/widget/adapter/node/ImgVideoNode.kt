/*
 * A leaf row holding a list of image or video entries that are shown together in one row; it never
 * has child nodes.
 */
package com.pelrivik.android.keepfile.widget.adapter.node

import com.chad.library.adapter.base.entity.node.BaseNode
import com.pelrivik.android.keepfile.model.MsBaseInfo

class ImgVideoNode(info: List<MsBaseInfo>): BaseNode() {
    private val childNodes: MutableList<BaseNode>? = null

    val infos: List<MsBaseInfo> = info

    override val childNode: MutableList<BaseNode>?
        get() = childNodes
}
