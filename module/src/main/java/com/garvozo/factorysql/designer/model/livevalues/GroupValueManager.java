package com.garvozo.factorysql.designer.model.livevalues;

/**
 * Source of live values for a group; subscribers receive updates through LiveValueUpdateListener.
 */
public interface GroupValueManager {

    /**
     * Subscribes a listener to live value updates. {@link LiveValueUpdateListener} will be
     * notified when values change.
     *
     * @param listener listener to receive callbacks
     */
    public void subscribe(LiveValueUpdateListener listener);

    /**
     * Set an array of additional ids to be registered
     *
     * @param opcItemIds
     */
    public void setExtendedItemIds(int[] opcItemIds);

}
