/*
 * Declares an empty public class with no fields or methods.
 */
package com.beldanor.themoon;

public class ShareAndSupport {
}
