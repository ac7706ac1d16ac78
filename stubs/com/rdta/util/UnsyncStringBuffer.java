package com.rdta.util;

/**
 * Stand-in for the com.rdta.util.UnsyncStringBuffer class, which no registry serves: an
 * unsynchronized string buffer, backed here by a {@link StringBuilder}. Only the members
 * this project calls.
 */
public class UnsyncStringBuffer {

	/** The characters appended so far. */
	private final StringBuilder m_builder;

	/**
	 * Constructs an empty buffer.
	 */
	public UnsyncStringBuffer() {
		m_builder = new StringBuilder();
	}

	/**
	 * Appends a character.
	 *
	 * @param c the character.
	 * @return this buffer.
	 */
	public UnsyncStringBuffer append(char c) {
		m_builder.append(c);
		return this;
	}

	/**
	 * Appends a string; null appends "null", as {@link StringBuilder} does.
	 *
	 * @param s the string.
	 * @return this buffer.
	 */
	public UnsyncStringBuffer append(String s) {
		m_builder.append(s);
		return this;
	}

	/**
	 * Returns the contents as a string.
	 *
	 * @return the contents.
	 */
	@Override
	public String toString() {
		return m_builder.toString();
	}
}
