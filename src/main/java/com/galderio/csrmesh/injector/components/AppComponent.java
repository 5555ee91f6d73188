package com.galderio.csrmesh.injector.components;

import com.galderio.csrmesh.injector.modules.AppModule;

import dagger.Component;

/**
 * The application's Dagger component; Dagger generates DaggerAppComponent from it.
 */
@Component(modules = AppModule.class)
public interface AppComponent {
}
