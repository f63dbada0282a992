/*
 * Abstract base for Configure implementations, redeclaring config as abstract for subclasses to
 * define.
 */
package com.dorbezo.andinject.internal;

import com.dorbezo.andinject.Builder;
import com.dorbezo.andinject.Configure;

public abstract class AbstractConfigure implements Configure {
    @Override
    public abstract void config(Builder builder);
}
