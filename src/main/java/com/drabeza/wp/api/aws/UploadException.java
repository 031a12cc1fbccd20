package com.drabeza.wp.api.aws;

/**
 * Thrown by S3Manager.sendFile and wraps whatever the S3 client threw.
 */
public class UploadException extends Exception {

	private static final long serialVersionUID = 6018543262718412307L;

	public UploadException(Throwable throwable) {
		super(throwable);
	}
}
