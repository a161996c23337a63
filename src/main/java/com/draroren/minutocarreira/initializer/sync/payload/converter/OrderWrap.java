/*
 * Mutable int box letting nested conversions share one advancing order counter.
 */
package com.draroren.minutocarreira.initializer.sync.payload.converter;

public class OrderWrap {
    int value = 0;
}
