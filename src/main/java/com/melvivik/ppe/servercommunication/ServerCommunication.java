package com.melvivik.ppe.servercommunication;

import androidx.annotation.NonNull;

import com.melvivik.ppe.environment.PPEEnvironmentProvider;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous calls; method 1 is GET and 2 is POST with a JSON body. The callbacks run on an
 * OkHttp thread: onSuccess for any HTTP answer, onFailure when no answer arrived.
 */
public class ServerCommunication {

    /**
     * One shared client, so every call uses the same connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The path is appended to the environment's base URL and the api key is sent with it.
     */
    public static void makeAPICall(String url, int method, String body, ResponseCallBack callBack) {
        PPEEnvironmentProvider environment = PPEEnvironmentProvider.Companion.sharedInstance();
        Request.Builder builder = request(environment.getBaseUrl() + url, method, body)
                .addHeader("apikey", environment.getApiKey());
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The callback receives the open response. OkHttp expects its body to be closed,
                // and that is left to the callback.
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callBack.onFailure(e);
            }
        });
    }

    /**
     * Calls a full URL; a token, when given, goes in the X-Authorization header.
     */
    public static void makeIESAPICall(String url, int method, String body, String token, ResponseCallBackIES callBack) {
        Request.Builder builder = request(url, method, body);
        if (token != null) {
            builder.addHeader("X-Authorization", token);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callBack.onFailure(e);
            }
        });
    }

    private static Request.Builder request(String url, int method, String body) {
        Request.Builder builder = new Request.Builder().url(url);
        // Any other method keeps the builder's default, GET. For POST, body must not be null.
        if (method == 2) {
            builder.post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")));
        }
        return builder;
    }

    public interface ResponseCallBack {
        void onSuccess(Response response);

        void onFailure(Exception e);
    }

    public interface ResponseCallBackIES {
        void onSuccess(Response response);

        void onFailure(Exception e);
    }
}
