/*
 * Three constants, NORMAL, ROOT and CUSTOM, with no fields or methods.
 */
package com.jalraria.mobiledetective.monitor;

public enum RootMode {
    NORMAL,
    ROOT,
    CUSTOM
}
