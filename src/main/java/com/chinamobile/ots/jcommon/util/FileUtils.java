package com.chinamobile.ots.jcommon.util;

/**
 * The same helpers as com.chinamobile.ots.util.common.FileUtils, under the name part of the code imports.
 */
public class FileUtils extends com.chinamobile.ots.util.common.FileUtils {
}
