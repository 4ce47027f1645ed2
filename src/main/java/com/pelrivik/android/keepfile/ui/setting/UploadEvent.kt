/*
 * Declares an empty UploadEvent class with no fields or behaviour.
 */
package com.pelrivik.android.keepfile.ui.setting

class UploadEvent
