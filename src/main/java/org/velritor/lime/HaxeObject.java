/*
 * Declares the callback shape that every bridge class uses: a Haxe function name plus zero to
 * three arguments.
 */
package org.velritor.lime;

/**
 * The Haxe object that each class gets through its setHaxeCB. The Haxe side hands it in; each
 * call runs the Haxe function of that name with the given arguments.
 */
public interface HaxeObject
{
	public void call0(String function);

	public void call1(String function, Object arg0);

	public void call2(String function, Object arg0, Object arg1);

	public void call3(String function, Object arg0, Object arg1, Object arg2);
}
