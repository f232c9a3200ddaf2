package com.unity3d.player;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XYApplicationTest {
    @Test
    public void manifestApplicationIsTheInstance() {
        assertSame(RuntimeEnvironment.getApplication(), XYApplication.Instance);
    }
}
