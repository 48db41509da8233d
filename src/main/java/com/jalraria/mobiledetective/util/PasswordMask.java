package com.jalraria.mobiledetective.util;

import android.text.method.PasswordTransformationMethod;

/**
 * Shows the password field's characters as dots.
 */
public final class PasswordMask extends PasswordTransformationMethod {
}
