package com.garvozo.ignition.common.tags.model.event;

import com.garvozo.ignition.common.tags.model.SecurityContext;

/** Stand-in for the host platform's tag change listener. */
public interface TagChangeListener {
    void tagChanged(TagChangeEvent event);

    default SecurityContext getSecurityContext() {
        return SecurityContext.systemContext();
    }
}
