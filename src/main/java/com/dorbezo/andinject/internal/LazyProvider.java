/*
 * DefaultBuilder wraps provider bindings in this class, and DefaultInjector unwraps it on first
 * lookup.
 */
package com.dorbezo.andinject.internal;

import com.dorbezo.andinject.Injector;

import javax.inject.Provider;

/**
 * Wraps a provider whose own dependencies are injected on first access.
 */
final class LazyProvider implements Provider<Provider<?>> {
    private Provider provider;
    private Injector injector;
    public boolean initialized = false;

    LazyProvider(Injector injector, Provider provider) {
        this.injector = injector;
        this.provider = provider;
    }

    @Override
    public Provider get() {
        // The wrapped provider is injected once; later calls return it directly, and
        // DefaultInjector then caches it in place of this wrapper.
        if (!initialized) {
            injector.inject(provider);
            initialized = true;
        }
        return provider;
    }
}
