/*
 * Stand-in for UMeng share's web page (com.umeng.socialize.media.UMWeb), written from YueKan's callers: the link,
 * title, description and thumbnail of a share.
 */
package com.umeng.socialize.media;

public class UMWeb {

	private final String url;
	private String title;
	private String description;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** ACTION_SEND carries text only, so the thumbnail is not passed on. */
	public void setThumb(UMImage thumb) {
	}

	public String toUrl() {
		return url;
	}

	/** For the stand-in ShareAction. */
	public String getTitle() {
		return title;
	}

	/** For the stand-in ShareAction. */
	public String getDescription() {
		return description;
	}
}
