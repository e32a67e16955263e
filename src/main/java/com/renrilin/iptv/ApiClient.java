package com.renrilin.iptv;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * ApiService's paths start with "api/", so the base is the server root of
     * First_Activity.BaseUrl and every request reaches the same server.
     */
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(HttpUrl.get(First_Activity.BaseUrl).resolve("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
