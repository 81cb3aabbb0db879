/*
 * Stand-in for Google's GCM client (not served by the registry): only the member this project
 * calls.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
