/* Stand-in for the Baidu search SDK's SearchResult: the error code of a search's result. */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		/**
		 * Only two codes exist in this stub; the SDK's enum has more, such as RESULT_NOT_FOUND.
		 */
		NO_ERROR, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}
}
