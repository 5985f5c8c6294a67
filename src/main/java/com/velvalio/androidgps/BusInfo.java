/*
 * Immutable node whose fields are set once in the constructor; parentId is stored, but this class
 * has no getter for it.
 */
package com.velvalio.androidgps;

/**
 * 车辆列表的一个节点：公司(类型"0")、分组(类型"1")或车辆(类型"99")，level为缩进层级
 */
final class BusInfo {
	private final String id;
	private final String name;
	private final String parentId;
	private final String type;
	private final int level;

	BusInfo(String id, String name, String parentId, String type, int level) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
		this.type = type;
		this.level = level;
	}

	final String getId() {
		return id;
	}

	final String getName() {
		return name;
	}

	final String getType() {
		return type;
	}

	final int getLevel() {
		return level;
	}
}
