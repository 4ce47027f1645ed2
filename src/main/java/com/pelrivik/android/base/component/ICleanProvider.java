/*
 * A marker interface with no methods, used as the parameter type of
 * ComponentFactory.registerCleanProvider.
 */
package com.pelrivik.android.base.component;

public interface ICleanProvider {
}
