package com.jaltano.bnsmallsdk.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltano.bnsmallsdk.small.ICallBack;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the SDK answers on an ICallBack, and waits for answers that come back from other threads
 * by idling the main looper.
 */
public class Results implements ICallBack {

    /**
     * Public and read without the lock; read them only once the expected answers have come.
     */
    public final List<Integer> codes = new ArrayList<>();
    public final List<JSONObject> data = new ArrayList<>();

    @Override
    public synchronized void result(int code, JSONObject json) {
        codes.add(code);
        data.add(json);
    }

    /** Waits until at least n answers came, and returns the last one's data. */
    public JSONObject await(int n) {
        // n counts every answer so far, so the second answer is awaited with await(2).
        until(() -> size() >= n);
        return last();
    }

    public synchronized int size() {
        return codes.size();
    }

    public synchronized int lastCode() {
        // Throws if no answer has come yet.
        return codes.get(codes.size() - 1);
    }

    public synchronized JSONObject last() {
        return data.get(data.size() - 1);
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    public static void until(java.util.function.BooleanSupplier condition) {
        // A 15-second deadline. A condition that already holds returns after one idle, without
        // waiting.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the SDK");
            }
            // Idling runs posted main-thread tasks, and the sleep lets background threads make
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps waiting until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // One final idle runs tasks queued by the step that met the condition, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
