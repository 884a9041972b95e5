package com.zentezo.fansclub.me.pim;

/**
 * The item creator named to ListBrowserActivity.getLaunchMeIntentExt: the list's rows are made by its
 * data factory, so this one adds nothing of its own.
 */
public class DefaultItemCreator {
}
