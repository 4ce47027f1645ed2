/*
 * Request body for a feedback submission: message text, contact details, and optional image and
 * question lists.
 */
package com.pelrivik.android.keepfile.data.net.model

data class FeedbackReq(var content: String? = null, var contact_info: String? = null, var images: List<String>? = null, var questions: List<String>? = null)
