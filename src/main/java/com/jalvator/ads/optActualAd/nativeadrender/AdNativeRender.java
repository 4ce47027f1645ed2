/*
 * Empty generic abstract class; subclasses inherit no fields or methods.
 */
package com.jalvator.ads.optActualAd.nativeadrender;

public abstract class AdNativeRender<T> {
}
