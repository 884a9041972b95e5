/*
 * Reports whether a copy succeeded, along with the original paths of the files involved.
 */
package com.chinamobile.ots.saga.upload;

import java.util.List;

public interface CopyListener {

	void onCopyCallback(boolean success, List fileOriginalPaths);
}
