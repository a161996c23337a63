/*
 * Lists the timer kinds: INACTIVITY, QUESTION, EVALUATION and NO_TIME.
 */
package com.draroren.contentquiz.values;

public enum TIME_TYPE {
    INACTIVITY, QUESTION, EVALUATION, NO_TIME
}
