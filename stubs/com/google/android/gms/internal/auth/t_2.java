/*
 * Stand-in for the Flutter embedding's key-event responder: told whether the Dart side handled it.
 */
package com.google.android.gms.internal.auth;

public interface t_2 {
    void a(boolean handled);
}
