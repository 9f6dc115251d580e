package com.drabeza.tvexplorer.rest.entity;

import unnamed.bms;
import unnamed.bmu;

public class RequestResult {

  /**
   * Holds the "result" value from the purchase-log POST.
   */
  @bms
  @bmu(a = "result")
  String result;

  public String getResult() {
    return result;
  }
}
