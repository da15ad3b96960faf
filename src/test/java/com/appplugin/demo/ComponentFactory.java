package com.appplugin.demo;

/** Test data: the factory of a small native plugin, found by the client by its package name. */
public class ComponentFactory {

	public Object createComponent(String type) {
		return new LabelComponent();
	}
}
