/*
 * Static, process-wide store of type-to-provider bindings plus the annotation types registered
 * with providers, shared by DefaultBuilder and DefaultInjector.
 */
package com.dorbezo.andinject.internal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

final class ProviderCache {
    final static Map<Class<?>, Provider<?>> providers = new HashMap<Class<?>, Provider<?>>();
    final static Set<Class> registerAnnotions = new HashSet<Class>();
}
