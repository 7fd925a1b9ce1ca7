/*
 * A callback with a single no-argument method, run through execute.
 */
package alrovik.naatcollection.b;

public interface AdAction {
	void execute();
}
