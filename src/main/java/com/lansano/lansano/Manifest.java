package com.lansano.lansano;

/**
 * Permission names are matched as exact strings, so this value has to equal the permission
 * declared in the app manifest.
 */
public final class Manifest {
  public static final class permission {
    /**
       * Permission necesario para poder recibir mensajes GCM
       */
    public static final String C2D_MESSAGE = "com.lansano.lansano.permission.C2D_MESSAGE";
  }
}
