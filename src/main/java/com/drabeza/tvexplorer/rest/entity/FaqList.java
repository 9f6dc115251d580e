/*
 * Gson target for the FAQ response, mapping the JSON "faq" array to FaqItem objects.
 */
package com.drabeza.tvexplorer.rest.entity;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FaqList implements Serializable {
  @Expose
  @SerializedName("faq")
  FaqItem[] faqItems;

  public FaqItem[] getFaqItems() {
    return faqItems;
  }
}
