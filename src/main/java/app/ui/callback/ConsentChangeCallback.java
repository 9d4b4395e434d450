/*
 * Takes no arguments, so the call itself is the whole signal.
 */
package app.ui.callback;

/**
 * Called by ConsentHelper once the ad consent is known or has been changed.
 */
public interface ConsentChangeCallback {
    void onConsentUpdate();
}
