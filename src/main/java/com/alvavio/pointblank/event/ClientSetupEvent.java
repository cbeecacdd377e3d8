/*
 * An event with no data; listeners act on its type alone.
 */
package com.alvavio.pointblank.event;

public class ClientSetupEvent extends CustomEvent {
}
