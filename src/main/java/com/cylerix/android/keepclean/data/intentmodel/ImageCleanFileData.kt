/*
 * Collects the results of an image-cleaning scan. It keeps one collection per category: blurry,
 * similar, thumbnail and junk files, similar and duplicate path groups, and galleries. Every
 * collection starts empty.
 */
package com.cylerix.android.keepclean.data.intentmodel

import java.io.File

class ImageCleanFileData {
    /**
     * 模糊
     */
    var blurryFiles: ArrayList<File> = ArrayList()
    /**
     * 相似优化后
     */
    var similarFiles: ArrayList<File> = ArrayList()
    /**
     * 相似
     */
    var similarGroups: HashMap<String, ArrayList<String>> = HashMap()

    /**
     * 缩略图
     */
    var thumbnailFiles: ArrayList<File> = ArrayList()
    /**
     * 重复
     */
    var pathGroups: HashMap<String, ArrayList<String>> = HashMap()
    /**
     * 垃圾文件
     */
    var junkFiles: ArrayList<File> = ArrayList()
    /**
     * 相册文件
     */
    var galleries: ArrayList<ImageCleanGallery> = ArrayList()

    /**
     * 判断是否没有数据
     */
    fun isEmpty(): Boolean {
        // Reports empty only when all seven collections hold nothing, so a single map key whose
        // list is empty still makes the result non-empty.
        return blurryFiles.size == 0 && similarFiles.size == 0 && similarGroups.size == 0
                && thumbnailFiles.size == 0 && pathGroups.size == 0 && junkFiles.size == 0 && galleries.size == 0
    }
}
