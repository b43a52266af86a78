/*
 * Stand-in for the sybera ad service's ad bean. BookWeb extends it, so list rows are books or
 * ads; a row is an ad when adtype is "ad".
 */
package com.sybera.Ad.bean;

public class AdInfo {
	/** "ad" for an ad row; never null, since callers trim it on every row. */
	public String adtype = "";
	public String adid = "";
	/** Where the ad is shown, e.g. "list_first", "list_gallery", "list_bottom". */
	public String adPosType = "";
	/** Page a tap on the ad opens; filled by the ad view when it loads the ad. */
	public String adactionurl = "";
}
