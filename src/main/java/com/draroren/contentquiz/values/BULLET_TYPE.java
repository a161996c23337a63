/*
 * Lists the four bullet kinds: CHAR, NUMBER, RADIO and NONE.
 */
package com.draroren.contentquiz.values;

public enum BULLET_TYPE {
    CHAR, NUMBER, RADIO, NONE
}
