package com.drabeza.tvexplorer.rest.entity;

import java.io.Serializable;

import unnamed.bms;
import unnamed.bmu;

public class FaqList implements Serializable {
  /**
   * Mapped from the key "faq". It stays null when the response has no such key.
   */
  @bms
  @bmu(a = "faq")
  FaqItem[] faqItems;

  public FaqItem[] getFaqItems() {
    return faqItems;
  }
}
