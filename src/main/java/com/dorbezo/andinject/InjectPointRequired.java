/*
 * Lets a provider learn which field and object it is filling before get is called.
 */
package com.dorbezo.andinject;

import com.dorbezo.andinject.internal.InjectPoint;

public interface InjectPointRequired {
    void set(InjectPoint injectPoint, Object reference);
}
