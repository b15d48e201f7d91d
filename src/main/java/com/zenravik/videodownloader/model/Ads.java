package com.zenravik.videodownloader.model;

/**
 * Element type of URL_CONSTANT.listAds. The app shows no ads, so it holds nothing.
 */
public class Ads {
}
