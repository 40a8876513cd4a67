// Stand-in for the channel's own SDK (TianYuYou sign-in and billing service), which can't be had here.
package com.tygrm.sdk.constan;

/**
 * Role report type: enter game, role created, level up, exit game.
 */
public enum UserUploadType {
    JOIN_SERVER, CREATE_ROLE, UPGRADE, EXIT
}
