// Stand-in for the host platform's entity manager: the root status entity.
package com.garvozo.ignition.gateway.model.entity;

public class EntityManager {
    private final Entity statusEntity = new Entity("Status");

    public Entity getStatusEntity() {
        return statusEntity;
    }
}
