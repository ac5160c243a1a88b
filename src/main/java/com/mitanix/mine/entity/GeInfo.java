/*
 * Declares an empty class with no fields or methods.
 */
package com.mitanix.mine.entity;

public class GeInfo {
}
