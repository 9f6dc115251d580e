package com.drabeza.tvexplorer.rest;

/**
 * The web host addresses the app talks to, in one place. Each is read from a Java system property
 * and defaults to the address the app was written for; runs and tests point them at this machine
 * (see stubs/com/drabeza/tvexplorer/stubserver/StubWebHost.java).
 */
public final class HostSettings {
  public static final String API_URL = "tvexplorer.api.url";
  public static final String WIFI_SHARE_FAQ_URL = "tvexplorer.faq.wifi_share.url";
  public static final String SPEED_TEST_URL = "tvexplorer.speedtest.url";

  private HostSettings() {}

  /** Base URL of RestClient; it must end in "/". */
  public static String apiBaseUrl() {
    return System.getProperty(API_URL, "http://api.example/tvexplorer/");
  }

  /** FAQ list that WifiShareActivity's help button opens. */
  public static String wifiShareFaqUrl() {
    return System.getProperty(WIFI_SHARE_FAQ_URL, "http://files.example/tvexplorer/faq_wifi_share.json");
  }

  /** File that SpeedTestActivity downloads. */
  public static String speedTestUrl() {
    return System.getProperty(SPEED_TEST_URL, "http://files.example/tvexplorer/speedtest.bin");
  }
}
