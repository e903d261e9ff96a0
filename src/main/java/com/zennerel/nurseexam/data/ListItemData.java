/*
 * Data holder with a single private title field.
 */
package com.zennerel.nurseexam.data;

public class ListItemData {

	private String title;
}
