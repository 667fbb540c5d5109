package com.mivalio.structure;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.superCategories.SuperCategoriesData;

import io.paperdb.Paper;

/**
 * The application: sets up Paper and analytics before the first screen, and keeps the app context
 * and the last super-categories response for classes that have no context of their own.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private static SuperCategoriesData superCategoriesData;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Paper.init(this);
        Dependencies.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Null until CommonAPIUtils has fetched the super categories in this process.
     */
    public static SuperCategoriesData getSuperCategoriesData() {
        return superCategoriesData;
    }

    public static void setSuperCategoriesData(SuperCategoriesData data) {
        superCategoriesData = data;
    }
}
