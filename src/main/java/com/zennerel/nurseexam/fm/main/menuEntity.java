/*
 * One study menu item as fastjson fills it from the server, with each field name matching its JSON
 * key.
 */
package com.zennerel.nurseexam.fm.main;

/**
 * 学习菜单项，由getMenuList.do返回的data数组经fastjson解析而来
 */
public class menuEntity {
	private String menu_code;// 菜单编码，"0"为补位空白项
	private String menu_name;// 菜单名称
	private String children_menu_name;// 副标题
	private String type;// 菜单类型，决定图标
	private String is_hasd;// "1"为已开通

	public String getMenu_code() {
		return menu_code;
	}

	public void setMenu_code(String menu_code) {
		this.menu_code = menu_code;
	}

	public String getMenu_name() {
		return menu_name;
	}

	public void setMenu_name(String menu_name) {
		this.menu_name = menu_name;
	}

	public String getChildren_menu_name() {
		return children_menu_name;
	}

	public void setChildren_menu_name(String children_menu_name) {
		this.children_menu_name = children_menu_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * All values are kept as text, so a caller tests is_hasd against the string "1", not a number.
	 */
	public String getIs_hasd() {
		return is_hasd;
	}

	public void setIs_hasd(String is_hasd) {
		this.is_hasd = is_hasd;
	}
}
