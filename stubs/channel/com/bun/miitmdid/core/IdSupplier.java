/*
 * Stand-in for the device-identifier (OAID) SDK: the identifiers it gives.
 */
package com.bun.miitmdid.core;

public interface IdSupplier {
    String getOAID();
}
