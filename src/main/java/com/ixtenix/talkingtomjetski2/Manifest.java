/*
 * Holds the package-qualified C2D_MESSAGE permission name as a string constant.
 */
package com.ixtenix.talkingtomjetski2;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.ixtenix.talkingtomjetski.bd.permission.C2D_MESSAGE";
  }
}
