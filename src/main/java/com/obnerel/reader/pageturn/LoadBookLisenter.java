package com.obnerel.reader.pageturn;

/**
 * Told when a chapter's text file is ready (loadSuccess) or could not be fetched (loadFailed).
 * Either may be called on a worker thread.
 */
public interface LoadBookLisenter {
	/**
	 * Code that touches views has to post to the main thread first, since either call may come
	 * from a worker.
	 */
	void loadSuccess();

	void loadFailed();
}
