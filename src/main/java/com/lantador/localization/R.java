package com.lantador.localization;

public final class R {

    public static final class string {
        public static final int app_name = 2131689507;

        private string() {}
    }

    private R() {}
}
