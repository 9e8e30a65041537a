// Stand-in: Google Mobile Ads value of a paid event; the stand-in earns nothing, so its value is 0 of unknown precision.
package com.google.android.gms.ads;

public class AdValue {
    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() { return precisionType; }

    public String getCurrencyCode() { return currencyCode; }

    public long getValueMicros() { return valueMicros; }

    public static final class PrecisionType {
        /**
         * Only UNKNOWN exists here; the real class also has ESTIMATED, PUBLISHER_PROVIDED and
         * PRECISE.
         */
        public static final int UNKNOWN = 0;

        private PrecisionType() {}
    }
}
