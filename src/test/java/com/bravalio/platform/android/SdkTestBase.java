/*
 * Sets each test up the same way: it starts the PlatformServer before the test and stops it after.
 * The server's URL goes into the xinyd.platformURL system property, and the SDK statics that
 * persist between Robolectric tests are put back to their defaults. The subclasses drive the UI
 * through startGame, idle and waitFor. waitFor runs the main looper between short sleeps, so that
 * results posted by background threads are processed before the condition is checked again.
 */
package com.bravalio.platform.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravalio.example.GameActivity;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.PlatformServer;

/**
 * Starts the stand-in platform server for each test, points the SDK at it and resets the SDK's
 * static state, which Robolectric keeps from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start(0);
        // XinydCoreTest checks that Constant.platformURL ends up equal to this URL.
        System.setProperty("xinyd.platformURL", server.url());
        resetSdk();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The example game, created, started and resumed: init has run and the login window is open. */
    protected GameActivity startGame() {
        // setup() takes the activity through create, start and resume; idle then runs what those
        // steps posted.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Runs what is queued on the UI thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the UI thread until the condition holds (background threads post back), at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10,000 ms from the first check, measured in wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle, so if it already holds, the loop does no
        // work.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            // Gives background threads time to answer before the next pass.
            Thread.sleep(20);
        }
        // Runs work queued by the step that satisfied the condition.
        idle();
    }

    /**
     * Each static field is set back so that values left by an earlier test in the same process
     * cannot leak into the next.
     */
    static void resetSdk() throws Exception {
        Constant.isInitFinished = false;
        Constant.CURRENT_USER = new XinydUser();
        Constant.mXydLoginListener = null;
        Constant.activity = null;
        Constant.fbAppID = "";
        Constant.Chartboost_ID = Constant.Chartboost_Sign = "";
        Constant.tp_on = false;
        Constant.is_on = false;
        Constant.first_double_on = false;
        Constant.language = "en_EN";
        Constant.mode = "normal";
        Constant.CURRENT_SERVER = "";
        Constant.paymentMethodsList = null;
        Constant.goodsList = null;
        Constant.tokenList = null;
        Constant.firstChargeId = "";
        Constant.firstChargeIdList = null;
        Constant.firstChargeTip = "";
        Constant.purchaseExtra = "";
        Constant.purchaseActivity = null;
        Constant.mXinydGooglePlayPurchaseListener = null;
        Constant.buyButtonSet.clear();
        Constant.GooglePlayPurchaseHelpers.clear();
        // Resets the billing service's recorded state, including paying and owned purchases.
        com.android.vending.billing.IInAppBillingService.reset();
        // Private singletons are cleared by reflection so that the next use builds fresh ones.
        setStatic(Xinyd.class, "mNavigate", null);
        setStatic(XinydDBManager.class, "instance", null);
        setStatic(com.bravalio.platform.android.fb.FacebookFunction.class, "instance", null);
        com.facebook.AccessToken.setCurrentAccessToken(null);
        // Makes Google Play services report as available.
        com.google.android.gms.common.GooglePlayServicesUtil.availability = com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField reaches private fields but not inherited ones; a missing name throws
        // NoSuchFieldException.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // The null target means only static fields can be set this way.
        f.set(null, value);
    }
}
