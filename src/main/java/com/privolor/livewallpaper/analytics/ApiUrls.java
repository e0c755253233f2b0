/*
 * Holds mutable static base URLs and strings from which request endpoints are built. The derived
 * fields are computed once, at class initialization, so reassigning apiBaseUrl or backupBaseUrl
 * later leaves imagesUrl, signUrl, logUrl and eventUrl unchanged.
 */
package com.privolor.livewallpaper.analytics;

public class ApiUrls {
    public static String apiBaseUrl = "https://api.configsvc.example/";
    public static String backupBaseUrl = "https://api.statsvc.example/";
    public static String keyboardPackage = "com.privolor.keyboard";
    public static String imagesUrl = apiBaseUrl+"livewallpaper/images/";
    public static String marketUrlPrefix = "market://details?id=";
    public static String marketKeyboardUrl = "market://details?id=" + keyboardPackage;
    public static String signUrl = backupBaseUrl + "sig.php?";
    public static String logUrl = backupBaseUrl + "log.php?";
    public static String eventUrl = backupBaseUrl + "ev.php?";
    public static String geoIpUrl = "http://freegeoip.net/json/";
    public static String animationType = "anim";
}
