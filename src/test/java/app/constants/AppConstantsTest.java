/*
 * Pins the TimeDuration constants as long milliseconds: 24 × 60 × 60 × 1000 per day, three days,
 * and 3650 days for ten years.
 */
package app.constants;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppConstantsTest {

    @Test
    public void durationsAreLongMilliseconds() {
        assertEquals(86_400_000L, AppConstants.TimeDuration.ONE_DAY);
        assertEquals(259_200_000L, AppConstants.TimeDuration.THREE_DAYS);
        assertEquals(315_360_000_000L, AppConstants.TimeDuration.TEN_YEARS);
    }
}
