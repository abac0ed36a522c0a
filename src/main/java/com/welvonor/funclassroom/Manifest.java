package com.welvonor.funclassroom;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Permission names declared for this package; the value must match the declared permission
   * exactly.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.welvonor.funclassroom.permission.JPUSH_MESSAGE";
  }
}
