/*
 * Receives the outcome of a template fetch: success, or failure with its exception.
 */
package com.belbelix.sdk.template_service;

/**
 * Told when a template has been retrieved (or found cached) or has failed.
 */
public interface TemplateListener {

    void onRetrieved();

    void onFailed(Exception e);
}
