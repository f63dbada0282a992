/*
 * Fills the @Inject fields of an object and returns that same object.
 */
package com.dorbezo.andinject;

public interface Injector {
    public <T> T inject(T reference);
}
