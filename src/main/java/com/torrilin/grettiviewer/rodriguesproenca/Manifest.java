/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code to use.
 */
package com.torrilin.grettiviewer.rodriguesproenca;

public final class Manifest {
   public static final class permission {
      public static final String C2D_MESSAGE = "com.torrilin.grettiviewer.rodriguesproenca.permission.C2D_MESSAGE";
   }
}
