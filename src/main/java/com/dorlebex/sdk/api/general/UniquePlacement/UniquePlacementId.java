package com.dorlebex.sdk.api.general.UniquePlacement;

import java.util.UUID;

/**
 * A random id naming one placement instance, so events can be matched to it.
 */
public class UniquePlacementId {

    private final String mId = UUID.randomUUID().toString();

    public String getId() {
        return mId;
    }
}
