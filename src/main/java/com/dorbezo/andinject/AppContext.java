/*
 * Keeps one process-wide injector in a static field and can build a default one whose
 * configuration adds an HTTP service provider for the Service annotation on top of the stock
 * bindings.
 */
package com.dorbezo.andinject;

import android.app.Application;

import com.dorbezo.andinject.internal.DefaultConfigure;
import com.dorbezo.andinject.internal.DefaultInjector;
import com.dorbezo.android.http.HttpServiceProvider;
import com.dorbezo.core.ApplicationHelper;
import com.dorbezo.core.anntions.Service;

public class AppContext {
    private static Injector injector;
    public static Injector createInjector(Configure configure,Application app){
        // This runs before the DefaultInjector constructor, which calls configure.config straight
        // away.
        ApplicationHelper.init(app);
        return new DefaultInjector(configure);
    }
    public static void registerDefaultInjector(Injector injector){
        AppContext.injector = injector;
    }
    public static void registerDefaultInjector(Application app){
        registerDefaultInjector(createInjector(new DefaultConfigure(){
            @Override
            public void config(Builder builder) {
                builder.add(Service.class,new HttpServiceProvider());
                // Service is bound first, then the superclass adds the stock Android bindings.
                super.config(builder);
            }
        },app));
    }
    /**
     * Returns null until one of the register methods has run.
     */
    public static Injector getDefaultInjector(){
        return injector;
    }
}
