/*
 * Single-method mapping from an argument of type P to a result of type R.
 */
package com.dorbezo.core;

public interface Function<P, R> {
	R call(P arg);
}
