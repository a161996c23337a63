package com.draroren.content.base.base;

/**
 * Empty base type of the categories received by sync, available for extension.
 */
public class BaseCategory {
}
