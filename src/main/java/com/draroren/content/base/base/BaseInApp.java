package com.draroren.content.base.base;

public class BaseInApp {
}
