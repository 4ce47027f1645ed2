package com.pelrivik.android.keepfile.model

import java.util.HashMap

/**
 * 广告position单个ad id的entity
 */
data class AdPositionMode(
    var id: String? = null,
    var config: HashMap<String, Int>? = null
)
