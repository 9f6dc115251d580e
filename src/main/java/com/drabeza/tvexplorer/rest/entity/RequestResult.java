/*
 * Gson target for the purchase-log response, holding its "result" string.
 */
package com.drabeza.tvexplorer.rest.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestResult {

  @Expose
  @SerializedName("result")
  String result;

  public String getResult() {
    return result;
  }
}
