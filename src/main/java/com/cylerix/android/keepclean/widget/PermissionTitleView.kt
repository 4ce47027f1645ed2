/*
 * A FrameLayout subclass with a protected no-argument constructor and no members.
 */
package com.cylerix.android.keepclean.widget

import android.widget.FrameLayout

class PermissionTitleView protected constructor() : FrameLayout(null)
