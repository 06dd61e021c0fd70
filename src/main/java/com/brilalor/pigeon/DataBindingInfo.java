/*
 * Holds no state or behavior; it has only an empty constructor.
 */
package com.brilalor.pigeon;

public class DataBindingInfo {

  public DataBindingInfo() {
  }
}
