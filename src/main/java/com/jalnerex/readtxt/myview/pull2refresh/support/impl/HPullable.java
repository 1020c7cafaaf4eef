/*
 * Empty subtype of Pullable; it adds no methods, only a distinct type.
 */
package com.jalnerex.readtxt.myview.pull2refresh.support.impl;

public interface HPullable extends Pullable {
}
