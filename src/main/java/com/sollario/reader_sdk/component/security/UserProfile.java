/*
 * Holds the logged-in user's customer id, e-mail address and user name. All three are null until
 * set, as in the profile that PSSecurityManager.getUserDetails returns.
 */
package com.sollario.reader_sdk.component.security;

/**
 * The logged-in user.
 */
public class UserProfile {
    private String customerId;
    private String userEmail;
    private String userName;

    public UserProfile() {
    }

    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }

    public String getUserEmail() { return userEmail; }
    public void setUserEmail(String userEmail) { this.userEmail = userEmail; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
}
