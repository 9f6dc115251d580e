package com.drabeza.tvexplorer.rest;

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

import unnamed.btu;
import unnamed.bwc;

public class RestClient {

  private static RestClient instance;
  private Retrofit retrofit;
  private RestApiInterface apiInterface;

  private RestClient() {

  }

  /**
   * Lazy singleton without synchronization.
   */
  public static RestClient getInstance() {
    if (instance == null) {
      instance = new RestClient();
    }
    return instance;
  }

  /**
   * init must run first. apiInterface is null until then, and this call would throw
   * NullPointerException.
   */
  public void fetchFaqList(String lang, Callback<FaqList> callback) {
    apiInterface.getFaqList(lang).enqueue(callback);
  }

  public void init() {
    bwc logging = new bwc();
    logging.a(bwc.a.BODY);

    btu httpClient = new btu.a()
        .a(logging)
        .a();

    // Retrofit rejects a base URL that doesn't end in "/", and relative paths resolve against it.
    retrofit = new Retrofit.Builder().baseUrl("http://api.example/tvexplorer/").addConverterFactory(
        GsonConverterFactory.create()).client(httpClient).build();
    apiInterface = retrofit.create(RestApiInterface.class);
  }

  public void logPurchase(String plog, Callback<RequestResult> callback) {
    apiInterface.logPurchaseCompleted(plog).enqueue(callback);
  }

  public interface RestApiInterface {
    @GET
    Call<FaqList> getFaqList(@Url String lang);

    @FormUrlEncoded
    @POST("plog.php")
    Call<RequestResult> logPurchaseCompleted(@Field("param") String param);


  }
}
