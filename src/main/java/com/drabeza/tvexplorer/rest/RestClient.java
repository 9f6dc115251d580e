/*
 * Singleton wrapper around Retrofit for two calls: fetching the FAQ list from a given URL and
 * posting a purchase log. init builds the Retrofit client and must run before either call, because
 * apiInterface stays null until then.
 */
package com.drabeza.tvexplorer.rest;

import android.os.Handler;
import android.os.Looper;

import com.drabeza.tvexplorer.rest.entity.FaqList;
import com.drabeza.tvexplorer.rest.entity.RequestResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class RestClient {

  private static RestClient instance;
  private Retrofit retrofit;
  private RestApiInterface apiInterface;

  private RestClient() {

  }

  public static RestClient getInstance() {
    // Lazy and unsynchronized, so concurrent first calls could each create an instance.
    if (instance == null) {
      instance = new RestClient();
    }
    return instance;
  }

  public void fetchFaqList(String url, Callback<FaqList> callback) {
    // The call is enqueued asynchronously, and the result goes to the callback.
    apiInterface.getFaqList(url).enqueue(callback);
  }

  public void init() {
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    // BODY level logs full request and response headers and bodies for every call.
    logging.setLevel(HttpLoggingInterceptor.Level.BODY);

    OkHttpClient httpClient = new OkHttpClient.Builder()
        .addInterceptor(logging)
        .build();

    // Retrofit rejects a base URL that doesn't end in "/", and relative paths resolve against it.
    // Callbacks run on the main thread, as Retrofit does by itself on a device.
    retrofit = new Retrofit.Builder().baseUrl(HostSettings.apiBaseUrl()).addConverterFactory(
        GsonConverterFactory.create()).client(httpClient)
        .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
    apiInterface = retrofit.create(RestApiInterface.class);
  }

  public void logPurchase(String plog, Callback<RequestResult> callback) {
    // Sends the string as the form field "param" in a POST to plog.php, resolved against the base
    // URL.
    apiInterface.logPurchaseCompleted(plog).enqueue(callback);
  }

  public interface RestApiInterface {
    @GET
    Call<FaqList> getFaqList(@Url String url);

    @FormUrlEncoded
    @POST("plog.php")
    Call<RequestResult> logPurchaseCompleted(@Field("param") String param);


  }
}
