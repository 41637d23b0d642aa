package com.ixtenix.funnetworks.util;

/**
 * Marks a class whose public field names must stay as they are, because they are filled from JSON
 * by name (Util.JSONStringToObj).
 */
public interface NonObfuscatable {
}
