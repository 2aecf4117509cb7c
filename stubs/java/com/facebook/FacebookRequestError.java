/*
 * Stand-in for the Facebook SDK's Graph API error (com.facebook.FacebookRequestError): the
 * message of a GraphRequest stand-in's refusal.
 */
package com.facebook;

public class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
