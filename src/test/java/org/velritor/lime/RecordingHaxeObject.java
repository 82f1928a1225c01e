/*
 * Records every Haxe call with its arguments under the object's lock and wakes any waiting test.
 * await takes calls out by function name, so names() then shows only the calls that have not been
 * taken.
 */
package org.velritor.lime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Haxe side in tests: keeps every call it gets, from any thread, and waits for one.
 */
class RecordingHaxeObject implements HaxeObject
{
	/**
	 * Kept parallel to m_Args: the call at index i has its arguments at index i in that list.
	 */
	final List<String> m_Names = new ArrayList<String>();
	final List<List<Object>> m_Args = new ArrayList<List<Object>>();

	private synchronized void record(String function, Object... args)
	{
		m_Names.add(function);
		m_Args.add(Arrays.asList(args));
		// Wakes every thread blocked in await so it checks again for its function.
		notifyAll();
	}

	public void call0(String function) { record(function); }

	public void call1(String function, Object arg0) { record(function, arg0); }

	public void call2(String function, Object arg0, Object arg1) { record(function, arg0, arg1); }

	public void call3(String function, Object arg0, Object arg1, Object arg2) { record(function, arg0, arg1, arg2); }

	/**
	 * The arguments of the first call of that function not yet taken, waiting up to ten seconds.
	 */
	synchronized List<Object> await(String function) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			// indexOf finds the earliest call, so two calls of the same function are taken in the
			// order they arrived.
			int i = m_Names.indexOf(function);
			if (i >= 0)
			{
				// Both lists lose the same index, so they stay parallel.
				m_Names.remove(i);
				return m_Args.remove(i);
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw new AssertionError("Haxe got no " + function + "; it got " + m_Names);
			// wait frees the lock so that record can add calls, and it can return early, so the
			// loop checks again and recomputes the time left.
			wait(left);
		}
	}

	/**
	 * The single argument of the next such call.
	 */
	Object await1(String function) throws InterruptedException
	{
		// Throws IndexOutOfBoundsException when the call had no arguments, for example call0.
		return await(function).get(0);
	}

	synchronized List<String> names()
	{
		// A copy, so the caller can use it after the lock is released.
		return new ArrayList<String>(m_Names);
	}
}
