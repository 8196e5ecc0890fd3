package com.selsavan.adapter;

/**
 * 用户主页列表适配器。UserHomeActivity只声明了该类型的字段，没有创建或调用它
 */
public class UserHomeAdapter {
}
