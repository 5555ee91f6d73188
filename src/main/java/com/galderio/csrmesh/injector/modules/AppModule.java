package com.galderio.csrmesh.injector.modules;

import com.galderio.App;

import dagger.Module;
import dagger.Provides;

/**
 * The application's Dagger module, built with the App instance. Dagger gives the component's
 * builder its appModule method only for a module that provides something.
 */
@Module
public class AppModule {
    private final App mApp;

    public AppModule(App app) {
        mApp = app;
    }

    @Provides
    App provideApp() {
        return mApp;
    }
}
