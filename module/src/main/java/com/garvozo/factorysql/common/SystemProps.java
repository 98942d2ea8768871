package com.garvozo.factorysql.common;

import java.util.List;

/**
 * Module-wide settings that the host's system properties registry can set. Each reads its default
 * until a value is set.
 */
public class SystemProps {

	public static final Prop<Integer> MAX_THREADS = new Prop<Integer>("MAX_THREADS", 5);
	public static final Prop<Boolean> PREVENT_GROUP_EXEC = new Prop<Boolean>("PREVENT_GROUP_EXEC", false);

	private static final SystemProps INSTANCE = new SystemProps();

	public static SystemProps get() {
		return INSTANCE;
	}

	public List<Prop<?>> getProps() {
		return List.of(MAX_THREADS, PREVENT_GROUP_EXEC);
	}

	public static class Prop<T> {
		private final String name;
		private final T defaultValue;
		private volatile T value;

		Prop(String name, T defaultValue) {
			this.name = name;
			this.defaultValue = defaultValue;
		}

		public String getName() {
			return name;
		}

		public T getValue() {
			return value == null ? defaultValue : value;
		}

		public void setValue(T value) {
			this.value = value;
		}
	}
}
