/*
 * Records bindings into the static provider map that DefaultInjector reads, wrapping instances and
 * classes in providers that inject their object once, on first get. Registering the same type
 * twice as an instance or class throws; provider and annotation bindings replace any earlier
 * entry.
 */
package com.dorbezo.andinject.internal;

import com.dorbezo.andinject.AnnotationProvider;
import com.dorbezo.andinject.Builder;
import com.dorbezo.andinject.Injector;
import com.dorbezo.core.NamedProperties;

import java.lang.annotation.Annotation;
import java.util.Map;

import javax.inject.Provider;

class DefaultBuilder implements Builder {
    /**
     * Same map object as ProviderCache.providers, so what is put here is exactly what
     * DefaultInjector looks up.
     */
    final static Map<Class<?>, Provider<?>> providers = ProviderCache.providers;
    private Injector injector;

    DefaultBuilder(Injector injector) {
        this.injector = injector;
    }

    @Override
    public <T> void add(final Class<T> type, final T obj){
        if (providers.containsKey(type)) {
            throw new RuntimeException("type '" + type.getName() + "' has been registered");
        }
        providers.put(type, new Provider(){
            // The given instance is injected on the first get rather than at registration, while
            // later bindings may still be missing.
            private boolean injected = false;
            @Override
            public Object get() {
                if(!injected){
                    injector.inject(obj);
                    injected=true;
                }
                return obj;
            }
        });
    }
    public <T> void add(final Class<T> type) {
        if (providers.containsKey(type)) {
            throw new RuntimeException("type '" + type.getName() + "' has been registered");
        }
        providers.put(type, new Provider(){
            private T instance;
            @Override
            public Object get() {
                // Created with the no-arg constructor and injected on first get; if construction
                // throws, instance stays null and the next get tries again.
                if(instance==null){
                    try {
                        instance = type.newInstance();
                        injector.inject(instance);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                return instance;
            }
        });
    }
    public <T> void add(final Class<T> type, Provider<T> provider) {
        // The provider's own @Inject fields are filled on its first use.
        providers.put(type, new LazyProvider(injector, provider));
    }
    public <T extends Annotation> void add(Class<T> type, AnnotationProvider<T> provider) {
        // Recording the annotation lets buildProvider route any class carrying it to this same
        // provider.
        ProviderCache.registerAnnotions.add(type);
        providers.put(type, provider);
    }
    @Override
    public <T> void add(String name, String value) {
        // Stored in NamedProperties, which @Named String fields read at injection time.
        NamedProperties.register(name,value);
    }
}
