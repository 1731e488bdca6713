/*
 * Configures Glide so that image requests by URL are fetched through an OkHttp client with a
 * 15-second connect timeout, and turns off manifest parsing for Glide modules.
 */
package com.ralmeto.tosguide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Glide Config Class
 */
@GlideModule
public class MyGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        // Using replace rather than append puts the OkHttp loader in place of Glide's default
        // GlideUrl-to-InputStream loader, so URL loads use this client and its timeout.
        registry.replace(GlideUrl.class, InputStream.class,
                        new OkHttpUrlLoader.Factory(okHttpClient));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

}
