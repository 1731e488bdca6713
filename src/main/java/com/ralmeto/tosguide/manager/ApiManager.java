/*
 * Builds one Retrofit client for ApiIntf and uses it to fetch a named picture, decode it into a
 * Bitmap off the main thread and pass it to an RxJava observer.
 */
package com.ralmeto.tosguide.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.intf.ApiIntf;

import io.reactivex.Observer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Fetches pictures for push notices through ApiIntf. The base address is the string resource
 * api_imgur_base_url; init must run before getInstance.
 */
public class ApiManager {

    private static ApiManager instance;
    /**
     * Static so init can set it before the instance exists; the client reads it once, when it is
     * built.
     */
    private static String baseUrl;

    private final ApiIntf api;

    private ApiManager() {
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiIntf.class);
    }

    public static void init(Context context) {
        baseUrl = context.getString(R.string.api_imgur_base_url);
    }

    /**
     * The client keeps the base address it was built with; a later init changes only the picture
     * addresses built in getImgurPic.
     */
    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * Downloads the picture <base address><name>.jpg on a background thread and hands the
     * observer a Bitmap.
     */
    public void getImgurPic(Observer observer, final String name) {
        // For name "abc" the address is the base address followed by "abc.jpg". With no observeOn,
        // the observer is called on the io thread and must switch to the main thread itself before
        // touching views.
        api.download(baseUrl + name + ".jpg")
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, Bitmap>() {
                    @Override
                    public Bitmap apply(ResponseBody body) throws Exception {
                        try {
                            // The body is closed in finally whether decoding succeeds or not.
                            // RxJava's map may not return null, so a body that is not a picture
                            // becomes an error for the observer's onError.
                            Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                            if (bitmap == null) {
                                throw new IllegalStateException("not a picture: " + name);
                            }
                            return bitmap;
                        } finally {
                            body.close();
                        }
                    }
                })
                .subscribe(observer);
    }
}
