package com.mt.myapplication.api;

import b.a.c.f;
import b.a.c.g;

import c.x;
import c.y;

import e.m;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

class RetrofitProvider {
    /**
     * Each call builds a new client. The three 10000 ms settings are 10 seconds each, and the
     * protocol list holds only HTTP_1_1.
     */
    static m createRetrofit(String baseUrl) {
        x.b_2 builder = new x.b_2();
        builder.d(10000L, TimeUnit.MILLISECONDS);
        builder.f(10000L, TimeUnit.MILLISECONDS);
        builder.b(10000L, TimeUnit.MILLISECONDS);
        builder.e(true);
        builder.c(Collections.singletonList(y.HTTP_1_1));
        x client = builder.a();
        g gsonBuilder = new g();
        gsonBuilder.c();
        f gson = gsonBuilder.b();
        m.b_2 retrofitBuilder = new m.b_2();
        retrofitBuilder.b(baseUrl);
        retrofitBuilder.f(client);
        retrofitBuilder.a(e.p.a.a_2.d(gson));
        return retrofitBuilder.d();
    }
}
