/*
 * Stand-in for the Newland SDK's connection-close event: a closed link, either closed on purpose
 * (no exception) or lost (with the exception that broke it).
 */
package com.newland.mtype;

public class ConnectionCloseEvent {
	private final Exception exception;

	public ConnectionCloseEvent(Exception exception) {
		this.exception = exception;
	}

	public boolean isSuccess() {
		return exception == null;
	}

	public boolean isFailed() {
		return exception != null;
	}

	public Exception getException() {
		return exception;
	}
}
