/*
 * A bean that getParamPojo fills from request parameters through its setters. It covers a String,
 * an Integer array, a List of Long and a Double.
 */
package com.gardatia.dynamicweb.testapp;

import java.util.List;

/** Target of getParamPojo. */
public class Pojo {
	private String name;
	private Integer[] nums;
	private List<Long> ids;
	private Double rate;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Integer[] getNums() { return nums; }
	public void setNums(Integer[] nums) { this.nums = nums; }
	public List<Long> getIds() { return ids; }
	public void setIds(List<Long> ids) { this.ids = ids; }
	public Double getRate() { return rate; }
	public void setRate(Double rate) { this.rate = rate; }
}
