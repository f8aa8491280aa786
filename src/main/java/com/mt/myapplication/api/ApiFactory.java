/*
 * Builds the StoryApi client against a fixed base URL through the shared Retrofit setup.
 */
package com.mt.myapplication.api;

public class ApiFactory {
    public static StoryApi create() {
        return RetrofitProvider.createRetrofit("http://media-host.example/A_Data/ServerQuangCao/TK_DemoUser/").create(StoryApi.class);
    }
}
