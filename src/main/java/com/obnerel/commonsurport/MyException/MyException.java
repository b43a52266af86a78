package com.obnerel.commonsurport.MyException;

/**
 * Checked exception of the support library (e.g. a failed table setup).
 */
public class MyException extends Exception {

	/**
	 * A fixed version id keeps serialized forms compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	public MyException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
