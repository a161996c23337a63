/*
 * Distinguishes question content given as TEXT from content given as IMAGE.
 */
package com.draroren.contentquiz.values;

public enum QUESTION_CONTENT_TYPE {
    TEXT, IMAGE
}
