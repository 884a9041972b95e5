/*
 * Set only in the constructor, with getters and no setters; nothing here checks that the file
 * exists.
 */
package com.chinamobile.ots.saga.upload.domain;

import java.io.File;

/**
 * One part of a multipart upload: the part name and the file sent in it.
 */
public class UploadFileBean {

	private String name;

	private File file;

	public UploadFileBean(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
