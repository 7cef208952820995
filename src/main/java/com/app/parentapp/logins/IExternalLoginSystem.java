package com.app.parentapp.logins;

/**
 * A login system whose account service also says what the user is entitled to (Jalritra). Java,
 * as the security manager reads the answer as the property userEntitlements.
 */
public interface IExternalLoginSystem {

    /** Whether the user holds the entitlement that opens the reader. */
    boolean getUserEntitlements();
}
