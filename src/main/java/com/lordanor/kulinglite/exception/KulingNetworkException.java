/*
 * Checked exception whose constructors hand an optional detail message and an optional cause to
 * Exception, so callers must catch or declare it.
 */
package com.lordanor.kulinglite.exception;

/**
 * Exception when there is a network error.
 */
public class KulingNetworkException extends Exception {

	public KulingNetworkException() {
		super();
	}

	public KulingNetworkException(String detailMessage) {
		super(detailMessage);
	}

	public KulingNetworkException(Throwable throwable) {
		super(throwable);
	}

	public KulingNetworkException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
