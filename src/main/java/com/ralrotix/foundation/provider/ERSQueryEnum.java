package com.ralrotix.foundation.provider;

/**
 * What an ERSQueryRequest does on the ers providers.
 */
public enum ERSQueryEnum {
	DB_QUERY, DB_INSERT, DB_DELETE
}
