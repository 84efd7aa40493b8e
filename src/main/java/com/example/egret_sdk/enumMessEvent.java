/*
 * Names of the game event actions carried under the event category.
 */
package com.example.egret_sdk;

enum enumMessEvent {
    level,
    layer,
    event,
}
