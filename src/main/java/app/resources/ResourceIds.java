/*
 * Groups fixed integer resource identifiers into nested holder classes with private constructors,
 * so each value is reached only as a static constant, such as StringIds.app_name.
 */
package app.resources;

public final class ResourceIds {

    private ResourceIds() {
        // Prevent instantiation
    }

    public static final class StringIds {
        private StringIds() {
            // Prevent instantiation
        }
        public static final int app_name = 2131623964;
    }

    public static final class DrawableIds {
        private DrawableIds() {
            // Prevent instantiation
        }
        public static final int ic_launcher = 2131165321;
    }
}
