package com.sysato.comic.exception;

/**
 * Unchecked, so provider code can throw it without declaring it.
 */
public class ComicException extends RuntimeException {

	public ComicException() {
	}

	/**
	 * Creates a <code>ComicException</code> with the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message
	 */
	public ComicException(String detailMessage) {
		super(detailMessage);
	}
}
