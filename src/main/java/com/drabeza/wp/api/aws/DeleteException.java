/*
 * A checked exception that S3Manager.deleteFile throws, wrapping any failure from the S3 delete
 * call. Each constructor passes straight through to Exception.
 */
package com.drabeza.wp.api.aws;

public class DeleteException extends Exception {

	private static final long serialVersionUID = -1937336738128682186L;

	public DeleteException() {
		super();
	}

	public DeleteException(String detailMessage) {
		super(detailMessage);
	}

	public DeleteException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DeleteException(Throwable throwable) {
		super(throwable);
	}
}
