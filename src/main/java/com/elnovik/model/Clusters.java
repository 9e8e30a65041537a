/*
 * Gson data holder pairing one cluster id with its item ids.
 */
package com.elnovik.model;

/**
 * A cluster of related items (Gson): its id and the ids of its items.
 */
public class Clusters {
    public long clusterID;
    public long[] itemsIDs;
}
