/*
 * Declares a class with no fields or methods.
 */
package com.jalnerex.readtxt.util;

public class PinyinUtil {
}
