package com.mibelix.reading.model;

/**
 * 分享解锁绘本 (Api.BOOK_UNLOCK); only the code is read.
 */
public class BookUnlockModel extends BaseModel {
}
