/*
 * Single-method contract that turns raw string content into a value of type T.
 */
package com.obneza.news.data.parser;

/**
 * 数据解析接口
 */
public interface IParser<T> {

    T parse(String content);
}
