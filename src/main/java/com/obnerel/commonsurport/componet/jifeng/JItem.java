/*
 * Mutable holder for an item id with its score and free values.
 */
package com.obnerel.commonsurport.componet.jifeng;

public class JItem {
	public int itemID;
	public int score;
	public int free;

}
