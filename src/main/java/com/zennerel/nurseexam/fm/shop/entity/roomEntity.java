package com.zennerel.nurseexam.fm.shop.entity;

/**
 * 网络试卷卡商品，字段与考试图书商品相同，字段名与服务端JSON键一致
 */
public class roomEntity extends bookEntity {
}
