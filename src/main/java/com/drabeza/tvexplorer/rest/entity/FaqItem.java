package com.drabeza.tvexplorer.rest.entity;

import unnamed.bms;
import unnamed.bmu;

/**
 * Fields mirror the JSON keys named in the annotations. id has no getter.
 */
public class FaqItem {


  @bms
  @bmu(a = "id")
  int id;

  @bms
  @bmu(a = "title")
  String title;

  @bms
  @bmu(a = "description")
  String description;

  public String getDescription() {
    return description;
  }

  public String getTitle() {
    return title;
  }
}
