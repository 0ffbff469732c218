/*
 * Checked exception with the four usual constructors, each passing an optional message and an
 * optional cause straight to Exception.
 */
package com.lordanor.kulinglite.exception;

public class KulingApiException extends Exception {

	public KulingApiException() {
	}

	public KulingApiException(String detailMessage) {
		super(detailMessage);
	}

	public KulingApiException(Throwable throwable) {
		super(throwable);
	}

	public KulingApiException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
