/*
 * A lazily created singleton: Inner's static field is built when getInstance first loads Inner,
 * and JVM class initialization runs that only once.
 */
package com.pelrivik.android.base.component;

public class ComponentFactory {

    private ComponentFactory() {
    }

    private static class Inner {
        private static ComponentFactory instance = new ComponentFactory();
    }

    public static ComponentFactory getInstance() {
        return ComponentFactory.Inner.instance;
    }

    public void registerCleanProvider(ICleanProvider provider) {

    }
}
