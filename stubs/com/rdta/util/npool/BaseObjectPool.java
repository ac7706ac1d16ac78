package com.rdta.util.npool;

import com.rdta.error.PoolException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the com.rdta.util.npool.BaseObjectPool class, which no registry serves: an
 * abstract pool of contents that a subclass creates, validates, resets and expires. Only the
 * members this project calls. Every public operation is synchronized, whatever the flag given
 * to the constructor; the minimum capacity is only recorded, no contents are created ahead.
 */
public abstract class BaseObjectPool {

	/** Error code thrown by {@link #checkout()} on a closed pool. */
	public static final String CODE_POOL_CLOSED = "2002";

	/** Error code thrown by {@link #checkout()} when the maximum capacity is reached. */
	public static final String CODE_POOL_EXHAUSTED = "2003";

	/** Whether the caller asked for a thread-safe pool (recorded only). */
	private final boolean m_isSynchronized;

	/** Contents waiting to be checked out, oldest first. */
	private final ArrayDeque<Object> m_idle;

	/** Contents checked out and not yet checked in, compared by identity. */
	private final Set<Object> m_checkedOut;

	/** Whether the pool is closed; true until {@link #setIsPoolClosed(boolean)} opens it. */
	private boolean m_isClosed;

	/** The minimum capacity (recorded only). */
	private int m_minimumCapacity;

	/** The most contents, idle plus checked out, the pool holds at once. */
	private int m_maximumCapacity;

	/** Where exceptions met while expiring are reported; may be null. */
	private PoolLoggingContext m_loggingContext;

	/**
	 * Constructs a closed, empty pool.
	 *
	 * @param isSynchronized whether the pool should be thread-safe.
	 */
	protected BaseObjectPool(boolean isSynchronized) {
		m_isSynchronized = isSynchronized;
		m_idle = new ArrayDeque<Object>();
		m_checkedOut = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		m_isClosed = true;
		m_minimumCapacity = 0;
		m_maximumCapacity = Integer.MAX_VALUE;
	}

	/** @return true if the pool is closed. */
	public synchronized boolean isClosed() {
		return m_isClosed;
	}

	/** @param isClosed whether the pool is closed. */
	public synchronized void setIsPoolClosed(boolean isClosed) {
		m_isClosed = isClosed;
	}

	/** @param minimumCapacity the minimum capacity (recorded only). */
	public synchronized void setMinimumCapacity(int minimumCapacity) {
		m_minimumCapacity = minimumCapacity;
	}

	/** @param maximumCapacity the most contents, idle plus checked out, held at once. */
	public synchronized void setMaximumCapacity(int maximumCapacity) {
		m_maximumCapacity = maximumCapacity;
	}

	/** @param loggingContext where exceptions met while expiring are reported. */
	public synchronized void setPoolLoggingContext(PoolLoggingContext loggingContext) {
		m_loggingContext = loggingContext;
	}

	/**
	 * Checks out an idle content that passes validation, expiring and dropping those that do
	 * not; if none is left, creates a new content while under the maximum capacity.
	 *
	 * @return the content.
	 * @throws PoolException if the pool is closed, the maximum capacity is reached, or
	 *         {@link #createContent()} fails.
	 */
	public synchronized Object checkout() throws PoolException {
		if (m_isClosed) {
			throw new PoolException(CODE_POOL_CLOSED, "The pool is closed.");
		}
		Object content;
		while ((content = m_idle.pollFirst()) != null) {
			if (validateContent(content)) {
				m_checkedOut.add(content);
				return content;
			}
			expire(content);
		}
		if (m_checkedOut.size() >= m_maximumCapacity) {
			throw new PoolException(CODE_POOL_EXHAUSTED,
					"The pool has reached its maximum capacity of " + m_maximumCapacity + ".");
		}
		content = createContent();
		m_checkedOut.add(content);
		return content;
	}

	/**
	 * Checks a content back in. It is reset and becomes idle; if the reset throws, or the pool
	 * is closed, it is expired and dropped instead. A null content is ignored.
	 *
	 * @param content the content.
	 * @throws PoolException if expiring a content whose reset failed throws.
	 */
	public synchronized void checkin(Object content) throws PoolException {
		if (content == null) {
			return;
		}
		m_checkedOut.remove(content);
		if (m_isClosed) {
			expireContent(content);
			return;
		}
		try {
			resetContent(content);
		}
		catch (PoolException e) {
			expireContent(content);
			return;
		}
		m_idle.addLast(content);
	}

	/**
	 * Expires every content, checked out or idle, empties the pool and marks it closed.
	 * Exceptions from {@link #expireContent(Object)} are reported to the logging context.
	 *
	 * @throws PoolException never in this stand-in; declared for callers.
	 */
	public synchronized void closeall() throws PoolException {
		List<Object> all = new ArrayList<Object>(m_checkedOut);
		all.addAll(m_idle);
		m_checkedOut.clear();
		m_idle.clear();
		m_isClosed = true;
		for (Object content : all) {
			expire(content);
		}
	}

	/**
	 * Expires a content, reporting any exception to the logging context.
	 *
	 * @param content the content.
	 */
	private void expire(Object content) {
		try {
			expireContent(content);
		}
		catch (PoolException e) {
			if (m_loggingContext != null) {
				m_loggingContext.logException(this, e);
			}
		}
	}

	/**
	 * Creates a new content.
	 *
	 * @return the content.
	 * @throws PoolException if it cannot be created.
	 */
	protected abstract Object createContent() throws PoolException;

	/**
	 * Checks whether an idle content may still be handed out.
	 *
	 * @param content the content.
	 * @return true if it is usable.
	 */
	protected abstract boolean validateContent(Object content);

	/**
	 * Resets a content before it becomes idle.
	 *
	 * @param content the content.
	 * @throws PoolException if it cannot be reset; it is then expired.
	 */
	protected abstract void resetContent(Object content) throws PoolException;

	/**
	 * Expires a content so it is not used again.
	 *
	 * @param content the content.
	 * @throws PoolException if expiring fails.
	 */
	protected abstract void expireContent(Object content) throws PoolException;
}
