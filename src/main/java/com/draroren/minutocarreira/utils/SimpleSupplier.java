/*
 * Functional interface for a call with no arguments that returns a T, usable as a lambda.
 */
package com.draroren.minutocarreira.utils;

@FunctionalInterface
public interface SimpleSupplier<T> {

    T get();
}
