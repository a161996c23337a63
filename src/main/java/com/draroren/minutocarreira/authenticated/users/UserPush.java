/*
 * Declares an empty public class with no fields or methods.
 */
package com.draroren.minutocarreira.authenticated.users;

public class UserPush {
}
