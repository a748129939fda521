package com.telvinex.OSMPLicenseManager;

/**
 * License Retriever interface to retrieve the license from license server.
 */
public interface LicenseRetriever {
    /**
     * The error codes for license retrieve status.
     */

    public static final int ERR_NONE = 0;
    /**
     * A separate code space from LicenseManagerInterface, where 0 means no error in both but the
     * positive values here are unrelated to the RIGHTS_* codes.
     */
    public static final int ERR_CONNECTION = 1;
    public static final int ERR_SERVER = 2;
    public static final int ERR_CLIENT = 3;
    /**
     * 0x10000000 is 268435456, well apart from the specific causes 1 to 3, so a catch-all result
     * never matches one of them.
     */
    public static final int ERR_UNKNOWN = 0x10000000;
    
    /**
     * Sets cancel signal to cancel license request.
     *
     * @param bCancel set true to cancel, false to continue.
     */
    void setCancel(boolean bCancel);

    /**
     * Gets last error code.
     *
     * @return Return the last error code.
     * @see #ERR_NONE
     * @see #ERR_CONNECTION
     * @see #ERR_SERVER
     * @see #ERR_CLIENT
     * @see #ERR_UNKNOWN
     */
    int getErrorCode();

    /**
     * Gets last error message.
     *
     * @return Return the last error message.
     */
    String getErrorMessage();

    /**
     * Gets last HTTP status code.
     *
     * @return Return HTTP status code.
     */
    int getHTTPStatusCode();

    /**
     * Retrieves the license from the given url.
     *
     * @param url the given url.
     * @param data the data to be posted to the license server.
     *
     * @return null if failed, else a String object contains the license data.
     */
    String acquireLicense(String url, byte[] data);

}
