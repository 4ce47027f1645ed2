/*
 * Process-wide singleton holding media lists, image-clean results, selected paths and path groups,
 * each null until assigned.
 */
package com.cylerix.android.keepclean.data.intentmodel

import com.cylerix.android.keepclean.bean.Media

object IntentModel {
    var mediaItems: List<Media>? = null
    var mediaList: ArrayList<Media>? = null
    var imageCleanData: ImageCleanFileData? = null
    var selectedPaths: ArrayList<String>? = null
    var pathGroups: HashMap<String, ArrayList<String>>? = null
}
