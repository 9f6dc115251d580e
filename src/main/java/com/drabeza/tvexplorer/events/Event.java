/*
 * Event types posted on GlobalBus. WifiServer carries the server's running state, Toast carries a
 * message for ServerService to show, and PageRefresh has no data.
 */
package com.drabeza.tvexplorer.events;

public class Event {

  public static class PageRefresh {
  }

  public static class WifiServer {
    boolean isRunning;

    public WifiServer(boolean isRunning) {
      this.isRunning = isRunning;
    }

    public boolean isRunning() {
      return isRunning;
    }
  }

  public static class Toast {
    String message;

    public Toast(String message) {
      this.message = message;
    }

    public String getMessage() {
      return message;
    }
  }
}
