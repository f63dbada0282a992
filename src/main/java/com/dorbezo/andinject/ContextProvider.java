/*
 * Interface for objects that can hand out an Android Context.
 */
package com.dorbezo.andinject;

import android.content.Context;

public interface ContextProvider {
    public Context getContext();
}
