/*
 * Shows folder listings for the file manager on top of CategoryAdapter and keeps the rows in step
 * with file operations through an OperationSuccessCallback. A rename updates the matching row's
 * model in place. Deletes and moves remove the matching rows, and copies leave the list as it is.
 * In FILE_DIR_PICKER mode, long clicks are disabled and file clicks report true. Folder and volume
 * clicks run the base handling, then PageFromHolder.start, then the callbacks passed to the
 * constructor.
 */
package com.pelrivik.android.keepfile.ui.home.folder

import android.view.View
import com.blankj.utilcode.util.FileUtils
import com.pelrivik.android.keepfile.constant.PageFromHolder
import com.pelrivik.android.keepfile.mime.TypesHelper
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.MsFolderInfo
import com.pelrivik.android.keepfile.model.MsVolumeInfo
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter
import com.pelrivik.android.keepfile.widget.adapter.node.FileManagerNode
import java.io.File

class FileManagerAdapter(
    mode: CategoryAdapter.Mode,
    private val onClickFolder: (info: MsFolderInfo) -> Unit,
    private val onClickVolume: (info: MsVolumeInfo) -> Unit
) : CategoryAdapter(mMode = mode) {

    init {
        operationSuccessCallback = object : OperationSuccessCallback {
            override fun onRenamed(srcInfo: MsBaseInfo, newName: String) {
                // Rows are matched by path string. Only the first matching FileManagerNode is
                // updated.
                for (i in data.indices) {
                    if (data[i] is FileManagerNode) {
                        val node = data[i] as FileManagerNode
                        if (node.info.data  == srcInfo.data) {
                            val srcFile = File(srcInfo.data)
                            val destFile = File(srcFile.parent, newName)
                            // If the renamed file is not on disk, the row is left as it is.
                            if (!destFile.exists()) {
                                return
                            }
                            // Path, name, extension, date and category are all taken from the new
                            // file, so the category follows the new extension. Renaming a.txt to
                            // a.zip gives the category for "zip".
                            srcInfo.data = destFile.path
                            srcInfo.displayName = destFile.name
                            srcInfo.ext = FileUtils.getFileExtension(newName)
                            srcInfo.dateModifiedInSeconds = destFile.lastModified()
                            srcInfo.category = TypesHelper.getFileCategory(srcInfo.ext)
                            notifyItemChanged(i)
                            return
                        }
                    }
                }
            }

            override fun onDeleted(deleteData: List<MsBaseInfo>) {
                // Each deleted item removes at most one row, matched by equals on node.info
                // instead of by path.
                for (deleted in deleteData) {
                    val iterator = data.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next is FileManagerNode && next.info == deleted) {
                            // The index is read before removal. data.size is read after removal,
                            // so it counts one row fewer.
                            val index = data.indexOf(next)
                            iterator.remove()
                            if (index != -1) {
                                // Positions are offset by the header count. With 1 header, index 3
                                // and 9 rows left, row 4 is removed and rows from 4 on, 6 of them,
                                // are rebound.
                                notifyItemRemoved(headerLayoutCount + index)
                                notifyItemRangeChanged(
                                    headerLayoutCount + index,
                                    data.size - index
                                )
                            }
                            break
                        }
                    }
                }
            }

            override fun onMoved(srcInfo: MsBaseInfo, destPath: String) {
                val iterator = data.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next is FileManagerNode && next.info.data == srcInfo.data) {
                        // A move to the same path keeps the row. Any other destination removes it
                        // from this listing.
                        if (srcInfo.data != destPath) {
                            val index = data.indexOf(next)
                            iterator.remove()
                            if (index != -1) {
                                notifyItemRemoved(headerLayoutCount + index)
                                notifyItemRangeChanged(
                                    headerLayoutCount + index, data.size - index
                                )
                            }
                        }
                        break
                    }
                }
            }

            // A copy leaves the source row where it is, so the list does not change.
            override fun onCopied(srcInfo: MsBaseInfo, destPath: String) {
            }
        }
        // A folder picker must not offer per-item long-press actions. Both the normal listener and
        // the image or video listener are cleared.
        if (this.mMode == Mode.FILE_DIR_PICKER) {
            // 目标文件夹选择类型，取消长按操作
            setOnItemLongClickListener(null)
            onImgOrVideoItemLongClickListener = (object :
                OnImgOrVideoItemLongClickListener {
                override fun onItemLongClick(
                    adapter: CategoryAdapter,
                    v: View,
                    position: Int,
                    viewType: Int
                ): Boolean {
                    return false
                }
            })
        }
    }

    override fun onFileClicked(info: MsBaseInfo): Boolean {
        // Returns true only in FILE_DIR_PICKER mode and false in every other mode.
        return mMode == Mode.FILE_DIR_PICKER
    }

    override fun onFolderClicked(info: MsFolderInfo) {
        super.onFolderClicked(info)

        // The base handling runs first, then PageFromHolder.start, then the folder callback.
        PageFromHolder.start()
        onClickFolder.invoke(info)
    }

    override fun onVolumeClicked(info: MsVolumeInfo) {
        super.onVolumeClicked(info)
        PageFromHolder.start()
        onClickVolume.invoke(info)
    }
}
