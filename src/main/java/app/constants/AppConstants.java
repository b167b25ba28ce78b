/*
 * Groups fixed integer codes, string keys and millisecond durations as compile-time constants in
 * nested classes of AppConstants. Callers read them statically, for example
 * AppConstants.ActionCode.FIRST, without creating any instance. Integer values repeat across
 * groups (1000 appears in four of them), so a code means something only together with the group it
 * was read from.
 */
package app.constants;

public class AppConstants {
    public class StatusCode {
        public static final int NONE = 0;
        public static final int FIRST = 1000;
        public static final int SECOND = 2000;
        /**
         * Integer.MAX_VALUE is 2147483647, the largest value any int status can hold.
         */
        public static final int MAX_VALUE = Integer.MAX_VALUE;

        public StatusCode() {
        }
    }

    public class RequestCode {

        public static final int FIRST = 1000;
        public static final int SECOND = 1001;

        public RequestCode() {
        }
    }

    public class ActionCode {

        public static final int FIRST = 1000;
        public static final int SECOND = 1001;
        public static final int THIRD = 1002;
        public static final int FOURTH = 1003;
        public static final int FIFTH = 1004;

        public ActionCode() {
        }
    }

    public class ExtraKeys {

        public static final String IMAGE_ITEM = "Extra.IMAGE_ITEM";
        public static final String TEMPLATE_ENTITY = "Extra.TEMPLATE_ENTITY";
        public static final String MATTING_BITMAP_ID = "Extra.MATTING_BITMAP_ID";

        public ExtraKeys() {
        }
    }

    /**
     * Values fall into two bands, 1000 to 1004 and 2000 to 2003, so nothing is defined between
     * 1005 and 1999.
     */
    public class EventCode {

        public static final int FIRST = 1000;
        public static final int SECOND = 1001;
        public static final int THIRD = 1002;
        public static final int FOURTH = 1003;
        public static final int FIFTH = 1004;
        public static final int SIXTH = 2000;
        public static final int SEVENTH = 2001;
        public static final int EIGHTH = 2002;
        public static final int NINTH = 2003;

        public EventCode() {
        }
    }

    public static class TimeDuration {
        /**
         * Three days is 3 × 86,400,000 = 259,200,000 ms.
         */
        public static final long THREE_DAYS = 3L * 24L * 60L * 60L * 1000L;
        /**
         * Ten 365-day years come to 315,360,000,000 ms, which is above Integer.MAX_VALUE. The L
         * suffixes keep the product in long arithmetic so it does not overflow.
         */
        public static final long TEN_YEARS = 10L * 365L * 24L * 60L * 60L * 1000L;
        public static final long ONE_DAY = 24L * 60L * 60L * 1000L;
        /**
         * This is a count of attempts, not a duration, even though it is typed long.
         */
        public static final long MAX_RETRY = 5L;
        public static final long ZERO = 0L;
        /**
         * This member is text, not a millisecond count like the others in this class.
         */
        public static final String FIFTEEN_MINUTES = "15分钟";

        public TimeDuration() {
        }
    }

    public class ChannelName {

        public static final String DEFAULT_CHANNEL = "default";
        public static final String XIAOMI = "xiaomi";
        public static final String HUAWEI = "huawei";
        public static final String VIVO = "vivo";
        public static final String OPPO = "oppo";
        public static final String YYB = "yyb";

        public ChannelName() {
        }
    }

    public static class DeviceIdType {
        public static final String NONE = "none";
        public static final String IMEI = "imei";
        public static final String OAID = "oaid";
        public static final String ANDROID_ID = "androidid";
        public static final String MAC = "mac";
        public static final String CUSTOM_DEVICE_ID = "custom_devicd_id";

        public DeviceIdType() {
        }
    }

}
