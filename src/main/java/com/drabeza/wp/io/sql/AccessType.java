/*
 * Chooses whether doWithDatabase opens a writable handle inside a transaction or a readable one.
 */
package com.drabeza.wp.io.sql;

public enum AccessType {
	WRITABLE, READABLE;
}
