/*
 * Carries a failure as a checked exception: a Reason, an optional source, an optional cause and,
 * for refused access checks, the access response. Every constructor ends in the three-argument
 * one, which also hands the cause to Exception. The access-response constructors always set
 * Reason.FAILED_ACCESS_CHECK, and getMessage builds its text from whichever fields are set.
 */
package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.security.ISecurityCheckListener;

/**
 * The error object of the reader SDK: why something failed (reason), where (source) and the
 * throwable behind it, if any.
 */
public class ContentException extends Exception {

    public enum Reason {
        EXCEPTION,
        CONNECTION_ERROR,
        CACHE_ERROR,
        FAILED_ACCESS_CHECK,
        INVALID_URL,
        UNKNOWN
    }

    private Reason error;
    private String source;
    private Throwable internalException;
    private ISecurityCheckListener.ACCESS_RESPONSE accessResponse;

    /** A refused access check, and why it was refused. */
    public ContentException(ISecurityCheckListener.ACCESS_RESPONSE accessResponse) {
        this(accessResponse, null);
    }

    public ContentException(ISecurityCheckListener.ACCESS_RESPONSE accessResponse, String source) {
        // The reason is fixed here, so an access response comes with FAILED_ACCESS_CHECK unless
        // setError changes the reason afterwards.
        this(Reason.FAILED_ACCESS_CHECK, source, null);
        this.accessResponse = accessResponse;
    }

    public ContentException(Reason error) {
        this(error, null, null);
    }

    public ContentException(Reason error, String source) {
        this(error, source, null);
    }

    public ContentException(Reason error, String source, Throwable internalException) {
        // Also registers the cause with Throwable, so getCause matches. A later
        // setInternalException changes only this field, not getCause.
        super(internalException);
        this.error = error;
        this.source = source;
        this.internalException = internalException;
    }

    public Reason getError() {
        return error;
    }

    public void setError(Reason error) {
        this.error = error;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** Why access was refused, for FAILED_ACCESS_CHECK; null otherwise. */
    public ISecurityCheckListener.ACCESS_RESPONSE getAccessResponse() {
        return accessResponse;
    }

    public Throwable getInternalException() {
        return internalException;
    }

    public void setInternalException(Throwable internalException) {
        this.internalException = internalException;
    }

    @Override
    public String getMessage() {
        StringBuilder builder = new StringBuilder();
        // Example: CONNECTION_ERROR with source "edition.json" and no cause gives
        // "CONNECTION_ERROR in edition.json". An access response R adds " (R)" after the reason,
        // and a null reason is appended as "null".
        builder.append(error);
        if (accessResponse != null) builder.append(" (").append(accessResponse).append(")");
        if (source != null) builder.append(" in ").append(source);
        if (internalException != null) builder.append(": ").append(internalException);
        return builder.toString();
    }
}
