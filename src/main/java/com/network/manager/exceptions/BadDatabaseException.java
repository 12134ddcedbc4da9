/*
 * Checked exception with no fields, signalling a database problem through its type.
 */
package com.network.manager.exceptions;

public class BadDatabaseException extends Exception {
	private static final long serialVersionUID = 1L;
}
