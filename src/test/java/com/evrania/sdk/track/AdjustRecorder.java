/*
 * Replaces the Adjust activity handler with a dynamic proxy that turns each call into a line of
 * text in calls. The constructor grants INTERNET, tears down the default Adjust instance and
 * installs the proxy through AdjustFactory. release tears down again and clears the handler, so
 * each recorder needs a matching release, as R2TrackApiTest does in a finally block.
 */
package com.evrania.sdk.track;

import android.Manifest;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: puts a recording activity handler (the Adjust SDK's own test hook) behind the real
 * Adjust facade, so the calls that reach Adjust can be read back as text.
 */
public class AdjustRecorder {
    private final List<String> calls = new ArrayList<>();

    public AdjustRecorder() {
        // granted at install on a device; Adjust refuses to start without it
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Adjust.getDefaultInstance().teardown();
        AdjustFactory.setActivityHandler((IActivityHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IActivityHandler.class }, (proxy, m, args) -> {
                    // Additions here and the copy in calls() lock the same list, so a read never
                    // meets an unfinished add.
                    synchronized (calls) {
                        calls.add(describe(m.getName(), args));
                    }
                    // Methods returning boolean answer true, getAdid answers a fixed string, and
                    // any other method gets null.
                    if (m.getReturnType() == boolean.class) {
                        return true;
                    }
                    return "getAdid".equals(m.getName()) ? "adid-recorded" : null;
                }));
    }

    public void release() {
        Adjust.getDefaultInstance().teardown();
        AdjustFactory.setActivityHandler(null);
    }

    private static String describe(String name, Object[] args) throws Exception {
        // Only the first argument is inspected, and a method with no arguments is described by its
        // name alone.
        Object arg = args == null ? null : args[0];
        if (arg instanceof AdjustConfig) {
            // Config and event values are read from their private fields by reflection.
            return name + " " + get(arg, "appToken") + " " + get(arg, "environment");
        }
        if (arg instanceof AdjustEvent) {
            return name + " " + get(arg, "eventToken") + " " + get(arg, "revenue") + " " + get(arg, "currency")
                    + " " + get(arg, "orderId") + " " + get(arg, "callbackParameters");
        }
        return name;
    }

    private static Object get(Object o, String field) throws Exception {
        // getDeclaredField looks only in the object's own class, not in its superclasses.
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    public List<String> calls() {
        synchronized (calls) {
            // Returns a copy, so the caller's list does not change as more calls arrive.
            return new ArrayList<>(calls);
        }
    }
}
