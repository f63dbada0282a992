/*
 * Fills @Inject fields by reflection using the static provider map. Fields are scanned once per
 * class and cached; @Named String fields read NamedProperties, and other fields use the provider
 * bound to their type or one built on demand. buildProvider tries @ProvidedBy, then
 * @ImplementedBy, then registered annotations, then createPowerProvider for interfaces, View
 * subtypes and plain classes. LazyProvider wrappers are swapped for their injected inner provider
 * on first use.
 */
package com.dorbezo.andinject.internal;

import android.view.View;

import com.dorbezo.andinject.Configure;
import com.dorbezo.andinject.ImplementedBy;
import com.dorbezo.andinject.InjectPointRequired;
import com.dorbezo.andinject.Injector;
import com.dorbezo.andinject.PowerProvider;
import com.dorbezo.andinject.ProvidedBy;
import com.dorbezo.andinject.providers.ViewProvider;
import com.dorbezo.core.NamedProperties;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

public final class DefaultInjector implements Injector {
    public DefaultInjector(Configure configure) {
        // Configuration runs inside the constructor, so bindings exist before the first inject
        // call.
        configure.config(new DefaultBuilder(this));
    }

    @Override
    public <T> T inject(final T reference) {
        // Only fields declared by the object's own class are scanned; inherited @Inject fields are
        // left as they are.
        inject(getInjectPoints(reference.getClass()),reference);
        return reference;
    }
    @SuppressWarnings("unchecked")
    private Provider buildProvider(final Class type){
        // @ProvidedBy takes precedence; this provider is neither cached nor injected here, because
        // the calling loop does both.
        ProvidedBy providedBy = (ProvidedBy) type.getAnnotation(ProvidedBy.class);
        if(providedBy!=null){
            return createFrom(providedBy);
        }
        ImplementedBy implementedBy = (ImplementedBy) type.getAnnotation(ImplementedBy.class);
        if (implementedBy != null) {
            try {
                // Example: an interface marked @ImplementedBy(Impl.class) gets one Impl, built
                // with its no-arg constructor and injected at once, which every later get returns.
                final Object instance = implementedBy.value().newInstance();
                inject(instance);
                Provider provider = new Provider(){
                    @Override
                    public Object get() {
                        return instance;
                    }
                };
                ProviderCache.providers.put(type,provider);
                return provider;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // types carrying a registered annotation share that annotation's provider
        for(Class<Annotation> annotationType:ProviderCache.registerAnnotions){
            // With several registered annotations on one type, the HashSet's iteration order
            // decides which provider wins.
            if(type.getAnnotation(annotationType)!=null){
                Provider provider =  ProviderCache.providers.get(annotationType);
                ProviderCache.providers.put(type,provider);
                return provider;
            }
        }
        // The result may be null, which the calling loop reports as a missing provider.
        Provider provider = createPowerProvider(type);
        ProviderCache.providers.put(type,provider);
        return provider;
    }
    private Provider createFrom(ProvidedBy providedBy){
        try{
            return providedBy.value().newInstance();
        } catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    private Provider createPowerProvider(final Class type){
        // An existing binding is reused only if it is a PowerProvider, after unwrapping and
        // caching any LazyProvider; other bindings fall through.
        if(ProviderCache.providers.containsKey(type)){
            Provider cache = ProviderCache.providers.get(type);
            if(cache instanceof LazyProvider){
                cache = ((LazyProvider)cache).get();
                ProviderCache.providers.put(type,cache);
            }
            if( cache instanceof PowerProvider){
                return cache;
            }
        }
        ProvidedBy providedBy = (ProvidedBy) type.getAnnotation(ProvidedBy.class);
        if(providedBy!=null){
            Class clz = providedBy.value();
            // Reached only through the super-interface recursion below, since buildProvider
            // handles @ProvidedBy on the type itself; a non-PowerProvider class gives null.
            if(PowerProvider.class.isAssignableFrom(clz)){
                Provider provider = createFrom(providedBy);
                ProviderCache.providers.put(type,provider);
                return provider;
            }
            return null;
        }
        // an interface with a single super-interface uses the provider of that super-interface
        if(type.isInterface()){
            Class[] classes = type.getInterfaces();
            // Example: interface B extends A resolves via createPowerProvider(A); with zero or
            // several super-interfaces the result is null. An existing entry for B is kept.
            if(classes.length==1){
                Provider provider = createPowerProvider(classes[0]);
                if(!ProviderCache.providers.containsKey(type)){
                  ProviderCache.providers.put(type,provider);
                }
                return provider;
            }
            return null;
        }
        if(View.class.isAssignableFrom(type)){
            // Every View subtype shares the single View provider, which is created here if config
            // bound none.
            Provider viewProvider = ProviderCache.providers.get(View.class);
            if(viewProvider==null){
                viewProvider = new ViewProvider();
                ProviderCache.providers.put(View.class,viewProvider);
            }
            ProviderCache.providers.put(type,viewProvider);
            return viewProvider;
        }
        // A class with no public constructor gets no provider.
        if (type.getConstructors()==null || type.getConstructors().length <=0){
            return null;
        }
        // Lazy singleton built with the no-arg constructor. inited is set first, so construction
        // is attempted only once; a failed construction resets it and is thrown.
        Provider provider = new Provider() {
            Object instance;
            boolean inited = false;
            public Object get() {
                if (!inited) {
                    inited = true;
                    try {
                        instance = type.newInstance();
                        inject(instance);
                    } catch (InstantiationException e) {
                        inited = false;
                        throw new RuntimeException(e);
                    } catch (IllegalAccessException e) {
                        inited = false;
                        throw new RuntimeException(e);
                    }

                }
                return instance;
            }
        };
        ProviderCache.providers.put(type,provider);
        return provider;
    }
    @SuppressWarnings("unchecked")
    private void inject(Set<InjectPoint> injectPoints, final Object context) {
        for (final InjectPoint injectPoint : injectPoints) {
            Class type = injectPoint.getTargetType();
            // A @Named String skips providers entirely; an unnamed String falls through to the
            // normal type lookup.
            if (type == String.class) {
                if (injectPoint.getAnnotationName() != null) {
                    try {
                        injectPoint.getField().set(context, NamedProperties.getProperties(injectPoint.getAnnotationName()));
                        continue;
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            Provider provider = ProviderCache.providers.get(type);
            // Example: a Foo field with no binding builds a provider, injects the provider's own
            // fields, caches it under Foo, and throws only if none could be built.
            if (provider == null) {
                provider = buildProvider(type);
                if (provider == null) {
                    throw new RuntimeException("the provider of " + type.getName() + " not found");
                } else {
                    inject(provider);
                    ProviderCache.providers.put(type,provider);
                }
            }
            // The injected inner provider replaces the wrapper in the map, so later lookups skip
            // the wrapper.
            if(provider instanceof LazyProvider){
                provider = (Provider) provider.get();
                ProviderCache.providers.put(type, provider);
            }
            if(provider instanceof InjectPointRequired){
                ((InjectPointRequired) provider).set(injectPoint, context);
            }
            try {
                injectPoint.getField().set(context, provider.get());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
    @SuppressWarnings("unchecked")
    private Set<InjectPoint> getInjectPoints(Class<?> type) {
        Set<InjectPoint> injectPoints = new HashSet<InjectPoint>();
        // Each class is scanned only once; later calls get the cached set itself, and its Fields
        // keep the accessible flag set here.
        if (!InjectPointCache.points.containsKey(type)) {
            for (final Field field : type.getDeclaredFields()) {
                if (field.getAnnotation(Inject.class) != null) {
                    field.setAccessible(true);
                    injectPoints.add(new InjectPoint(type, field));
                }
            }
            InjectPointCache.points.put(type, injectPoints);
            return injectPoints;
        } else {
            return InjectPointCache.points.get(type);
        }
    }
}
