/*
 * The flag and the paths describe one group; a failed group reports its own paths.
 */
package com.chinamobile.ots.saga.upload;

import java.util.ArrayList;

/**
 * Called once per immediate-upload group with the group's file paths.
 */
public interface UploadImmediateCallBack {

	void onUploadCallback(boolean success, ArrayList filePaths);
}
