/*
 * Mutable holder for a category id with its score and free values.
 */
package com.obnerel.commonsurport.componet.jifeng;

public class JCategory {
	public int cateID;
	public int score;
	public int free;
}
