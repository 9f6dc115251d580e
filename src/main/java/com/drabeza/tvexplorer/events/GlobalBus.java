package com.drabeza.tvexplorer.events;

import org.greenrobot.eventbus.EventBus;

public class GlobalBus {
  private static EventBus sBus;

  /**
   * Lazy and unsynchronized, so concurrent first calls may each run EventBus.getDefault().
   */
  public static EventBus getBus() {
    if (sBus == null) {
      sBus = EventBus.getDefault();
    }
    return sBus;
  }

}
