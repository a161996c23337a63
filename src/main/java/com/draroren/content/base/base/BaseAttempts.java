/*
 * Empty class, declaring only the type with no members.
 */
package com.draroren.content.base.base;

public class BaseAttempts {
}
