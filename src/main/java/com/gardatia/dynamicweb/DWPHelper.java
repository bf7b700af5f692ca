/*
 * Maps plain model objects to database rows by reflection, reading and writing their private
 * scalar fields through get/set accessors (is for primitive booleans) whose names come from
 * nameOfGetterOrSetter. The sql* methods turn a model's values into insert, update and delete
 * statement text. all, findByPK, total and search run queries through a DBConnection and fill new
 * instances row by row with oneRsToObj, and paramsToModel fills a model from request parameters.
 * save chooses between insert and update, delegates to sqlInsert or sqlUpdate, and writes a
 * generated key back for auto-increment inserts. Shorter overloads default the table name to the
 * class simple name and the key column to "id".
 */
package com.gardatia.dynamicweb;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 动态网页编程辅助类，提供一系列通用的封装方法优化数据库操作等常用工作
 */
public class DWPHelper {
	/**
	 * Static and shared by every caller; when true, all, findByPK, total, search, delete and save
	 * print each statement to standard output before running it.
	 */
	public static boolean showSql = true;
	
	/**
	 * Needs a non-empty string, since substring(0, 1) throws on an empty one; "name" becomes
	 * "Name".
	 */
	private static String firstUpper(String str){
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}
	
	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubling each quote keeps a value inside its '...' literal, so O'Brien becomes O''Brien;
		// only String values pass through here, numeric values are appended as their toString
		// text.
		return value.replace("'", "''");
	}
	
	/**
	 * Keeps the name's case when it already starts uppercase or starts with a lowercase letter
	 * followed by an uppercase one, otherwise raises the first letter: "name" gives "getName",
	 * "URL" gives "getURL", "xCoord" gives "getxCoord", "a" gives "getA". An empty fieldName makes
	 * charAt(0) throw.
	 */
	private static String nameOfGetterOrSetter(String fieldName ,String prefix) {
		// first char is uppper ? follow the upper
		char c0 = fieldName.charAt(0);
		if(Character.isUpperCase(c0)) {
			return prefix + fieldName;
		}else{
			// has only one letter
			if(fieldName.length() == 1) {
				c0 = Character.toUpperCase(c0);
				return prefix + new String(new char[] { c0 });
			}else {	
				char c1 = fieldName.charAt(1);
				if(Character.isLowerCase(c0) && Character.isUpperCase(c1)){
					return prefix + fieldName;
				}else{
					return prefix + DWPHelper.firstUpper(fieldName);
				}
			}
		}
	}
	
	/**
	 * 字段名称对应的getter的函数名
	 * @param fieldName 字段名
	 * @return getter的函数名
	 */
	public static String nameOfGetter(String fieldName) {
		return DWPHelper.nameOfGetterOrSetter(fieldName, "get");
	}
	
	/**
	 * 字段名称对应的setter的函数名
	 * @param fieldName 字段名
	 * @return setter的函数名
	 */
	public static String nameOfSetter(String fieldName) {
		return DWPHelper.nameOfGetterOrSetter(fieldName, "set");
	}
	
	// 字段的getter, boolean字段也可以是isXxx
	private static Method getterOf(Object obj, Field fd) throws NoSuchMethodException {
		// getXxx is tried first for every type; only when it is missing and the field is primitive
		// boolean is isXxx tried, so a Boolean wrapper field still needs getXxx.
		try {
			return obj.getClass().getMethod(DWPHelper.nameOfGetter(fd.getName()));
		} catch (NoSuchMethodException e) {
			if (fd.getType() != boolean.class) {
				throw e;
			}
			return obj.getClass().getMethod(DWPHelper.nameOfGetterOrSetter(fd.getName(), "is"));
		}
	}
	
	/**
	 * 将一行ResultSet的记录复制到对应的类实例化对象当中
	 * @param <T> 对应的类
	 * @param rs 数据库中得到的一行记录数据
	 * @param obj 对应的类实例化对象
	 */
	public static <T> void  oneRsToObj(ResultSet rs, T obj)  {
		 // Each accepted field is read from the current row using the field name as column label,
		 // so the caller must have positioned rs on a row with next() first; rs itself is never
		 // advanced here.
		 try {
			Field[] allFields = obj.getClass().getDeclaredFields();
			for(Field fd : allFields) {
				int m = fd.getModifiers();
				// Passes only fields whose modifier set is exactly private, so private static,
				// private final and non-private fields are all skipped; every reflective method
				// below uses the same test.
				if(m != Modifier.PRIVATE) {
					continue;
				}
				Class<?> type = fd.getType();
				// Integer 由 ResultSet 的 getInt 读取
				String mtdNameOfRs = DWPHelper.nameOfGetter(type == Integer.class ? "int" : type.getSimpleName());
				Method mtdOfRs = null;
				try {
					// A field type with no ResultSet getter taking a column label makes getMethod
					// throw and the field is skipped without any output.
					mtdOfRs = ResultSet.class.getMethod(mtdNameOfRs, String.class);
				}catch(Exception e) {
					continue;
				}
				
				// 没有对应栏位或setter的字段被略过, 其余字段照常复制
				try {
					String mtdNameOfObj = DWPHelper.nameOfSetter(fd.getName());
					Method mtdOfObj = obj.getClass().getMethod(mtdNameOfObj, type);
					// The ResultSet getter's result goes straight to the setter, so an int or
					// Integer field receives getInt's value, and a SQL NULL arrives as 0 rather
					// than null.
					Object rst = mtdOfRs.invoke(rs, fd.getName());
					mtdOfObj.invoke(obj, rst);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Simple type names accepted by the SQL builders and paramsToModel; fields of any other type
	 * are left out of generated SQL and never set from parameters. oneRsToObj does not consult
	 * this list.
	 */
	private final static List<String> validDataTypes = Arrays.asList(
			 "String", 
			 "int", "Integer", 
			 "long", "Long", 
			 "double", "Double", 
			 "boolean", "Boolean", 
			 "float", "Float", 
			 "short", "Short", 
			 "byte", "Byte"
			);
	
	/**
	 * 拼接对应的类实例化对象的插入SQL语句字符串
	 * @param <T> 对应的类
	 * @param obj 对应的类实例化对象
	 * @param isAI 主键栏位是否自增
	 * @param pkFiled 主键栏位
	 * @param tableName 对应的数据表名称，为null时以类名称作为表名称 
	 * @return 对应的类实例化对象的插入SQL语句字符串
	 */
	public static <T> String sqlInsert(T obj, boolean isAI, String pkFiled, String tableName){
		try{
			String sql = "insert into ";
			
			// table name
			String tableNm = (tableName != null ? tableName : obj.getClass().getSimpleName());
			sql += tableNm;
			
			// get all fields
			Field[] allFields = obj.getClass().getDeclaredFields();
			
			// col name
			sql += "(";
			int counter = 0;
			// Column names are listed in this first pass and values in the second; both walk the
			// same field array with identical filters, so names and values stay aligned in order
			// and count.
			for(Field fd : allFields) {
				int m = fd.getModifiers();
				if(m != Modifier.PRIVATE) {
					continue;
				}
				String typeName = fd.getType().getSimpleName();
				if(!validDataTypes.contains(typeName)) {
					continue;
				}
				
				//  pkFiled is valid and it is Auto-increment
				if(isAI && pkFiled != null && !pkFiled.equals("") && fd.getName().equals(pkFiled)) {
					continue;
				}
				
				if(counter > 0) {
					sql += ",";
				}
				sql += fd.getName();
				counter++;
			}
			sql += ")";
			
			// values
			sql += " values(";
			counter = 0;
			for(Field fd : allFields) {
				int m = fd.getModifiers();
				if(m != Modifier.PRIVATE) {
					continue;
				}
				
				String typeName = fd.getType().getSimpleName();
				if(!validDataTypes.contains(typeName)) {
					continue;
				}
				
				//  pkFiled is valid and it is Auto-increment
				if(isAI && pkFiled != null && !pkFiled.equals("") && fd.getName().equals(pkFiled)) {
					continue;
				}
				
				if(counter > 0) {
					sql += ",";
				}
				
				// For a class Item with private int id and private String name set to Tom,
				// sqlInsert(obj) yields insert into Item(name) values('Tom').
				Method mtdOfObj = DWPHelper.getterOf(obj, fd);
				Object rst = mtdOfObj.invoke(obj);
				
				if(fd.getType().getSimpleName().equals("String")){
					// A null String is written as '' and a null numeric or boolean wrapper as 0;
					// booleans otherwise appear as true or false.
					String defaultValue = (rst != null? rst.toString() : "");
					sql += "'" + escapeSql(defaultValue) + "'"; 
				}else{
					String defaultValue = (rst != null? rst.toString() : "0");
					sql += defaultValue; 
				}
				counter++;
			}
			sql += ")";
			return sql;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 拼接对应的类实例化对象的插入SQL语句字符串
	 * @param <T> 对应的类
	 * @param obj 对应的类实例化对象
	 * @param isAI 主键栏位是否自增
	 * @param pkFiled 主键栏位
	 * @return 对应的类实例化对象的插入SQL语句字符串
	 */
	public static <T> String sqlInsert(T obj, boolean isAI, String pkFiled){
		return DWPHelper.sqlInsert(obj, isAI, pkFiled, null);
	}
	
	/**
	 * 拼接对应的类实例化对象的插入SQL语句字符串，主键即id栏位，且为自增栏位时使用
	 * @param <T> 对应的类
	 * @param obj 对应的类实例化对象
	 * @return 对应的类实例化对象的插入SQL语句字符串
	 */
	public static <T> String sqlInsert(T obj){
		return DWPHelper.sqlInsert(obj, true, "id", null);
	}
	
	/**
	 * 拼接对应的类实例化对象的更新SQL语句字符串
	 * @param <T> 对应的类
	 * @param obj 对应的类实例化对象
	 * @param pkFiled 主键栏位
	 * @param tableName 对应的数据表名称，为null时以类名称作为表名称
	 * @return 对应的类实例化对象的更新SQL语句字符串
	 */
	public static <T> String sqlUpdate(T obj, String pkFiled, String tableName){
		// Non-key fields become name=value pairs after set, while the key field is remembered and
		// supplies the where clause: Item with id 5 and name Tom gives update Item set name='Tom'
		// where id=5.
		if(pkFiled == null || pkFiled.equals("")) {
			return null;
		}
		
		try {
			String tableNm = (tableName != null ? tableName : obj.getClass().getSimpleName());
			String sql = "update " + tableNm + " set ";
			
			Field[] allFields = obj.getClass().getDeclaredFields();
			int counter = 0;
			Field pk = null;
			for(Field fd : allFields) {
				int m = fd.getModifiers();
				if(m != Modifier.PRIVATE) {
					continue;
				}
				String typeName = fd.getType().getSimpleName();
				if(!validDataTypes.contains(typeName)) {
					continue;
				}
				if(fd.getName().equals(pkFiled)) {
					pk = fd;
				}else{
					
					if(counter > 0) {
						sql += ",";
					}
					
					Method mtdOfObj = DWPHelper.getterOf(obj, fd);
					Object rst = mtdOfObj.invoke(obj);
					
					if(fd.getType().getSimpleName().equals("String")){
						String defaultValue = (rst != null? rst.toString() : "");
						sql += fd.getName() + "='" + escapeSql(defaultValue) + "'";
					}else{
						String defaultValue = (rst != null? rst.toString() : "0");
						sql += fd.getName() + "=" + defaultValue; 
					}
					counter++;
				}
			}
			
			// pkFiled is no exist
			if(pk == null) {
				return null;
			}
			
			String mtdName = DWPHelper.nameOfGetter(pk.getName());
			// The key value is read through getXxx only, without the isXxx fallback used for the
			// other fields.
			Method mtdOfObj = obj.getClass().getMethod(mtdName);
			Object rst = mtdOfObj.invoke(obj);
			
			if(pk.getType().getSimpleName().equals("String")){
				String defaultValue = (rst != null? rst.toString() : "");
				sql += " where " + pk.getName() + "='" + escapeSql(defaultValue) + "'";
			}else{
				String defaultValue = (rst != null? rst.toString() : "0");
				sql += " where " + pk.getName() + "=" + defaultValue; 
			}
			return sql;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 拼接对应的类实例化对象的更新SQL语句字符串
	 * @param <T> 对应的类
	 * @param obj 对应的类实例化对象
	 * @param pkFiled 主键栏位
	 * @return 对应的类实例化对象的更新SQL语句字符串
	 */
	public static <T> String sqlUpdate(T obj, String pkFiled) {
		return DWPHelper.sqlUpdate(obj, pkFiled, null);
	}
	
	/**
	 * 拼接对应的类实例化对象的更新SQL语句字符串，主键即id栏位时使用	
	 * @param <T> 对应的类
	 * @param obj 对应的类实例化对象
	 * @return 对应的类实例化对象的更新SQL语句字符串
	 */
	public static <T> String sqlUpdate(T obj) {
		return DWPHelper.sqlUpdate(obj, "id", null);
	}
	
	/**
	 * 拼接对应的类实例化对象的删除SQL语句字符串
	 * @param <T> 对应的类
	 * @param obj 对应的类实例化对象
	 * @param pkFiled 主键栏位
	 * @param tableName 对应的数据表名称，为null时以类名称作为表名称
	 * @return 对应的类实例化对象的删除SQL语句字符串
	 */
	public static <T> String sqlDelete(T obj, String pkFiled, String tableName){
		if(pkFiled == null || pkFiled.equals("")) {
			return null;
		}
		
		try {
			// The key field is looked up by name without the private or type filters;
			// getDeclaredField throws NoSuchFieldException when it is absent, and the catch below
			// turns that into null. Item with id 5 gives delete from Item where id=5.
			Field pk = obj.getClass().getDeclaredField(pkFiled);
			if(pk == null) {
				return null;
			}
			
			String tableNm = (tableName != null ? tableName : obj.getClass().getSimpleName());
			String sql = "delete from " + tableNm;
			
			String mtdName = DWPHelper.nameOfGetter(pk.getName());
			Method mtdOfObj = obj.getClass().getMethod(mtdName);
			Object rst = mtdOfObj.invoke(obj);
			
			if(pk.getType().getSimpleName().equals("String")){
				String defaultValue = (rst != null? rst.toString() : "");
				sql += " where " + pk.getName() + "='" + escapeSql(defaultValue) + "'";
			}else{
				String defaultValue = (rst != null? rst.toString() : "0");
				sql += " where " + pk.getName() + "=" + defaultValue; 
			}
			return sql;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 拼接对应的类实例化对象的删除SQL语句字符串
	 * @param <T> 对应的类
	 * @param obj 对应的类实例化对象
	 * @param pkFiled 主键栏位
	 * @return 对应的类实例化对象的删除SQL语句字符串
	 */
	public static <T> String sqlDelete(T obj, String pkFiled){
		return DWPHelper.sqlDelete(obj, pkFiled, null);
	}
	
	/**
	 * 拼接对应的类实例化对象的删除SQL语句字符串
	 * @param <T> 对应的类
	 * @param obj 对应的类实例化对象
	 * @return 对应的类实例化对象的删除SQL语句字符串
	 */
	public static <T> String sqlDelete(T obj){
		return DWPHelper.sqlDelete(obj, "id", null);
	}
	
	/**
	 * 将HttpServletRequest中的请求参数复制到对应的类实例化对象当中
	 * @param <T> 对应的类
	 * @param request HttpServletRequest请求
	 * @param model 对应的类实例化对象
	 */
	public static <T> void paramsToModel(HttpServletRequest request, T model){
		try{
			// The servlet API applies this encoding only if no parameter has been read yet, so
			// this method must run before other code reads request parameters.
			request.setCharacterEncoding("utf-8");
			Field[] allFields = model.getClass().getDeclaredFields();
			for(Field fd : allFields) {
				int m = fd.getModifiers();
				if(m != Modifier.PRIVATE) {
					continue;
				}
				
				String typeName = fd.getType().getSimpleName();
				
				if(!DWPHelper.validDataTypes.contains(typeName)) {
					continue;
				}
				
				// An absent parameter leaves the field as it is; an empty value is present and is
				// parsed, so for a numeric field parseInt("") throws and the catch below skips
				// that field.
				if(request.getParameter(fd.getName()) == null) {
					continue;
				}
				
				String value = request.getParameter(fd.getName());
				
				// 值无法转换的字段被略过, 其余字段照常复制
				try {
					String mtdNameOfObj = DWPHelper.nameOfSetter(fd.getName());
					// The setter is looked up with the field's exact type, and invoke unboxes the
					// parsed value for primitive parameters.
					Method mtdOfObj = model.getClass().getMethod(mtdNameOfObj, fd.getType());
					if(typeName.equals("String")) {
						mtdOfObj.invoke(model, value);
					}else if(typeName.equals("int") || typeName.equals("Integer")) {
						mtdOfObj.invoke(model, Integer.parseInt(value));
					}else if(typeName.equals("long") || typeName.equals("Long")) {
						mtdOfObj.invoke(model, Long.parseLong(value));
					}else if(typeName.equals("double") || typeName.equals("Double")) {
						mtdOfObj.invoke(model, Double.parseDouble(value));
					}else if(typeName.equals("float") || typeName.equals("Float")) {
						mtdOfObj.invoke(model, Float.parseFloat(value));
					}else if(typeName.equals("boolean") || typeName.equals("Boolean")) {
						// Any value other than true, in any letter case, parses to false, so "on"
						// or "1" sets false.
						mtdOfObj.invoke(model, Boolean.parseBoolean(value));
					}else if(typeName.equals("short") || typeName.equals("Short")) {
						mtdOfObj.invoke(model, Short.parseShort(value));
					}else if(typeName.equals("byte") || typeName.equals("Byte")) {
						mtdOfObj.invoke(model, Byte.parseByte(value));
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从数据库中获取对应数据表的全部记录
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param cls 对应的类
	 * @param tableName 对应的数据表名称，为null时以类名称作为表名称
	 * @return List（对应的类）
	 * @throws Exception
	 */
	public static <T> List<T> all(DBConnection conn, Class<T> cls, String tableName) throws Exception {
		List<T> list = new ArrayList<T>();
		String tableNm = (tableName != null ? tableName : cls.getSimpleName());
		String sql = "select * from " + tableNm;
		if(DWPHelper.showSql) {
			System.out.println("sql->" + sql);
		}
		ResultSet rs = conn.query(sql);
		while(rs.next()) {
			// cls.newInstance needs an accessible no-argument constructor; one new instance is
			// made and filled per row.
			T obj = cls.newInstance();
			oneRsToObj(rs, obj);
			list.add(obj);
		}
		rs.close();
		return list;
	}
	
	/**
	 * 从数据库中获取对应数据表的全部记录
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param cls 对应的类
	 * @return List（对应的类）
	 * @throws Exception
	 */
	public static <T> List<T> all(DBConnection conn, Class<T> cls) throws Exception {
		return  all(conn, cls, null);
	}
	
	/**
	 * 从数据库中获取对应数据表按照主键值查询到的某一条记录（唯一一条）
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param cls 对应的类
	 * @param pkValue 主键值
	 * @param pkName 主键栏位
	 * @param tableName 对应的数据表名称，为null时以类名称作为表名称
	 * @return 对应的类实例化对象
	 * @throws Exception
	 */
	public static <T> T findByPK(DBConnection conn,  Class<T> cls, Object pkValue, String pkName, String tableName)  throws Exception {
		if(pkValue == null) {
			return null;
		}
		
		String tableNm = (tableName != null ? tableName : cls.getSimpleName());
		// A null pkName selects the id column; a name with no declared field makes
		// getDeclaredField throw NoSuchFieldException to the caller.
		String pkNm = (pkName != null? pkName : "id");
				
		Field pkField = cls.getDeclaredField(pkNm);
		if(pkField == null) {
			return null;
		}
		String sql = "select * from " + tableNm + " where " + pkNm + "=?";
		
		if(DWPHelper.showSql) {
			System.out.println("sql->" + sql);
		}
		
		PreparedStatement preparedStatement = conn.getConnection().prepareStatement(sql);
		try {
			// A String key field is bound with setString; a String value for a non-String key is
			// trimmed and converted to BigDecimal, so " 42 " binds as 42 and a non-numeric string
			// throws NumberFormatException; any other value is bound as it is.
			if(pkField.getType().getSimpleName().equals("String")) {
				preparedStatement.setString(1, pkValue.toString());
			}else if(pkValue instanceof String) {
				preparedStatement.setObject(1, new java.math.BigDecimal(((String) pkValue).trim()));
			}else {
				preparedStatement.setObject(1, pkValue);
			}
			
			ResultSet rs = preparedStatement.executeQuery();
			T obj = null;
			// Only the first matching row is read; no match returns null.
			if(rs.next()) {
				obj = cls.newInstance();
				oneRsToObj(rs, obj);
			}
			
			rs.close();
			return obj;
		} finally {
			// The finally block closes the statement even when binding or the query throws.
			preparedStatement.close();
		}
	}
	
	/**
	 * 从数据库中获取对应数据表按照主键值查询到的某一条记录（唯一一条）
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param cls 对应的类
	 * @param pkValue 主键值
	 * @param pkName 主键栏位
	 * @return 对应的类实例化对象
	 * @throws Exception
	 */
	public static <T>  T findByPK(DBConnection conn, Class<T> cls, Object pkValue, String pkName) throws Exception {
		return DWPHelper.findByPK(conn, cls, pkValue, pkName, null);
	}
	
	/**
	 * 从数据库中获取对应数据表按照主键值查询到的某一条记录（唯一一条）
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param cls 对应的类
	 * @param pkValue 主键值
	 * @return 对应的类实例化对象
	 * @throws Exception
	 */
	public static <T> T findByPK(DBConnection conn, Class<T> cls, Object pkValue)  throws Exception {
		return DWPHelper.findByPK(conn, cls, pkValue, null, null);
	}
	
	/**
	 * 获取数据库中对应数据表查询后的总数
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param cls 对应的类
	 * @param andWhere 附加where条件
	 * @param tableName 对应的数据表名称，为null时以类名称作为表名称
	 * @return 总数
	 * @throws Exception
	 */
	public static <T> int total(DBConnection conn, Class<T> cls, String andWhere, String tableName) throws Exception {
		int total = 0;
		String tableNm = (tableName != null ? tableName : cls.getSimpleName());
		String sql = "select count(*) from " + tableNm;
		
		// The condition is appended after "where 1=1 ", so it must begin with a connective:
		// andWhere "and age>18" gives select count(*) from Item where 1=1 and age>18.
		if(andWhere != null && !andWhere.equals("")) {
			sql += " where 1=1 " + andWhere;
		}
		
		if(DWPHelper.showSql) {
			System.out.println("sql->" + sql);
		}
		
		ResultSet rs = conn.query(sql);
		if(rs.next()) {
			// count(*) is read from column 1; if no row comes back, 0 is returned.
			total = rs.getInt(1);
		}
		rs.close();
		return total;
	}
	
	/**
	 * 获取数据库中对应数据表查询后的总数
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param cls 对应的类
	 * @param andWhere 附加where条件
	 * @return 总数
	 * @throws Exception
	 */
	public static <T> int total(DBConnection conn,  Class<T> cls, String andWhere) throws Exception {
		return DWPHelper.total(conn, cls, andWhere, null);
	}
	
	/**
	 * 从数据库中获取对应数据表查询协同分页获取结果集
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param cls 对应的类
	 * @param andWhere 附加where条件
	 * @param orderBy order排序部分
	 * @param page 页码
	 * @param pagesize 每页记录数目
	 * @param tableName 对应的数据表名称，为null时以类名称作为表名称
	 * @return List（对应的类）
	 * @throws Exception
	 */
	public static <T> List<T> search(DBConnection conn, Class<T> cls, String andWhere, String orderBy, int page, int pagesize, String tableName) throws Exception {
		List<T> list = new ArrayList<T>();
		String tableNm = (tableName != null ? tableName : cls.getSimpleName());
		String sql = "select * from " + tableNm;
		if(andWhere != null && !andWhere.equals("")) {
			sql +=  " where 1=1 " + andWhere;
		}
		if(orderBy != null && !orderBy.equals("")) {
			sql += " order by " + orderBy;
		}
		
		// Pages are 1-based: page 3 with pagesize 10 gives limit 10 offset 20. If page or pagesize
		// is 0 or less, no limit is added and every matching row is returned.
		if(page > 0 && pagesize > 0) {
			int start = (page-1) * pagesize;
			if(start < 0) {
				start = 0;
			}
			sql += " limit " + pagesize + " offset " + start;
		}
		
		if(DWPHelper.showSql) {
			System.out.println("sql->" + sql);
		}
		ResultSet rs = conn.query(sql);
		
		while(rs.next()) {
			 T obj = cls.newInstance();
			 oneRsToObj(rs, obj);
			 list.add(obj);
		}
		rs.close();
		return list;
	}
	
	/**
	 * 从数据库中获取对应数据表查询协同分页获取结果集
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param cls 对应的类
	 * @param andWhere 附加where条件
	 * @param orderBy order排序部分
	 * @param page 页码
	 * @param pagesize 每页记录数目
	 * @return List（对应的类）
	 * @throws Exception
	 */
	public static <T> List<T> search(DBConnection conn, Class<T> cls, String andWhere, String orderBy, int page, int pagesize) throws Exception {
		return DWPHelper.search(conn, cls, andWhere, orderBy, page, pagesize, null);
	}
	
	/**
	 * 从数据库中获取对应数据表按照主键值删除使用
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param obj 对应的类实例化对象
	 * @param pkField 主键栏位
	 * @param tableName 对应的数据表名称，为null时以类名称作为表名称
	 * @return 返回成功与否
	 * @throws Exception
	 */
	public static <T> boolean delete(DBConnection conn, T obj, String pkField, String tableName) throws Exception {
		// Returns false when no statement could be built or when no row was affected.
		String sql = DWPHelper.sqlDelete(obj, pkField, tableName);
		if(sql == null) {
			return false;
		}
		if(DWPHelper.showSql) {
			System.out.println("sql->" + sql);
		}
		if(conn.update(sql) > 0) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 从数据库中获取对应数据表按照主键值删除使用
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param obj 对应的类实例化对象
	 * @param pkField 主键栏位
	 * @return 返回成功与否
	 * @throws Exception
	 */
	public static <T> boolean delete(DBConnection conn, T obj, String pkField) throws Exception {
		return DWPHelper.delete(conn, obj, pkField, null);
	}
	
	/**
	 * 从数据库中获取对应数据表按照主键值删除使用
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param obj 对应的类实例化对象
	 * @return 返回成功与否
	 * @throws Exception
	 */
	public static <T> boolean delete(DBConnection conn, T obj) throws Exception {
		return DWPHelper.delete(conn, obj, "id", null);
	}
	
	/**
	 * 从数据库中获取对应数据表按照主键值保存使用
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param obj 对应的类实例化对象
	 * @param pkField 主键栏位
	 * @param isAI 主键栏位是否自增
	 * @param tableName 对应的数据表名称，为null以类名称作为表名称
	 * @return 对应的类实例化对象
	 * @throws Exception
	 */
	public static <T> T save(DBConnection conn, T obj, String pkField, boolean isAI, String tableName) throws Exception {
		if(pkField == null || pkField.equals("")) {
			return null;
		}
		
		// A missing key field makes getDeclaredField throw NoSuchFieldException out of save.
		Field pk = obj.getClass().getDeclaredField(pkField);
		if(pk == null) {
			return null;
		}
		
		boolean isInsert = false;

		String mtdName = DWPHelper.nameOfGetter(pk.getName());
		Method mtdOfObj = obj.getClass().getMethod(mtdName);
		Object rst = mtdOfObj.invoke(obj);
		
		// 自增主键为null时按新记录插入
		if(rst == null && !isAI) {
			return null;
		}
		
		if(isAI) {
			// For an auto-increment key the value must be numeric, because it is cast to Number; a
			// null, zero or negative key means insert and a positive key means update, so id 0
			// inserts and id 7 updates.
			long value = (rst == null ? 0 : ((Number) rst).longValue());
			isInsert = (value <= 0);
		}else {		
			Class<T> clsT  = (Class<T>) obj.getClass();
			// For other keys the table is queried by key value: an existing row leads to an
			// update, no row to an insert that includes the key column.
			T other =  findByPK(conn, clsT, rst, pkField, tableName);
			isInsert = (other == null);
		}
		
		String sql = null;
		if(isInsert) {
			sql = sqlInsert(obj, isAI, pkField, tableName);
		}else {
			sql = sqlUpdate(obj, pkField, tableName);
		}
		if(sql == null) {
			return null;
		}
		if(DWPHelper.showSql) {
			System.out.println("sql->" + sql);
		}
		
		// Only auto-increment inserts ask for generated keys; the first one is written back
		// through the key setter when positive and obj is returned. Any other key type, or no
		// positive generated key, returns null after executeUpdate has already run.
		if(isInsert && isAI) {
			PreparedStatement preparedStatement = conn.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			try {
				preparedStatement.executeUpdate();
				ResultSet rs = preparedStatement.getGeneratedKeys();
			
				String pkType = pk.getType().getSimpleName();
			
				if(pkType.equals("int") || pkType.equals("Integer")) {
					int newId = 0;
					if (rs.next() ) {
						newId = rs.getInt(1);
					}
					rs.close();
					if(newId > 0) {
			        	Method mtdPkSetter = obj.getClass().getMethod(nameOfSetter(pk.getName()), pk.getType());
						mtdPkSetter.invoke(obj, newId);
						return obj;
			        }
				}else if(pkType.equals("long") || pkType.equals("Long")) {
					long newId = 0;
					if (rs.next() ) {
						newId = rs.getLong(1);
					}
					rs.close();
					if(newId > 0) {
			        	Method mtdPkSetter = obj.getClass().getMethod(nameOfSetter(pk.getName()), pk.getType());
						mtdPkSetter.invoke(obj, newId);
						return obj;
			        }
				}
			
				return null;
			} finally {
				preparedStatement.close();
			}
		}else {
			// Updates and inserts without auto-increment return obj unchanged when at least one
			// row was affected, otherwise null.
			return (conn.update(sql) > 0? obj : null);
		}
	}
	
	/**
	 * 从数据库中获取对应数据表按照主键值保存使用
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param obj 对应的类实例化对象
	 * @param pkField 主键栏位
	 * @param isAI 主键栏位是否自增
	 * @return 对应的类实例化对象
	 * @throws Exception
	 */
	public static <T>  T save(DBConnection conn, T obj, String pkField, boolean isAI) throws Exception {
		return DWPHelper.save(conn, obj, pkField, isAI, null);
	}
	
	/**
	 * 从数据库中获取对应数据表按照主键值保存使用
	 * @param <T> 对应的类
	 * @param conn 已经打开连接的数据库通道
	 * @param obj 对应的类实例化对象
	 * @return 对应的类实例化对象
	 * @throws Exception
	 */
	public static <T> T save(DBConnection conn, T obj) throws Exception {
		// Assumes an auto-increment id key and the class simple name as table name.
		return DWPHelper.save(conn, obj, "id", true, null);
	}
}
