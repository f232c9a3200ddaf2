/*
 * Robolectric checks of XYApplication: Instance is the application Robolectric created from the
 * manifest, GetApiVersion reports SDK level 35, and doRestart(0) starts XYUnityPlayerActivity in a
 * new task and kills the current process, which ShadowProcess records.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XYApplicationTest {
    @Test
    public void manifestApplicationIsTheInstance() {
        assertSame(RuntimeEnvironment.getApplication(), XYApplication.Instance);
    }

    @Test
    public void apiVersionIsTheSdkLevel() {
        // 35 is the SDK level this Robolectric run uses.
        assertEquals(35, XYApplication.Instance.GetApiVersion());
    }

    @Test
    public void doRestartStartsTheLaunchActivityInANewTaskAndEndsTheProcess() {
        XYApplication.Instance.doRestart(0);

        Intent started = shadowOf(XYApplication.Instance).getNextStartedActivity();
        assertEquals(XYUnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // A non-zero masked value means FLAG_ACTIVITY_NEW_TASK is set, whatever other flags are
        // present.
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
