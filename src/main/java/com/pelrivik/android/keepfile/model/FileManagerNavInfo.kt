/*
 * Describes one storage root in file-manager navigation: its path, label and removability.
 */
package com.pelrivik.android.keepfile.model

data class FileManagerNavInfo (
    val path: String,
    val displayName: String,
    val isRemovable: Boolean
)
