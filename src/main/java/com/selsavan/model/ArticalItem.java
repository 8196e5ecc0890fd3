package com.selsavan.model;

/**
 * 文章详情中的一项
 */
public class ArticalItem {
}
