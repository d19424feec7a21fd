package com.tormerio.commons.utils;

/** Extra values that travel with a notification; the app's notifications carry none. */
public class HSBundle {
}
