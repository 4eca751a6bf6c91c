/*
 * Groups static int resource identifiers into nested holder classes for one boolean flag, three
 * view ids and one layout. Each private constructor prevents instantiation, and the fields are
 * mutable statics.
 */
package com.velsavio.madsandroidsdk;

public final class AndroidResources {
    private AndroidResources() {
    }

    public static final class bool {
        private bool() {
        }

        public static int isTablet = 2131034119;
    }

    public static final class ViewIds {
        private ViewIds() {
        }

        public static int banner_surface_view = 2131361924;
        public static int banner_view = 2131361927;
        public static int mrec_view = 2131362803;
    }

    public static final class layout {
        private layout() {
        }

        public static int multi_process_activity = 2131558822;
    }
}
