/*
 * Application subclass with an empty body, adding nothing to the default Application behaviour.
 */
package com.jalraria.mobiledetective;

import android.app.Application;

public class JalraRiaMobileDetective extends Application {}
