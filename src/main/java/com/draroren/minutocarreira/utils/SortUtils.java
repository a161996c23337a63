/*
 * Holds string constants naming sort modes; PAGINATION is the only one defined.
 */
package com.draroren.minutocarreira.utils;

public class SortUtils {

    /**
     * Ordenação por paginação.
     */
    public static final String PAGINATION = "PAGINATION";
}
