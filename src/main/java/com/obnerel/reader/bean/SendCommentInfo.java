package com.obnerel.reader.bean;

/**
 * A comment to submit: the book (arcid, arctitle), the user (userid, uname) and the text.
 */
public class SendCommentInfo {
	/**
	 * Fields start null, unlike the parsed beans, which default to empty strings.
	 */
	public String arcid;
	public String arctitle;
	public String userid;
	public String uname;
	public String msg;
}
