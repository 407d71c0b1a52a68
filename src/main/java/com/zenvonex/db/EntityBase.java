/*
 * A public field plus accessors, so code can set id directly or through setId.
 */
package com.zenvonex.db;

/**
 * Base of the entities kept through DbUtils. The field named "id" is the table's autoincrement
 * key; it is 0 until the entity has been saved.
 */
public class EntityBase {

	public int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
