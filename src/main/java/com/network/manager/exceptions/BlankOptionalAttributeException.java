/*
 * Unchecked exception with no fields, identified only by its type.
 */
package com.network.manager.exceptions;

public class BlankOptionalAttributeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
