/*
 * Empty subtype of Pullable that adds no methods, only a separate type.
 */
package com.jalnerex.readtxt.myview.pull2refresh.support.impl;

public interface VPullable extends Pullable {
}
