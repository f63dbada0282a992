/*
 * Provider that also receives the injection point and target object before each get.
 */
package com.dorbezo.andinject;

import javax.inject.Provider;

public interface PowerProvider<T> extends InjectPointRequired,Provider<T>{
}
