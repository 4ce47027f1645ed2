/*
 * Holds groups of similar file paths and also gathers every path into one set that holds no
 * duplicates.
 */
package com.cylerix.android.keepclean.data

class SimilarDataSp {
    // 所有 similar 文件路径唯一项 不允许有重复
    private var uniqueItems = HashSet<String>()

    var groups: HashMap<String, ArrayList<String>> = HashMap()
        set(value) {
            field = value
            for ((_, values) in value) {
                for (item in values) {
                    // Assigning new groups only adds paths and never clears the set, so earlier
                    // paths stay.
                    uniqueItems.add(item)
                }
            }
        }
}
