/*
 * A bounded blocking queue shared by threads: increase adds an item, waiting while m_maxSize items
 * are held, and decrease removes the oldest item, waiting while the queue is empty. Every method
 * locks the same monitor. Each successful add or remove calls notify so that one waiting thread
 * rechecks its condition.
 */
package com.pelteria.robert.comm.link;

import java.util.LinkedList;
import java.util.Queue;

public class SyncQueue<T> {
	private Queue<T> queue = new LinkedList<T>();
	private final int MAX_SIZE = Integer.MAX_VALUE;
	private int m_maxSize;

	public SyncQueue() {
		this.m_maxSize = this.MAX_SIZE;
	}

	public SyncQueue(int maxSize) {
		this.m_maxSize = maxSize;
	}

	public synchronized boolean increase(T Item, long timeout) {
		boolean res = false;
		while (this.queue.size() >= this.m_maxSize) {
			try {
				long current = System.currentTimeMillis();
				wait(timeout);
				// A timed-out wait gives up and returns false. A zero timeout skips this check, so
				// wait(0) blocks until the thread is notified.
				if ((timeout != 0L)
						&& (System.currentTimeMillis() - current >= timeout))
					return res;
			} catch (InterruptedException e) {
				if (this.queue.size() >= this.m_maxSize)
					return res;
				break;
			}
		}
		if (this.queue.offer(Item)) {
			notify();
			res = true;
		}
		return res;
	}

	public boolean increase(T Item) {
		return increase(Item, Long.MAX_VALUE);
	}

	public synchronized T decrease(long timeout) {
		T res = null;
		while (this.queue.size() <= 0) {
			try {
				long current = System.currentTimeMillis();
				wait(timeout);
				if ((timeout != 0L)
						&& (System.currentTimeMillis() - current >= timeout))
					return res;
			} catch (InterruptedException e) {
				// If the thread is interrupted while the queue is still empty, null is returned;
				// otherwise the item is taken.
				if (this.queue.size() <= 0)
					return res;
				break;
			}
		}
		res = this.queue.poll();
		notify();
		return res;
	}

	public T decrease() {
		return decrease(Long.MAX_VALUE);
	}

	public synchronized int getCurrentCount() {
		return this.queue.size();
	}

	public synchronized int getMaxCount() {
		return this.m_maxSize;
	}

	public synchronized void clear() {
		this.queue.clear();
		// Wakes every producer waiting for space.
		notifyAll();
	}
}
