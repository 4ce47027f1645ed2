/*
 * Holds a single non-null file token string, fixed at construction.
 */
package com.pelrivik.android.keepfile.data.net.model

data class FileTokenInfo(val file_token: String)
