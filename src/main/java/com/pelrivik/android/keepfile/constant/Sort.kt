/*
 * Lists the sort modes that PageFromHolder.sort holds, starting from UNKNOWN.
 */
package com.pelrivik.android.keepfile.constant

enum class Sort {
    UNKNOWN,
    TYPE,
    TIME,
    FOLDER
}
