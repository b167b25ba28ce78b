/*
 * Wraps one object and reads a named field from it by walking from its runtime class up through
 * every superclass, taking the first declaration found after turning off access checks.
 */
package app.util.reflect;

import java.lang.reflect.Field;

/**
 * Reads a field of a wrapped object by reflection, looking on its class and then on each
 * superclass, so a field that Android declares on android.os.BaseBundle is found from a Bundle.
 */
public class BundleReflector {

    private final Object object;

    private BundleReflector(final Object object) {
        this.object = object;
    }

    public static BundleReflector on(final Object object) {
        return new BundleReflector(object);
    }

    public Object field(final String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // Not declared here; try the superclass.
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Reached only when no class up to and including Object declares the name; a refused read
        // surfaces as IllegalStateException instead.
        throw new IllegalArgumentException("No field " + name + " on " + object.getClass().getName());
    }
}
