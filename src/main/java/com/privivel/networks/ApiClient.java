/*
 * Keeps one Retrofit instance in a static field and hands it out. A new one with a Gson converter
 * is built when none exists or when its base url no longer equals Constants.WebServicePath.
 */
package com.privivel.networks;

import com.privivel.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit with Gson on Constants.WebServicePath; made anew when that setting changes.
 */
public class ApiClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // The comparison is by string, so a changed WebServicePath, which the tests set before
        // each test, takes effect on the next call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(Constants.WebServicePath)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.WebServicePath)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
