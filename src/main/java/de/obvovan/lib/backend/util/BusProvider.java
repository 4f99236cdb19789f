/*
 * Gives a static post entry point whose body ignores the event and sticky flag.
 */
package de.obvovan.lib.backend.util;

public final class BusProvider {

    private BusProvider() {
    }

    public static void post(Object _event, boolean _sticky) {
    }

}
