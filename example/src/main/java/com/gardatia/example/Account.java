/*
 * Bean for the Account table that ExampleInitor creates: each private field matches one column of
 * that table (id, name, email) and is read and written through its public getter and setter.
 */
package com.gardatia.example;

/**
 * Model of table Account: one private field a column.
 */
public class Account {
	/**
	 * Zero until a save stores the row, after which it holds the auto-increment key;
	 * AccountProcessor.delete sets only this field to name the row to remove.
	 */
	private int id;
	private String name;
	private String email;

	/** @return the auto-increment id */
	public int getId() {
		return id;
	}

	/** @param id the auto-increment id */
	public void setId(int id) {
		this.id = id;
	}

	/** @return the account name */
	public String getName() {
		return name;
	}

	/** @param name the account name */
	public void setName(String name) {
		this.name = name;
	}

	/** @return the e-mail address */
	public String getEmail() {
		return email;
	}

	/** @param email the e-mail address */
	public void setEmail(String email) {
		this.email = email;
	}
}
