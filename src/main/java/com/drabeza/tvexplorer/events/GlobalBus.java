package com.drabeza.tvexplorer.events;

import unnamed.bxi;

public class GlobalBus {
  private static bxi sBus;

  /**
   * Lazy and unsynchronized, so concurrent first calls may each run bxi.a().
   */
  public static bxi getBus() {
    if (sBus == null) {
      sBus = bxi.a();
    }
    return sBus;
  }

}
