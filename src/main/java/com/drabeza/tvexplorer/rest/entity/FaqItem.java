/*
 * One FAQ entry that Gson maps from the JSON keys id, title and description. Only title and
 * description have getters.
 */
package com.drabeza.tvexplorer.rest.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FaqItem {


  @Expose
  @SerializedName("id")
  int id;

  @Expose
  @SerializedName("title")
  String title;

  @Expose
  @SerializedName("description")
  String description;

  public String getDescription() {
    return description;
  }

  public String getTitle() {
    return title;
  }
}
