/* Stand-in for the phone camera's QR code decoder (no camera here): it decodes nothing by itself and
 * reports only the text a run or test hands it through setResult(String). */
package com.smart.gome.stub;

public final class QrCameraScanner {

    /** Told the text of a decoded code, on the thread that handed it over. */
    public interface OnDecodedListener {
        void onDecoded(String text);
    }

    private static OnDecodedListener listener;
    private static String pendingResult;

    private QrCameraScanner() {
    }

    /**
     * The text the camera decodes: goes to the running scanner at once, otherwise to the next one
     * started.
     */
    public static void setResult(String text) {
        OnDecodedListener target;
        synchronized (QrCameraScanner.class) {
            target = listener;
            if (target == null) {
                pendingResult = text;
                return;
            }
        }
        target.onDecoded(text);
    }

    /** Starts scanning for one listener; a text handed over while none was running is given now. */
    public static void start(OnDecodedListener l) {
        String text;
        synchronized (QrCameraScanner.class) {
            listener = l;
            text = pendingResult;
            pendingResult = null;
        }
        if (text != null) {
            l.onDecoded(text);
        }
    }

    /** Stops scanning; later texts wait for the next start. */
    public static synchronized void stop() {
        listener = null;
    }
}
