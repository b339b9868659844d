/*
 * Application subclass whose only role is inheriting MultiDexApplication's multidex setup.
 */
package com.braritor.greenschool;

import android.support.multidex.MultiDexApplication;

public class Application extends MultiDexApplication {

    @Override
    public void onCreate() {
      super.onCreate();
    }
}
