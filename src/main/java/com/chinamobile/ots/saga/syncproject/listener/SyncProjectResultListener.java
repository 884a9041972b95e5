package com.chinamobile.ots.saga.syncproject.listener;

import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectEntityObserver;
import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectRequestObserver;

/** Hears both the sync requests and the case downloads. */
public interface SyncProjectResultListener extends SyncProjectRequestObserver, SyncProjectEntityObserver {
}
