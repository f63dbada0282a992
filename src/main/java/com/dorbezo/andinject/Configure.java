/*
 * Callback that registers bindings on a Builder when an injector is constructed.
 */
package com.dorbezo.andinject;

public interface Configure {
    public void config(Builder builder);
}
