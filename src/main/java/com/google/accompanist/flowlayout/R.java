package com.google.accompanist.flowlayout;

/**
 * Auto-generated resource class.
 */
public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int accessibility_custom_action_0 = 2131361838;

        public static int accessibility_custom_action_1 = 2131361839;

        public static int accessibility_custom_action_10 = 2131361840;

        public static int accessibility_custom_action_11 = 2131361841;

        public static int accessibility_custom_action_12 = 2131361842;

        public static int accessibility_custom_action_13 = 2131361843;

        public static int accessibility_custom_action_14 = 2131361844;

        public static int accessibility_custom_action_15 = 2131361845;

        public static int accessibility_custom_action_16 = 2131361846;

        public static int accessibility_custom_action_17 = 2131361847;

        public static int accessibility_custom_action_18 = 2131361848;

        public static int accessibility_custom_action_19 = 2131361849;

        public static int accessibility_custom_action_2 = 2131361850;

        public static int accessibility_custom_action_20 = 2131361851;

        public static int accessibility_custom_action_21 = 2131361852;

        public static int accessibility_custom_action_22 = 2131361853;

        public static int accessibility_custom_action_23 = 2131361854;

        public static int accessibility_custom_action_24 = 2131361855;

        public static int accessibility_custom_action_25 = 2131361856;

        public static int accessibility_custom_action_26 = 2131361857;

        public static int accessibility_custom_action_27 = 2131361858;

        public static int accessibility_custom_action_28 = 2131361859;

        public static int accessibility_custom_action_29 = 2131361860;

        public static int accessibility_custom_action_3 = 2131361861;

        public static int accessibility_custom_action_30 = 2131361862;

        public static int accessibility_custom_action_31 = 2131361863;

        public static int accessibility_custom_action_4 = 2131361864;

        public static int accessibility_custom_action_5 = 2131361865;

        public static int accessibility_custom_action_6 = 2131361866;

        public static int accessibility_custom_action_7 = 2131361867;

        public static int accessibility_custom_action_8 = 2131361868;

        public static int accessibility_custom_action_9 = 2131361869;

        public static int androidx_compose_ui_view_composition_context = 2131361977;

        public static int compose_view_saveable_id_tag = 2131362351;

        public static int hide_in_inspector_tag = 2131362919;

        public static int inspection_slot_table_set = 2131362974;

        public static int wrapped_composition_tag = 2131364398;
    }

    public static final class string {
        private string() {}

        public static int close_drawer = 2131951988;

        public static int close_sheet = 2131951989;

        public static int default_error_message = 2131952146;

        public static int in_progress = 2131952493;

        public static int indeterminate = 2131952495;

        public static int navigation_menu = 2131952716;

        public static int not_selected = 2131952721;

        public static int selected = 2131953280;

        public static int tab = 2131953398;

        public static int template_percent = 2131953399;
    }

    public static final class style {
        private style() {}

        public static int DialogWindowTheme = 2132017688;
    }
}
