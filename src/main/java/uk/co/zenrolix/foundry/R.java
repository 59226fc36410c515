package uk.co.zenrolix.foundry;

public final class R {
    public static final class layout {
        public static final int test_layout_simple = 0x7f030061;
        public static final int test_layout_custom_view = 0x7f030060;
    }

    public static final class attr {
        public static final int foundryTypeface = 0x7f010001;
    }
}
