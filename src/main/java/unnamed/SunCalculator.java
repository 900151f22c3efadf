package unnamed;

/**
 * Sun Calculator
 *
 */
class SunCalculator {

    private static SunCalculator INSTANCE = null;

    public long sunrise;
    public long sunset;
    public int dayState;

    static SunCalculator getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new SunCalculator();
        }

        return INSTANCE;
    }

    /**
     * ts is epoch milliseconds; lat and lng are degrees. Results go into the shared fields and
     * overwrite those of the previous call.
     */
    public void calculate(long ts, double lat, double lng) {
        // 自2000-01-01 12:00 UTC起的天数
        float d = (ts - 946728000000L) / 86400000f;
        float M = 6.24006f + 0.01720197f * d;
        double L = 0.03341960161924362 * Math.sin(M) + M + 0.00034906598739326 * Math.sin(2.0f * M)
                + 5.236000106378924e-06 * Math.sin(3.0f * M) + 1.796593063 + Math.PI;

        double lw = -lng / 360.0;
        double J = Math.round(d - 0.0009f - lw) + 0.0009f + lw + 0.0053 * Math.sin(M) + -0.0069 * Math.sin(2.0 * L);

        double D = Math.asin(Math.sin(L) * Math.sin(0.4092797040939331));

        double phi = 0.01745329238474369 * lat;
        // -0.10471975803375244: 太阳在地平线下6°（弧度）
        double x = (Math.sin(-0.10471975803375244) - Math.sin(phi) * Math.sin(D)) / (Math.cos(phi) * Math.cos(D));

        // When x is outside (-1, 1), the sun never crosses that altitude on this day, so both
        // times are -1.
        if (x >= 1) {// 恒夜
            dayState = 1;
            sunrise = -1;
            sunset = -1;
            return;
        } else if (x <= -1) {// 恒昼
            dayState = 0;
            sunrise = -1;
            sunset = -1;
            return;
        }

        final double pie2 = (Math.PI * 2.0);// 2Pie

        // acos gives 0..π, so this is 0 to half a day. For example, x = 0 gives 0.25 day, which is
        // 21,600,000 ms.
        double newTsArg = (float) (Math.acos(x) / pie2);

        // J is the solar noon: the sun rises newTsArg days before it and sets as long after it.
        sunrise = Math.round((J - newTsArg) * 8.64E07) + 946728000000L;
        sunset = Math.round((J + newTsArg) * 8.64E07) + 946728000000L;

        // dayState is 0 (day) only when ts lies strictly between sunrise and sunset.
        if (sunrise < ts && sunset > ts) {
            dayState = 0;
        } else {
            dayState = 1;
        }
    }
}
