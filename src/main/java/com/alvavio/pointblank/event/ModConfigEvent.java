/*
 * Carries no data; listeners can tell only that it was posted.
 */
package com.alvavio.pointblank.event;

public class ModConfigEvent extends CustomEvent {
}
