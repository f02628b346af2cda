/* Stand-in for the Atlassian API, written for this project from its callers; not Atlassian code. */
package com.atlassian.spring.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The host's components by name. */
public final class ContainerManager {
    private static final Map<String, Object> COMPONENTS = new ConcurrentHashMap<>();

    private ContainerManager() {
    }

    /** @return the component of that name, or null */
    public static Object getComponent(String name) {
        return COMPONENTS.get(name);
    }

    /** @param name the component's name @param component the component the host offers */
    public static void putComponent(String name, Object component) {
        COMPONENTS.put(name, component);
    }
}
