/*
 * Receives the outcome of a consent dialog: a consent choice, or a cancellation.
 */
package com.braleno.sdk.listeners;

@SuppressWarnings("unused")
public interface GdprDialogListener {
    void onOptionSelected(boolean consent);
    void onCancelled();
}
