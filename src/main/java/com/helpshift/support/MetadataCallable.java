package com.helpshift.support;

/**
 * Wrapper class to get the updated {@link Metadata}
 *
 */
public interface MetadataCallable {
	/*
	 * Should return the latest/updated {@link Metadata}
	 */
	Metadata call();
}
