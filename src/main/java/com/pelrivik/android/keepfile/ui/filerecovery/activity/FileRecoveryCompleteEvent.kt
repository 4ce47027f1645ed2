/*
 * Declares FileRecoveryCompleteEvent, an empty class with no fields or methods.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.activity

class FileRecoveryCompleteEvent
