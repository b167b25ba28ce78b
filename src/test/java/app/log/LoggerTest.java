/*
 * Checks Logger's bundleToString on null, in-memory and parcel-read bundles, and that the
 * formatting log methods format their input only while the static enabled flag is true.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.IllegalFormatException;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void bundleToStringDependsOnWhetherTheBundleIsParcelled() {
        assertNull(Logger.bundleToString(null));

        Bundle bundle = new Bundle();
        bundle.putInt("a", 1);
        bundle.putString("b", "x");
        assertEquals(bundle.toString(), Logger.bundleToString(bundle));

        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        parcel.setDataPosition(0);
        // Reading the bundle back from a Parcel gives one whose entries print as key=value each
        // followed by a comma, unlike the in-memory bundle, which prints exactly as its toString
        // does.
        Bundle parcelled = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        assertEquals("Bundle[a=1,b=x,]", Logger.bundleToString(parcelled));
    }

    @Test
    public void formattedMethodsThrowOnABadFormatOnlyWhileEnabled() {
        try {
            Logger.enabled = true;
            try {
                Logger.logFormattedError("tag", "%d", "not a number");
                fail("expected an IllegalFormatException");
            } catch (IllegalFormatException expected) {
            }
            try {
                // Throwing with no arguments shows that logSimple treats its message as a format
                // string, so a bare percent sign fails.
                Logger.logSimple("tag", "100%");
                fail("expected an IllegalFormatException");
            } catch (IllegalFormatException expected) {
            }

            // With the flag off neither call formats anything, so the same bad formats pass
            // silently.
            Logger.enabled = false;
            Logger.logFormattedError("tag", "%d", "not a number");
            Logger.logSimple("tag", "100%");
        } finally {
            // enabled is static, so it is restored in finally even when an assertion fails,
            // keeping logging on for other tests.
            Logger.enabled = true;
        }
    }
}
