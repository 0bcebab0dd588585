// Stand-in for Google Play services' exception, which no registry here serves; nothing throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
