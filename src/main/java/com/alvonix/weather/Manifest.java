/*
 * Holds the full names of two custom permissions as string constants.
 */
package com.alvonix.weather;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.alvonix.weather.permission.C2D_MESSAGE";
    public static final String MESSAGE="com.alvonix.weather.push.permission.MESSAGE";
  }
}
