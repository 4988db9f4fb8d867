package com.bravovio.web;

/**
 * How a paged result asks for its next page: by page number, or by the largest id seen so far.
 */
public enum PagingMode {
    NONE,
    PAGING,
    MAX_ID
}
