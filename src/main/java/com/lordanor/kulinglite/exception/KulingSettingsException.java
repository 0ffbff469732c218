/*
 * Checked exception offering the four standard constructors, forwarding any message and cause
 * unchanged to the Exception superclass.
 */
package com.lordanor.kulinglite.exception;

public class KulingSettingsException extends Exception {

	public KulingSettingsException() {
	}

	public KulingSettingsException(String detailMessage) {
		super(detailMessage);
	}

	public KulingSettingsException(Throwable throwable) {
		super(throwable);
	}

	public KulingSettingsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
