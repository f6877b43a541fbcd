/*
 * A stand-in for the Facebook SDK's LoggingBehavior, because the facebook-core the registry serves needs
 * artifacts it does not serve (installreferrer) and sends to fixed outside hosts (see FacebookSdk).
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
