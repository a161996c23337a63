/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package com.draroren.content.base.utils;

public abstract class Builder {
}
