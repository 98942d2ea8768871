/*
 * Chooses whether values are obtained by subscription or by a read.
 */
package com.garvozo.factorysql.common.types;

public enum ValueSubscriptionMode {
    Subscribed, Read
}
