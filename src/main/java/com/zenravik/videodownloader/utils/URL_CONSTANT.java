/*
 * Holds shared constants: two endpoints built on a base URL, separate update and Google search
 * links, two text separators, and a static ad list that starts out null.
 */
package com.zenravik.videodownloader.utils;

import com.zenravik.videodownloader.model.Ads;

import java.util.ArrayList;

public class URL_CONSTANT {
    private static char[] URL_ch = {'h', 't', 't', 'p', ':', '/', '/', 'v', 'i', 'd', 'e', 'o', 'a', 'p', 'p', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'a', 'p', 'i', '/', 'y', 'm', 'a', 't', 'e', '/'};
    /**
     * Static fields initialize in source order, so URL is built from URL_ch before LINK_GETAPP and
     * LINK_GETPLAYER append their path segments to it.
     */
    private static String URL = String.valueOf(URL_ch);
    public static final String LINK_GETAPP = URL + "product";
    public static final String LINK_GETPLAYER = URL + "playerInfo";
    public static final String LINK_CHECKUPDATE = "http://videoapp.example/api/videoGP/checkUpdate";
    public static final String LINK_GOOGLE = "https://www.google.com";
    public static final String LINK_GOOGLE_SEARCH = LINK_GOOGLE + "/search?q=";
    public static String element = "_;_";
    public static String strSeparator = "__,__";
    /**
     * Stays null until some other code assigns a list, so readers must handle the null case.
     */
    public static ArrayList<Ads> listAds = null;

}
