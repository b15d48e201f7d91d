/*
 * Mutable holder for one download's details: identifiers, title, quality, media and image links,
 * size text and progress. Every member is a plain getter or setter with no checks. Values stay
 * null, zero or false until they are set, so callers must keep them consistent themselves.
 */
package com.zenravik.videodownloader.model;

public class IdDownload {
	private int id;
	private String title;
	private String quality;
	private String link;
	private String link_audio;
	private String link_image;
	/**
	 * The downloaded amount is kept as text, so whoever sets it decides the format.
	 */
	private String byteDownloaded;
	/**
	 * Plain int with no range check; nothing here keeps it between 0 and 100.
	 */
	private int percent;
	private boolean isNoAdd;
	private String name;
	private String id_video;

	public String getSizefile() {
		return sizefile;
	}

	public void setSizefile(String sizefile) {
		this.sizefile = sizefile;
	}

	/**
	 * Declared after its accessors, unlike the other fields; like byteDownloaded it holds text,
	 * not a number.
	 */
	private String sizefile;

	public String getId_video() {
		return id_video;
	}

	public void setId_video(String id_video) {
		this.id_video = id_video;
	}

	public boolean isNoAdd() {
		return isNoAdd;
	}

	public void setNoAdd(boolean isNoAdd) {
		this.isNoAdd = isNoAdd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getByteDownloaded() {
		return byteDownloaded;
	}

	public void setByteDownloaded(String byteDownloaded) {
		this.byteDownloaded = byteDownloaded;
	}

	public String getLink_image() {
		return link_image;
	}

	public void setLink_image(String link_image) {
		this.link_image = link_image;
	}

	public String getLink_audio() {
		return link_audio;
	}

	public void setLink_audio(String link_audio) {
		this.link_audio = link_audio;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
