/*
 * A leaf row for one file, folder or volume entry; because the class is open, FileManagerNode can
 * reuse it as a marked subtype.
 */
package com.pelrivik.android.keepfile.widget.adapter.node

import com.chad.library.adapter.base.entity.node.BaseNode
import com.pelrivik.android.keepfile.model.MsBaseInfo

open class OtherNode(val info: MsBaseInfo) : BaseNode() {
    private val childNodes: MutableList<BaseNode>? = null
    override val childNode: MutableList<BaseNode>?
        get() = childNodes
}
