/*
 * Marks an OtherNode row so that OtherFileNodeProvider also shows its modification time.
 */
package com.pelrivik.android.keepfile.widget.adapter.node

import com.pelrivik.android.keepfile.model.MsBaseInfo

class FileManagerNode(info: MsBaseInfo) : OtherNode(info)
