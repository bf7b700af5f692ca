/*
 * A bean filled by loadParamsToObj, whose columns match the Item table TestInitor creates. It
 * covers awkward naming: eMail with geteMail and seteMail, a capitalised Code field behind
 * getCode, a boolean read through isActive, and checked with only a setter.
 */
package com.gardatia.dynamicweb.testapp;

import java.util.Date;

/** Model of table Item; its fields follow each getter and setter naming rule. */
public class Item {
	/**
	 * Integer rather than int, so an empty id parameter leaves it null instead of 0.
	 */
	private Integer id;
	/** Not a column of table Item. */
	private Date checked;
	private String name;
	private int x;
	private String eMail;
	private String Code;
	private boolean active;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getX() { return x; }
	public void setX(int x) { this.x = x; }
	public String geteMail() { return eMail; }
	public void seteMail(String eMail) { this.eMail = eMail; }
	public String getCode() { return Code; }
	public void setCode(String code) { this.Code = code; }
	public void setChecked(Date checked) { this.checked = checked; }
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
}
