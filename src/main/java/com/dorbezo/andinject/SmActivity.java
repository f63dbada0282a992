/*
 * Base activity that installs the default injector on first creation if none exists and injects
 * its own @Inject fields when a layout resource is set.
 */
package com.dorbezo.andinject;

import android.app.Activity;
import android.os.Bundle;

public class SmActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AppContext.getDefaultInjector()==null){
            AppContext.registerDefaultInjector(getApplication());
        }
    }
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection follows super.setContentView, so the layout is already in place when fields
        // are filled.
        AppContext.getDefaultInjector().inject(this);
    }
}
