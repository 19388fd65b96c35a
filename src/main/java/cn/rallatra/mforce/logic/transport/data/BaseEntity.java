package cn.rallatra.mforce.logic.transport.data;

import java.io.Serializable;

/**
 * Base of the entities that the server's JSON answers hold. They are read and written with Gson
 * and may travel in intents and bundles, so they are serializable.
 */
public abstract class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
