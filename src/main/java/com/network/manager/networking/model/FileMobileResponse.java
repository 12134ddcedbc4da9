/*
 * Declares an empty base type that FileMobileInfo extends, adding no fields or behaviour.
 */
package com.network.manager.networking.model;

public class FileMobileResponse {
}
