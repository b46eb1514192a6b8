package com.meizu.flyme.internet.orm;

/**
 * Per-field column settings read from the Column annotation by Util.fieldMap; TableHelper turns
 * them into a column definition.
 */
class ColumnValue {
	public String name;			//字段名
	public boolean notNull;		//是否非空
	public boolean primaryKey;	//是否是主键
	public boolean unique;		//是否唯一
	public String foreignKey;	//外键
	public String check;		//检测值
	public String defaultValue;	//默认值
}
