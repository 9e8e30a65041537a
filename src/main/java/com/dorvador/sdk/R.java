package com.dorvador.sdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int adLayout = 2131361893;
        public static final int icClose = 2131362310;
        public static final int main = 2131362414;
        public static final int videoView = 2131363137;

        private id() {
        }
    }

    public static final class layout {
        public static final int dorvador_interstitial_activity = 2131558458;

        private layout() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132017154;
        public static final int data_extraction_rules = 2132017156;
        public static final int netwrok_security_config = 2132017163;

        private xml() {
        }
    }
}
