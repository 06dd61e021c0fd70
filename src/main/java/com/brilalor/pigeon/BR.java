/*
 * Assigns the integer ids that binding code uses for variables.
 */
package com.brilalor.pigeon;

public class BR {
  public static final int _all = 0;
  public static final int click = 1;
}
