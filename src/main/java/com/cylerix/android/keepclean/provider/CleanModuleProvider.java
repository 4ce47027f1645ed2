/*
 * Implements ICleanProvider without adding any members of its own.
 */
package com.cylerix.android.keepclean.provider;

import com.pelrivik.android.base.component.ICleanProvider;

public class CleanModuleProvider implements ICleanProvider {
}
