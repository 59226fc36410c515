/*
 * Holds the public string fields for one referred user; RegDate is kept as text as well.
 */
package com.cyveria.android;

/** One user that the current user referred. */
public class ReferredUser {
    public String UserName, UserEmailID, ProfileImage, RegDate;
}
