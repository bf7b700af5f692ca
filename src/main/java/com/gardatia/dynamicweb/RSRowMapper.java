package com.gardatia.dynamicweb;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 查询结果集行映射接口
 * 
 * @param <T>
 */
public interface RSRowMapper<T> {
	/**
	 * 把当前行结果(rs)映射给对象
	 * 当前游标指针不受此方法影响,在此方法结束后,会 {@link ResultSet#next()} 一次
	 * 
	 * @param rs ResultSet
	 * @param rowNum 当前行索引
	 * @return **对象
	 * @throws SQLException
	 */
	T mapping(ResultSet rs, int rowNum) throws SQLException;
}
