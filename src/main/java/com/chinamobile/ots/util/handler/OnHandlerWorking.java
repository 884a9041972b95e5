/*
 * Callback that HandlerWorkingManager invokes with the caller's params array.
 */
package com.chinamobile.ots.util.handler;

/** A piece of work HandlerWorkingManager runs. */
public interface OnHandlerWorking {
    Object handlerWorking(Object[] params);
}
