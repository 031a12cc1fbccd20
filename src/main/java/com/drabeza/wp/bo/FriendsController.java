/*
 * Declares a public class with no fields or methods, so it holds no state.
 */
package com.drabeza.wp.bo;

public class FriendsController {
}
