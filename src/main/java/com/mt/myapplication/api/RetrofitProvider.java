/*
 * Builds a Retrofit instance for a given base URL. It runs on an OkHttp client with 10-second
 * read, write and connect timeouts, retry on connection failure and HTTP/1.1 only, and it uses a
 * lenient Gson converter.
 */
package com.mt.myapplication.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Retrofit;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

class RetrofitProvider {
    static Retrofit createRetrofit(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        OkHttpClient client = builder.build();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient mode lets Gson accept slightly malformed JSON, such as unquoted names, instead
        // of failing the call.
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit requires a base URL with a path to end in a slash, which the one from
        // ApiFactory does.
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(client);
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
        return retrofitBuilder.build();
    }
}
