package com.dorvafen.sdk.view;

/**
 * 网页调用的 JavaScript 对象的基类
 */
public class BaseJsObject {
}
