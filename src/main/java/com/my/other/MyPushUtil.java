/*
 * Declares an empty class with no fields or methods.
 */
package com.my.other;

public class MyPushUtil {
}
