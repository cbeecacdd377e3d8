/*
 * Has no fields, so listeners learn only that it was posted.
 */
package com.alvavio.pointblank.event;

public class LoadCompleteEvent extends CustomEvent {
}
