package com.beldanor.themoon;

/**
 * Holds constants only; permission groups the C2DM permission name.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission Required for C2DM messaging for this application.
     */
    public static final String C2D_MESSAGE="com.beldanor.themoon.permission.C2D_MESSAGE";
  }
}
