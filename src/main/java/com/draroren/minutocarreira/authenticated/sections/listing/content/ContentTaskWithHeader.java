/*
 * Pairs a header title with the content tasks grouped under it. The list is kept by reference, so
 * callers fill it through getContentTaskList after construction.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.content;

import com.draroren.content.base.model.ContentTask;

import java.util.List;

public class ContentTaskWithHeader {

	private final String title;
	private final List<ContentTask> contentTaskList;

	public ContentTaskWithHeader(String title, List<ContentTask> contentTaskList) {
		this.title = title;
		this.contentTaskList = contentTaskList;
	}

	public String getTitle() {
		return title;
	}

	public List<ContentTask> getContentTaskList() {
		return contentTaskList;
	}
}
