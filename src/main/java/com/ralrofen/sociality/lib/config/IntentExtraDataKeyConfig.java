package com.ralrofen.sociality.lib.config;

/**
 * Marker interface implemented by pages; it declares no members.
 */
public interface IntentExtraDataKeyConfig {
}
