package com.chinamobile.ots.util.jdatasharing.service;

/**
 * The engine's configuration preferences: Android's SharedPreferences under the engine's own type.
 */
public interface SharedPreferences extends android.content.SharedPreferences {
}
