/*
 * Lists the three row kinds; each constant's ordinal is used as a provider's view type.
 */
package com.pelrivik.android.keepfile.widget.adapter

enum class CategoryType {
    FOLDER,
    IMG_VIDEO,
    OTHER
}
