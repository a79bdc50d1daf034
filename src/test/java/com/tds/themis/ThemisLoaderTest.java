/*
 * Checks that Themis.initAll() without a key completes once the Robolectric application has an
 * ABI. It takes the application as its context and gives a 32-digit lowercase hex one ID, with an
 * empty key in its JSON data. The test then clears the private THEMIS_INITED flag, puts a sandbox
 * context and package info into SandboxRuntimeInfo, and inits again, expecting the sandbox context
 * to be used in place of the application.
 */
package com.tds.themis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Its own JVM: no native core is loaded before initAll() loads one. */
@RunWith(RobolectricTestRunner.class)
public class ThemisLoaderTest {

    @Test
    public void initWithoutKeyLoadsTheCoreForTheAbiThenSandboxContextIsUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().primaryCpuAbi = "x86";
        Themis.initAll();
        assertSame(app, Themis.m_ctx);
        assertTrue(Themis.GetOneID().matches("[0-9a-f]{32}"));
        assertEquals("{\"oneid\":\"" + Themis.GetOneID() + "\",\"key\":\"\"}", Themis.GetOneidData());

        Field inited = Themis.class.getDeclaredField("THEMIS_INITED");
        inited.setAccessible(true);
        // Clearing the flag lets the second initAll run its setup again, so the switch to the
        // sandbox context can be observed.
        inited.set(null, false);
        ContextWrapper sandbox = new ContextWrapper(app);
        SandboxRuntimeInfo.sandboxContext = sandbox;
        SandboxRuntimeInfo.sandboxPackageInfo = new PackageInfo();
        Themis.initAll();
        assertSame(sandbox, Themis.m_ctx);
        assertEquals(32, Themis.GetOneID().length());
    }
}
