package com.gardatia.dynamicweb.testapp;

/** Model of table Item; its fields follow each getter and setter naming rule. */
public class Item {
	private Integer id;
	private String name;
	private int x;
	private String eMail;
	private String Code;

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
}
