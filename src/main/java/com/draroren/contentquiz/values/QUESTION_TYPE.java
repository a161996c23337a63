/*
 * Lists the five question kinds, from MULTIPLE_CHOICE to ORDER_CHOICE.
 */
package com.draroren.contentquiz.values;

public enum QUESTION_TYPE {
    MULTIPLE_CHOICE, BOOLEAN_CHOICE, ASSOCIATE_CHOICE, COLUMN_COMPLETED_CHOICE, ORDER_CHOICE
}
