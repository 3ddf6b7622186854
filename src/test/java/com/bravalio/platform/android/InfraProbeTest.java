package com.bravalio.platform.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfraProbeTest {
    @Test
    public void probe() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        int id = a.getResources().getIdentifier("shape", "drawable", a.getPackageName());
        System.out.println("PKG " + a.getPackageName() + " id " + id);
        assertTrue(id != 0);
    }
}
