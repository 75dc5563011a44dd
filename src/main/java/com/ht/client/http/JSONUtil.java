/*
 * Declares a class with no fields or methods.
 */
package com.ht.client.http;

public class JSONUtil {
}
