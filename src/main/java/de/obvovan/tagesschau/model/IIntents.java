/*
 * Holds one shared string constant, a fully qualified push service name.
 */
package de.obvovan.tagesschau.model;

public interface IIntents {
    public static final String PUSH_SERVICE = "de.obvovan.tagesschau.push.PushService";
}
